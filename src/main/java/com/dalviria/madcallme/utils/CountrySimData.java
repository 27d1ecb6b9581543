/*
 * Carries a country identifier and a country code, both defaulting to empty strings.
 */
package com.dalviria.madcallme.utils;

public class CountrySimData {
	public String countryID;
	public String countryZipCode;

	public CountrySimData() {
		countryID = "";
		countryZipCode = "";
	}
}
