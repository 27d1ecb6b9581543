/*
 * Sends each server request and turns the reply into a result. Every method that contacts the
 * server builds form pairs, starting with a request type name and adding branch, cookie, language,
 * SIM country or call details, posts them with HttpManager.jsonPostRequestString and passes the
 * response text to the matching ObjectFactory parser. State is shared through other singletons:
 * getCookie saves the cookie in RegistrationHelper, and the cookie-bearing requests read it back
 * from there. A blocked flag in shared preferences makes five of the calls return null or false
 * before any request.
 */
package com.dalviria.madcallme.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.dalviria.madcallme.ParamsHelper;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.model.AgreementInfo;
import com.dalviria.madcallme.model.BalanceInfo;
import com.dalviria.madcallme.model.NumberInfo;
import com.dalviria.madcallme.model.UpdateStatus;
import com.dalviria.madcallme.utils.AppManager;
import com.dalviria.madcallme.utils.HttpManager;
import com.dalviria.madcallme.utils.RegistrationHelper;
import com.dalviria.madcallme.utils.ToastDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemoteService {
	
	private RemoteService() {
	}
	
	/**
	 * The holder class delays creating the instance until getInstance first runs, and JVM class
	 * initialisation makes that happen once even across threads.
	 */
	private static class RemoteServiceHolder {
		private static RemoteService instance = new RemoteService();
	}

	public static RemoteService getInstance() {
		return RemoteServiceHolder.instance;
	}
	
	/**
	 * Returns null without contacting the server; getBalance behaves the same.
	 */
	public String getClientID() {
		return null;
	}
	
	/**
	 * Asks for a clientID record but keeps only its cookie field; that value, null on a missing
	 * key or bad reply, is saved before returning.
	 */
	public String getCookie() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String req_type = "clientID";
		params.add(new BasicNameValuePair("request", req_type));
		
		String brand = ParamsHelper.getBranch(VoiceChangerGame
				.getInstance().getMainActivity());
		params.add(new BasicNameValuePair("branch", brand));
			
		String response = HttpManager.jsonPostRequestString(params);
		
		String cookie = ObjectFactory
				.getCookie(response);
		RegistrationHelper.getInstance().saveCookie(cookie);
		
		return cookie;
	}
	
	public UpdateStatus getUpdateStatus() {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String req_type = "appUpdate";
		params.add(new BasicNameValuePair("request", req_type));
		
		String brand = ParamsHelper.getBranch(VoiceChangerGame
				.getInstance().getMainActivity());
		params.add(new BasicNameValuePair("branch", brand));
			
		String response = HttpManager.jsonPostRequestString(params);
		
		return ObjectFactory.getUpdateStatus(response);
	}

	public NumberInfo getNumberInfo() {
		// A blocked device gets null here, the same value ObjectFactory gives for an unparseable
		// reply, so callers cannot tell the two apart.
		if (isBlocked()) {
			return null;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String req_type = "numberUpdate";
		params.add(new BasicNameValuePair("request", req_type));

		String brand = ParamsHelper.getBranch(VoiceChangerGame
				.getInstance().getMainActivity());
		params.add(new BasicNameValuePair("branch", brand));
		
		TelephonyManager manager = (TelephonyManager) VoiceChangerGame
				.getInstance().getMainActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Sends the SIM card's ISO country code, e.g. us.
		params.add(new BasicNameValuePair("country", manager.getSimCountryIso()));
		
		String responseAsString = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.getNumberInfo(responseAsString);
	}

	public BalanceInfo getBalance() {
		return null;
	}

	public boolean checkServiceAvailable() {
		if (isBlocked()) {
			return false;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String req_type = "serviceState";
		params.add(new BasicNameValuePair("request", req_type));

		String brand = ParamsHelper.getBranch(VoiceChangerGame
				.getInstance().getMainActivity());
		params.add(new BasicNameValuePair("branch", brand));
		
		String responseAsString = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.checkServiceAvailable(responseAsString);
	}

	/**
	 * Reads the blocked flag from the private voicechanger preferences, with false when it was
	 * never written; it is checked on each guarded call, so a change applies from the next
	 * request.
	 */
	private boolean isBlocked() {
		SharedPreferences prefs = VoiceChangerGame
				.getInstance().getMainActivity()
				.getSharedPreferences("voicechanger", Context.MODE_PRIVATE);
		return prefs.getBoolean("blocked", false);
	}

	public boolean registerNumber(String number) {
		if (isBlocked()) {
			return false;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String req_type = "clientMsisdn";
		params.add(new BasicNameValuePair("request", req_type));

		// The cookie is whatever getCookie last saved in RegistrationHelper; nothing here fetches
		// a fresh one.
		String cookie = RegistrationHelper.getInstance().getCookie();
		params.add(new BasicNameValuePair("cookie", cookie));
		
		params.add(new BasicNameValuePair("msisdn", number));
		
		String responseAsString = HttpManager.jsonPostRequestString(params);
		// True only when the reply carries statusCode 0.
		return ObjectFactory.checkNumberStatus(responseAsString);
	}
	
	public boolean confirmNumber(String confirmCode) {
		if (isBlocked()) {
			return false;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String req_type = "clientMsisdnConfirm";
		params.add(new BasicNameValuePair("request", req_type));

		String cookie = RegistrationHelper.getInstance().getCookie();
		params.add(new BasicNameValuePair("cookie", cookie));
		
		params.add(new BasicNameValuePair("code", confirmCode));
		
		String responseAsString = HttpManager.jsonPostRequestString(params);
		// True only when the reply reports the number state as confirmed.
		return ObjectFactory.checkConfirmationStatus(responseAsString);
	}

	public boolean sendCallRequest(String number, String type) {
		if (isBlocked()) {
			return false;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String req_type = "performCall";
		params.add(new BasicNameValuePair("request", req_type));

		String cookie = RegistrationHelper.getInstance().getCookie();
		params.add(new BasicNameValuePair("cookie", cookie));
		// The schema value is fixed, while the target number goes in as abonent and the caller's
		// type as preset.
		params.add(new BasicNameValuePair("schema", "directPaidCall"));
		params.add(new BasicNameValuePair("abonent", number));
		params.add(new BasicNameValuePair("preset", type));
		
		String responseAsString = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.checkCallStatus(responseAsString);
	}
	
	/**
	 * Makes no request: when AppManager reports no connection it shows the given message through
	 * ToastDialog, then returns that same result.
	 */
	public boolean checkInternet(Context context, String message) {
		boolean result = AppManager.checkInternetConnection(context);
		if (!result) {
			ToastDialog.showMessage(context, message);
		}
		return result;
	}

	/**
	 * Not guarded by the blocked flag; language comes from the app's lang string resource, which
	 * Android picks to match the device locale.
	 */
	public String getSmsText() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String req_type = "linkSms";
		params.add(new BasicNameValuePair("request", req_type));

		String cookie = RegistrationHelper.getInstance().getCookie();
		params.add(new BasicNameValuePair("cookie", cookie));
		
		String lang = VoiceChangerGame.getInstance()
				.getMainActivity().getString(R.string.lang);
		params.add(new BasicNameValuePair("language", lang));
		
		String responseAsString = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.parseSmsText(responseAsString);
	}
	
	/**
	 * Sends cookie, language and SIM country, and yields null when the reply cannot be parsed.
	 */
	public AgreementInfo getTerms() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String req_type = "terms";
		params.add(new BasicNameValuePair("request", req_type));

		String cookie = RegistrationHelper.getInstance().getCookie();
		params.add(new BasicNameValuePair("cookie", cookie));
		
		String lang = VoiceChangerGame.getInstance()
				.getMainActivity().getString(R.string.lang);
		params.add(new BasicNameValuePair("language", lang));
		
		TelephonyManager manager = (TelephonyManager) VoiceChangerGame
				.getInstance().getMainActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		params.add(new BasicNameValuePair("country", manager.getSimCountryIso()));
		
		String responseAsString = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.parseTerms(responseAsString);
	}
}
