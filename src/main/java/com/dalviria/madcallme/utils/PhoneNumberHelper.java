/*
 * Reduces a dialed number to digits and checks it against the SIM's country, or the network's
 * country when the SIM reports none. The result is either the cleaned number or ERROR_FORMAT.
 * Russian SIMs get a fixed 11-digit rule. Otherwise the number's original prefix (+, 00 or 0)
 * picks the branch, and the country code from CountrySimDataHelper is prepended or required when
 * it is known.
 */
package com.dalviria.madcallme.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneNumberHelper {
	public static final String ERROR_FORMAT = "ErrorFormat";
	public static final String ERROR_PREMIUM = "ErrorPremium";
	
	/**
	 * checkCountry gates only the Russian rule and the country-code match; digit stripping and the
	 * length minimums apply either way.
	 */
	public static String validateNumber(Context context, String dialNumber, boolean checkCountry) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simCountry = mTelephonyMgr.getSimCountryIso();
		
		if(simCountry == null || simCountry.length() == 0) {
			simCountry = mTelephonyMgr.getNetworkCountryIso();
		}
		
		// the prefix checks below look at the number as it was entered
		String originalNumber = dialNumber;
		// Example: " +7 (912) 345-67-89" becomes "79123456789".
		dialNumber = dialNumber.trim().replaceAll("[^\\d]", "");
		CountrySimData countrySimData = CountrySimDataHelper.getCountrySimData(context);
		boolean countryCode = !TextUtils.isEmpty(countrySimData.countryZipCode);
		
		if("ru".equals(simCountry) && checkCountry) {
			if(dialNumber.startsWith("8")) {
				// A leading domestic 8 becomes 7: 89123456789 turns into 79123456789.
				dialNumber = dialNumber.replaceFirst("8", "7");
			}
			// Eleven digits starting with 7 pass, but a 77 start is rejected.
			if(dialNumber.length() != 11 || !dialNumber.startsWith("7") || dialNumber.startsWith("77")) {
				dialNumber = ERROR_FORMAT;
			}
		} else if(originalNumber.startsWith("+")) {
			if(dialNumber.length() < 10) {
				dialNumber = ERROR_FORMAT;
			} else {
				if(checkCountry && countryCode && !dialNumber.startsWith(countrySimData.countryZipCode)) {
					dialNumber = ERROR_FORMAT;
				}
			}
		} else if(originalNumber.startsWith("00")) {
			// Strips the international 00: 0049301234567 becomes 49301234567, which then needs at
			// least 10 digits.
			dialNumber = dialNumber.replaceFirst("00", "");
			
			if(dialNumber.length() < 10) {
				dialNumber = ERROR_FORMAT;
			} else {
				if(checkCountry && countryCode && !dialNumber.startsWith(countrySimData.countryZipCode)) {
					dialNumber = ERROR_FORMAT;
				}
			}
		} else if(originalNumber.startsWith("0")) {
			if(countryCode) {
				// The national 0 is swapped for the known code; with code 44, 0201234567 becomes
				// 44201234567 and so passes the prefix check.
				dialNumber = dialNumber.replaceFirst("0", countrySimData.countryZipCode);
			} else {
				dialNumber = dialNumber.replaceFirst("0", "");
			}
			
			// National numbers need only 8 digits after the swap, against 10 for the international
			// forms.
			if(dialNumber.length() < 8) {
				dialNumber = ERROR_FORMAT;
			} else {
				if(checkCountry && countryCode && !dialNumber.startsWith(countrySimData.countryZipCode)) {
					dialNumber = ERROR_FORMAT;
				}
			}
		} else {
			// Outside the Russian rule, a number without a +, 00 or 0 prefix is rejected.
			dialNumber = ERROR_FORMAT;
		}
		
		return dialNumber;
	}
	
	/**
	 * Validates with the country check on.
	 */
	public static String validateNumber(Context context, String dialNumber) {
		return validateNumber(context, dialNumber, true);
	}
}
