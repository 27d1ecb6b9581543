package com.tech.golosomenyalka.vk_sip;

/** The voice-changer headers that go with every SIP request as X-VC-*. */
public class VCHeaders {
	public String X_VC_Subscriber;
	public String X_VC_Preset;
	public String X_VC_Password;
	public String X_VC_Caller;
	public String X_VC_AccountId;
	public String X_VC_MCC;
	public String X_VC_ProductId;
}
