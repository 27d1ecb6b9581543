/*
 * Stores VCHeaders fields in the default shared preferences and reads them back, keeping one
 * static copy in memory. saveVcHeaders replaces that copy and writes every field, while
 * loadVcHeaders builds the copy from preferences only on its first call. After that, loadVcHeaders
 * returns the same object, so preference changes made other than through saveVcHeaders are not
 * seen.
 */
package com.tech.golosomenyalka;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.dalviria.madcallme.utils.Helper;
import com.tech.golosomenyalka.vk_sip.VCHeaders;

public class VoiceChangerVCHeaders {
	private static final String PREF_SETTINGS_X_VC_Subscriber = "X_VC_Subscriber";
	private static final String PREF_SETTINGS_X_VC_Preset = "X_VC_Preset";
	/**
	 * The password, caller and account id are stored under plain keys rather than X_VC_ names.
	 */
	private static final String PREF_SETTINGS_X_VC_Password = "password";
	private static final String PREF_SETTINGS_X_VC_Caller = "msisdn";
	private static final String PREF_SETTINGS_X_VC_AccountId = "username";
	private static final String PREF_SETTINGS_X_VC_MCC = "X_VC_MCC";
	private static final String PREF_SETTINGS_X_VC_PRODUCTID = "X_VC_PRODUCTID";
	
	
	private static VCHeaders vcHeaders = null; 

	public static void saveVcHeaders(VCHeaders vcHeaders){
		// The cache is set before writing, so later loads return this object without reading
		// preferences.
		VoiceChangerVCHeaders.vcHeaders = vcHeaders;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Helper.getContext());
		Editor editor = settings.edit();
		editor.putString(PREF_SETTINGS_X_VC_Subscriber, vcHeaders.X_VC_Subscriber);
		editor.putString(PREF_SETTINGS_X_VC_Preset, vcHeaders.X_VC_Preset);
		editor.putString(PREF_SETTINGS_X_VC_Password, vcHeaders.X_VC_Password);
		editor.putString(PREF_SETTINGS_X_VC_Caller, vcHeaders.X_VC_Caller);
		editor.putString(PREF_SETTINGS_X_VC_AccountId, vcHeaders.X_VC_AccountId);
		editor.putString(PREF_SETTINGS_X_VC_MCC, vcHeaders.X_VC_MCC);
		editor.putString(PREF_SETTINGS_X_VC_PRODUCTID, vcHeaders.X_VC_ProductId);
		// commit writes synchronously and blocks until the values are stored.
		editor.commit();
	}
	
	public static VCHeaders loadVcHeaders(){
		// Headers are read from preferences once and cached
		if (vcHeaders == null){
			vcHeaders = new VCHeaders();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Helper.getContext());
			if (settings != null){
				vcHeaders.X_VC_Subscriber = settings.getString(PREF_SETTINGS_X_VC_Subscriber, null);
				vcHeaders.X_VC_Preset = settings.getString(PREF_SETTINGS_X_VC_Preset, null);
				// In UNLIMITED mode the three credentials come from VoiceChangerParams and are
				// never read from preferences, while the other fields still load from settings.
				if (VoiceChangerParams.UNLIMITED){
					vcHeaders.X_VC_Password = VoiceChangerParams.X_VC_Password_FOR_UNLIM;
					vcHeaders.X_VC_Caller = VoiceChangerParams.X_VC_Caller_FOR_UNLIM;
					vcHeaders.X_VC_AccountId = VoiceChangerParams.X_VC_AccountId_FOR_UNLIM;
				}
				else{
					vcHeaders.X_VC_Password = settings.getString(PREF_SETTINGS_X_VC_Password, "");
					vcHeaders.X_VC_Caller = settings.getString(PREF_SETTINGS_X_VC_Caller, "");
					vcHeaders.X_VC_AccountId = settings.getString(PREF_SETTINGS_X_VC_AccountId, "");
				}
				vcHeaders.X_VC_MCC = settings.getString(PREF_SETTINGS_X_VC_MCC, null);
				// Missing values default to null, the credentials to an empty string, and the
				// product id to psms-sip.
				vcHeaders.X_VC_ProductId = settings.getString(PREF_SETTINGS_X_VC_PRODUCTID, "psms-sip");
			}
		}
		
		return vcHeaders;
	}
}
