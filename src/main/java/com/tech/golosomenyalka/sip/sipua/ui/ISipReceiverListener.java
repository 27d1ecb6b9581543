package com.tech.golosomenyalka.sip.sipua.ui;

/** Told of the call's states by the SIP engine, on its own thread. */
public interface ISipReceiverListener {
	void onStateOutgoingCall();

	void onStateIdle();

	void onStateIncall();

	void onStateHold();

	void onStateMicrophoneIsBusy();
}
