package com.dalviria.madcallme.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tech.golosomenyalka.utils.CountryMCC;

import java.util.Locale;

public class CountrySimDataHelper {

	/** The SIM's country (the network's when there is no SIM) and its dialling code; never null. */
	public static CountrySimData getCountrySimData(Context context) {
		CountrySimData data = new CountrySimData();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = tm == null ? null : tm.getSimCountryIso();
		if ((iso == null || iso.length() == 0) && tm != null) iso = tm.getNetworkCountryIso();
		if (iso != null) {
			data.countryID = iso.toLowerCase(Locale.US);
			data.countryZipCode = CountryMCC.getDiallingCodeByIso(iso);
		}
		return data;
	}
}
