/*
 * Default SIP account and connection values that SipUtiles writes into shared preferences and
 * outgoing headers. The empty-string fields are public and non-final, so other code can assign
 * them before setSipParameters copies them.
 */
package com.dalviria.madcallme.sip;

import org.zoolu.sip.provider.SipStack;

public class SipSettings {

	public static final String PRODUCT_ID = "44";
	public static final String PARTNER_ID = "16";

	public static final String INFO_SERVER = "https://api1.service.example/api/sip/client/account";

	public static String X_VC_ProductId = "";
	public static String DEFAULT_EXT_USERNAME = "";
	public static String DEFAULT_SERVER = "";
	public static String DEFAULT_DOMAIN = "";

	public static final String DEFAULT_PROTOCOL = "udp";
	/**
	 * Converted to text because setSipParameters stores the port with putString.
	 */
	public static final String DEFAULT_PORT = SipStack.default_port + "";

	public static final boolean DEFAULT_3G = true;
	public static final boolean DEFAULT_WLAN = true;
	public static final boolean DEFAULT_EDGE = true;
	public static final boolean DEFAULT_MWI_ENABLED = false;

}
