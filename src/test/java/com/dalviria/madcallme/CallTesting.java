package com.dalviria.madcallme;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dalviria.madcallme.screens.sipcall.WhereToCallScreen;

/** The way to the call screen and its buttons. */
class CallTesting {
	static final int[] CALL = { 238, 758 }, CONTACTS = { 74, 650 }, EDIT = { 408, 650 }, FIRST_CONTACT = { 240, 195 };

	/** Call now, past the social prompt (declined), to the screen that chooses whom to call; a tap puts its first help away. */
	static void openWhereToCall(Phone phone) throws Exception {
		phone.tap(CALL[0], CALL[1]);
		phone.dialogButton(R.id.button_no);
		phone.dialogButton(R.id.button_yes);
		assertTrue(phone.until(() -> phone.game().getScreen() instanceof WhereToCallScreen, 2000));
		phone.tap(240, 400);
	}

	/** The states of calls, as the SIP engine tells its listeners from now on. */
	static java.util.List<String> sipStates() {
		java.util.List<String> states = new java.util.concurrent.CopyOnWriteArrayList<String>();
		com.tech.golosomenyalka.sip.sipua.ui.Receiver.addSipReceiverListener(new com.tech.golosomenyalka.sip.sipua.ui.ISipReceiverListener() {
			public void onStateOutgoingCall() {
				states.add("outgoing");
			}

			public void onStateIdle() {
				states.add("idle");
			}

			public void onStateIncall() {
				states.add("incall");
			}

			public void onStateHold() {
				states.add("hold");
			}

			public void onStateMicrophoneIsBusy() {
				states.add("busy");
			}
		});
		return states;
	}

	/** Taps the button that opens the contacts, and waits for the phone's three. */
	static void openContacts(Phone phone, int[] button) throws Exception {
		tap(phone, button);
		assertTrue(phone.until(() -> contactList(phone) != null && contactList(phone).getCount() == 3, 3000));
	}

	static ListView contactList(Phone phone) {
		return phone.activity().findViewById(R.id.contacts_header_list);
	}

	static void tap(Phone phone, int[] at) throws Exception {
		phone.tap(at[0], at[1]);
	}
}
