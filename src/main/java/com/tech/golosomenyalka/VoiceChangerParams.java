/*
 * When UNLIMITED is true, VoiceChangerVCHeaders.loadVcHeaders takes password, caller and account
 * id from these fields.
 */
package com.tech.golosomenyalka;

public class VoiceChangerParams {
 
	public static boolean   DEBUG = false;
	
	public static boolean   UNLIMITED = false;
	
	public static String X_VC_Password_FOR_UNLIM = "";
	
	public static String X_VC_Caller_FOR_UNLIM = "";

	public static String X_VC_AccountId_FOR_UNLIM = "";

}
