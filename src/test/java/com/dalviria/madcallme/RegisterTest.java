/*
 * Launches the app and waits up to 5 s for a SIP register whose From user and x-vc-accountid
 * header both equal Phone.accountId. It then checks that the saved VC headers carry the same id
 * and that no dialog is open.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertTrue;

import com.tech.golosomenyalka.VoiceChangerVCHeaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.SipServer;

/** On start the phone's Google account registers, and the SIP login becomes that account's. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void theAccountRegistersAndTheSipLoginIsSetFromIt() throws Exception {
		try (Phone phone = new Phone()) {
			phone.launch();
			String id = phone.accountId();
			assertTrue(phone.until(() -> {
				for (SipServer.Request r : phone.servers.sip.registers())
					if (r.headers.get("from").contains("sip:" + id + "@") && id.equals(r.headers.get("x-vc-accountid"))) return true;
				return false;
			}, 5000));
			// The id the app saved must be the same one it sent.
			assertTrue(id.equals(VoiceChangerVCHeaders.loadVcHeaders().X_VC_AccountId));
			assertTrue(phone.dialog() == null);
		}
	}
}
