/*
 * Records a message and follows both ways of sending it. The mail choice leaves the app as a
 * chooser around an ACTION_SEND intent. The SMS choice, after the first contact is picked, leaves
 * as an ACTION_SENDTO to that contact's number. Phone collects both intents in outsideIntents.
 * Both texts must carry the link held by the game's video model, and fetching that link must give
 * back the exact bytes of the recording.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalviria.madcallme.screens.SendScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Send: the recording goes to the media server, and its link to an SMS for a contact or to a mail. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {
	/**
	 * Screen points of the buttons, passed to CallTesting.tap.
	 */
	private static final int[] SEND = { 240, 373 }, SMS = { 240, 391 }, MAIL = { 240, 471 };

	@Test
	public void theLinkGoesByMailAndBySmsAndServesTheRecording() throws Exception {
		try (Phone phone = VoiceTesting.phoneHearingATone()) {
			VoiceTesting.recordAMessage(phone);
			CallTesting.tap(phone, SEND);
			assertTrue(phone.game().getScreen() instanceof SendScreen);

			CallTesting.tap(phone, MAIL);
			assertTrue(phone.until(() -> !phone.outsideIntents.isEmpty(), 5000));
			// Removing the intent empties the list again, so the later wait sees only the SMS
			// intent.
			Intent chooser = phone.outsideIntents.remove(0);
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals(phone.activity().getString(R.string.send_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
			String link = phone.game().getVideoModel().videoUrl;
			assertEquals(phone.activity().getString(R.string.send_mail_body, link), mail.getStringExtra(Intent.EXTRA_TEXT));

			phone.waitMs(500);
			CallTesting.openContacts(phone, SMS);
			CallTesting.tap(phone, CallTesting.FIRST_CONTACT);
			assertTrue(phone.until(() -> !phone.outsideIntents.isEmpty(), 3000));
			Intent sms = phone.outsideIntents.remove(0);
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			// The number of the first row of PhoneContacts.CONTACTS, exactly as written there.
			assertEquals("smsto:+7 900 111-22-33", sms.getData().toString());
			assertEquals(phone.activity().getString(R.string.send_sms_body, link), sms.getStringExtra("sms_body"));

			try (InputStream audio = new URL(link).openStream()) {
				assertArrayEquals(Files.readAllBytes(VoiceTesting.record(phone).toPath()), audio.readAllBytes());
			}
		}
	}
}
