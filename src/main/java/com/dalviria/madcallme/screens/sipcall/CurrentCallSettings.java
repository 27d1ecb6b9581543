/*
 * Static holder for the number being called and an optional label shown instead of it.
 * getClearPhone returns the number with every character except '+' and digits removed, so "+1
 * (555) 010-99" becomes "+155501099".
 */
package com.dalviria.madcallme.screens.sipcall;

public class CurrentCallSettings {

	public static String number = "";
	public static String callText = "";
	
	public static String getClearPhone(){
		return number.replaceAll("[^\\+\\d]", "");
	}
	
}
