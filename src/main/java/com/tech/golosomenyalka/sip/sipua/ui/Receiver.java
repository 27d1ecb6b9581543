/*
 * Keeps one process-wide SipEngine, created and started with the application context on first
 * request, and passes its state codes on to registered listeners. The listeners sit in a
 * copy-on-write list, so adding or removing one during a notification does not disturb the loop in
 * progress. Each state is delivered on the calling thread.
 */
package com.tech.golosomenyalka.sip.sipua.ui;

import android.content.Context;

import com.dalviria.madcallme.utils.Helper;
import com.tech.golosomenyalka.sip.sipua.SipEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the one SIP engine of the process and tells listeners of the call's states. */
public class Receiver {
	private static final List<ISipReceiverListener> listeners = new CopyOnWriteArrayList<ISipReceiverListener>();
	private static SipEngine mSipEngine;

	/** The engine, started on first use. */
	public static synchronized SipEngine engine(Context context) {
		// This runs on every call, not only the first, so Helper gets the current application
		// context each time.
		Helper.setContext(context.getApplicationContext());
		if (mSipEngine == null) {
			mSipEngine = new SipEngine();
			mSipEngine.StartEngine(context.getApplicationContext());
		}
		return mSipEngine;
	}

	public static void addSipReceiverListener(ISipReceiverListener listener) {
		listeners.add(listener);
	}

	public static void removeSipReceiverListener(ISipReceiverListener listener) {
		listeners.remove(listener);
	}

	public static void onState(int state) {
		for (ISipReceiverListener listener : listeners) {
			// Codes other than the five state constants reach no listener method.
			switch (state) {
			case SipEngine.STATE_IDLE:
				listener.onStateIdle();
				break;
			case SipEngine.STATE_OUTGOING:
				listener.onStateOutgoingCall();
				break;
			case SipEngine.STATE_INCALL:
				listener.onStateIncall();
				break;
			case SipEngine.STATE_HOLD:
				listener.onStateHold();
				break;
			case SipEngine.STATE_MICROPHONE_BUSY:
				listener.onStateMicrophoneIsBusy();
				break;
			}
		}
	}
}
