/*
 * Static helpers that configure and drive the SIP engine reached through Receiver.engine.
 * setSipParameters writes the SipSettings defaults into default shared preferences, obtains the
 * engine, then stores the SIM country code and product id in the shared header set.
 * setLoginPasswordCaller stores credentials in the same header set and only then restarts the
 * engine through updateConnection.
 */
package com.dalviria.madcallme.sip;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.tech.golosomenyalka.VoiceChangerVCHeaders;
import com.tech.golosomenyalka.sip.codecs.Codecs;
import com.tech.golosomenyalka.sip.sipua.ui.Receiver;
import com.tech.golosomenyalka.utils.CountryMCC;
import com.tech.golosomenyalka.vk_sip.VCHeaders;

public class SipUtiles {

	public static void setSipParameters(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("ext_username", SipSettings.DEFAULT_EXT_USERNAME);
		edit.putString("server", SipSettings.DEFAULT_SERVER);
		edit.putString("domain", SipSettings.DEFAULT_DOMAIN);
		edit.putString("protocol", SipSettings.DEFAULT_PROTOCOL);
		edit.putString("port", SipSettings.DEFAULT_PORT);

		edit.putBoolean("3g", SipSettings.DEFAULT_3G);
		edit.putBoolean("wlan", SipSettings.DEFAULT_WLAN);
		edit.putBoolean("edge", SipSettings.DEFAULT_EDGE);
		edit.putBoolean("MWI_enabled", SipSettings.DEFAULT_MWI_ENABLED);
		// commit writes synchronously, so the values are stored before Receiver.engine is called.
		edit.commit();
		Receiver.engine(context);

		String networkOperator = SipUtiles.getMCC(context);

		VCHeaders vcHeaders = VoiceChangerVCHeaders.loadVcHeaders();
		// getMCC always returns a string, empty when the operator cannot be read, so the null
		// branch is not reached from this call.
		vcHeaders.X_VC_MCC = networkOperator == null ? "" : CountryMCC
				.getCoutnryCodeByMCC(networkOperator);
		vcHeaders.X_VC_ProductId = SipSettings.X_VC_ProductId;
		VoiceChangerVCHeaders.saveVcHeaders(vcHeaders);
	}

	private static String getMCC(Context context) {
		String operator = "";
		try {

			TelephonyManager mPhoneManager = (TelephonyManager) context
					.getApplicationContext().getSystemService(
							Context.TELEPHONY_SERVICE);
			String IMSI = mPhoneManager.getSimOperator();
			// The first three characters of the SIM operator code are the mobile country code; for
			// example, "12345" gives "123". Codes shorter than four characters give an empty
			// string.
			operator = (IMSI != null && IMSI.length() >= 4) ? IMSI.substring(0,
					3) : "";
		} catch (Exception ex) {
		}
		return operator;
	}

	public static void registerSip(Context context) {
		// DNS is refreshed before registering again.
		Receiver.engine(context).updateDNS();
		Receiver.engine(context).registerMore();
	}

	public static void updateConnection(Context context) {
		try {
			// Restart order is halt, start with the application context, refresh DNS, then check
			// codecs. An exception stops the sequence at that step without reporting it.
			Receiver.engine(context).halt();
			Receiver.engine(context).StartEngine(context.getApplicationContext());
			Receiver.engine(context).updateDNS();
			Codecs.check();
		} catch (Exception ex) {
		}
	}

	public static void setLoginPasswordCaller(Context context, String login,
			String password, String msisdn) {
		VCHeaders vcHeaders = VoiceChangerVCHeaders.loadVcHeaders();
		vcHeaders.X_VC_Password = password;
		vcHeaders.X_VC_Caller = msisdn;
		vcHeaders.X_VC_AccountId = login;
		VoiceChangerVCHeaders.saveVcHeaders(vcHeaders);
		updateConnection(context);
	}

}
