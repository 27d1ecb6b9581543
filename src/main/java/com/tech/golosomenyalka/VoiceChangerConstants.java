/*
 * Holds a logging tag and a string key as static values.
 */
package com.tech.golosomenyalka;

public class VoiceChangerConstants {
	public static final String TAG = "sip_log";
	public static String card_title_ended_no_codec = "card_title_ended_no_codec";

}
