/*
 * Drives a recorded message through the share flow against the local test servers: a Twitter post
 * first, then a Facebook post, then a Twitter sign-in with its server stopped. The post helper
 * taps a network's button and fills in the PostMessageScreen's edit text. It then taps Post,
 * accepts the "sent" dialog and returns the newest entry the media server kept, once that entry's
 * target, message and video id match. Before each later step the test waits for ShareScreen to
 * return, because the tap coordinates fit only that screen.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalviria.madcallme.screens.PostMessageScreen;
import com.dalviria.madcallme.screens.ShareScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Share: after signing in to Twitter or Facebook, the edited message is posted through the media server; a failed sign-in shows its error. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Screen coordinates as {x, y}: the Share button on the send screen, the two network buttons
	 * on ShareScreen, and Post on the message screen.
	 */
	private static final int[] SHARE = { 240, 453 }, FACEBOOK = { 240, 391 }, TWITTER = { 240, 471 }, POST = { 370, 28 };

	private static JSONObject post(Phone phone, String target, int[] button, String message, int sentText) throws Exception {
		CallTesting.tap(phone, button);
		assertTrue(phone.until(() -> phone.game().getScreen() instanceof PostMessageScreen
				&& phone.activity().findViewById(R.id.message_edit_text) != null, 8000));
		android.widget.EditText text = phone.activity().findViewById(R.id.message_edit_text);
		text.setText(message);
		CallTesting.tap(phone, POST);
		assertTrue(phone.until(() -> phone.activity().getString(sentText).equals(phone.dialogText()), 5000));
		phone.dialogButton(R.id.button_yes);
		// The last entry in the media server's list is the one this post just added.
		JSONObject kept = phone.servers.media.posts().get(phone.servers.media.posts().size() - 1);
		assertEquals(target, kept.getString("target"));
		assertEquals(message, kept.getString("message"));
		// The post must carry the id of the video the game currently holds, i.e. the message
		// recorded at the start of the test.
		assertEquals(phone.game().getVideoModel().videoId, kept.getString("video_id"));
		return kept;
	}

	@Test
	public void aSignedInPostReachesTheMediaServerWithItsMessageAndToken() throws Exception {
		try (Phone phone = VoiceTesting.phoneHearingATone()) {
			VoiceTesting.recordAMessage(phone);
			CallTesting.tap(phone, SHARE);
			assertTrue(phone.game().getScreen() instanceof ShareScreen);

			// The authentication data is split at ':' into two parts, and the Twitter server must
			// accept them as an access token pair.
			String[] token = post(phone, "twitter", TWITTER, "Hear me as Chip!", R.string.tw_message_send).getString("authentication_data").split(":");
			assertTrue(phone.servers.twitter.isAccessToken(token[0], token[1]));

			assertTrue(phone.until(() -> phone.game().getScreen() instanceof ShareScreen, 3000));
			JSONObject facebook = post(phone, "facebook", FACEBOOK, "Chip calls you", R.string.fb_message_send);
			// Only the length of the Facebook authentication data is checked, not its content.
			assertEquals(36, facebook.getString("authentication_data").length());

			assertTrue(phone.until(() -> phone.game().getScreen() instanceof ShareScreen, 3000));
			// With the Twitter server stopped, the sign-in cannot complete and the no-internet
			// error dialog must appear.
			phone.servers.twitter.stop();
			CallTesting.tap(phone, TWITTER);
			String error = phone.activity().getString(R.string.error_no_internet_connection);
			assertTrue(phone.until(() -> error.equals(phone.dialogText()), 5000));
		}
	}
}
