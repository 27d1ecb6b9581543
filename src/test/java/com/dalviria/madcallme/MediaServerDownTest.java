package com.dalviria.madcallme;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without the media server, sending the message ends in the server error, and nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerDownTest {

	@Test
	public void withoutTheMediaServerTheErrorShows() throws Exception {
		try (Phone phone = VoiceTesting.phoneHearingATone()) {
			VoiceTesting.recordAMessage(phone);
			phone.servers.media.stop();
			CallTesting.tap(phone, new int[] { 240, 373 });
			CallTesting.tap(phone, new int[] { 240, 391 });
			String error = phone.activity().getString(R.string.error_server_failed);
			assertTrue(phone.until(() -> error.equals(phone.dialogText()), 5000));
			assertTrue(phone.outsideIntents.isEmpty());
		}
	}
}
