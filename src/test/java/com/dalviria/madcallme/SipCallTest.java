/*
 * Checks one outgoing SIP call from the contact picker to hang-up. The first Call tap, made with
 * no minutes, must route to CreditsScreen. The test then gives the account 5 minutes on the data
 * server and comes back. The second Call reaches SipCallScreen, and the SIP server receives an
 * INVITE carrying the character's preset and the account id. The speaker toggles through
 * AudioManager, and Cancel ends the call on the server and removes the call screen from the sensor
 * listeners. The field helper reaches private members by reflection to check the sensor listener
 * and the media player.
 */
package com.dalviria.madcallme;

import static com.dalviria.madcallme.CallTesting.CALL;
import static com.dalviria.madcallme.CallTesting.CONTACTS;
import static com.dalviria.madcallme.CallTesting.FIRST_CONTACT;
import static com.dalviria.madcallme.CallTesting.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.dalviria.madcallme.screens.credits.CreditsScreen;
import com.dalviria.madcallme.screens.sipcall.SipCallScreen;
import com.dalviria.madcallme.screens.sipcall.WhereToCallScreen;
import com.dalviria.madcallme.screens.view.BalanceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import servers.SipServer;

/** A call needs minutes; with them it goes to the SIP server in the character's voice, the speaker turns on and off, and Cancel ends it and lets the proximity sensor go. */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest {
	/**
	 * Call screen coordinates as {x, y} for the Cancel and Speaker buttons.
	 */
	private static final int[] CANCEL = { 112, 730 }, SPEAKER = { 403, 730 };

	@Test
	public void withoutMinutesCreditsOpensWithMinutesTheCallGoesThroughAndCancelEndsIt() throws Exception {
		try (Phone phone = Phone.started()) {
			phone.waitMs(500);
			CallTesting.openWhereToCall(phone);
			CallTesting.openContacts(phone, CONTACTS);
			tap(phone, FIRST_CONTACT);
			assertTrue(phone.until(() -> phone.game().getScreen() instanceof WhereToCallScreen, 2000));

			tap(phone, CALL);
			// This dialog is read at once, with no polling, so the no-minutes check must happen
			// before any screen change.
			assertEquals(phone.activity().getString(R.string.dialog_no_minutes_message), phone.dialogText());
			phone.dialogButton(R.id.button_yes);
			assertTrue(phone.until(() -> phone.game().getScreen() instanceof CreditsScreen, 2000));

			// The minutes are set on the server while CreditsScreen is open, so the balance seen
			// after Back has to be fetched again.
			phone.servers.data.setMinutes(phone.accountId(), 5);
			phone.key(KeyEvent.KEYCODE_BACK);
			assertTrue(phone.until(() -> phone.game().getScreen() instanceof WhereToCallScreen, 2000));
			// BalanceView's minutes are read statically and polled for up to 3 s, until they show
			// the server's new value.
			assertTrue(phone.until(() -> BalanceView.getAvailableMinutes() == 5, 3000));

			// The state list is taken before the tap so that the call's first state, "outgoing",
			// is recorded at index 0.
			List<String> states = CallTesting.sipStates();
			tap(phone, CALL);
			assertTrue(phone.game().getScreen() instanceof SipCallScreen);
			assertTrue(phone.until(() -> states.contains("incall"), 5000));
			SipServer.Request call = phone.servers.sip.calls().get(0);
			assertTrue(call.line.startsWith("INVITE sip:79001112233@"));
			// The first character's voice reaches the server as the preset header "chipmunk", and
			// the account id goes in its own header.
			assertEquals("chipmunk", call.headers.get("x-vc-preset"));
			assertEquals(phone.accountId(), call.headers.get("x-vc-accountid"));
			assertEquals("outgoing", states.get(0));

			AudioManager audio = (AudioManager) phone.activity().getSystemService(Context.AUDIO_SERVICE);
			assertFalse(audio.isSpeakerphoneOn());
			tap(phone, SPEAKER);
			assertTrue(audio.isSpeakerphoneOn());
			tap(phone, SPEAKER);
			assertFalse(audio.isSpeakerphoneOn());

			SensorManager sensors = (SensorManager) phone.activity().getSystemService(Context.SENSOR_SERVICE);
			// While a call is on, the game's call screen object is itself registered with the
			// SensorManager as a listener.
			SensorEventListener screen = (SensorEventListener) field(phone.game(), "mCallScreen");
			assertTrue(shadowOf(sensors).hasListener(screen));
			tap(phone, CANCEL);
			assertTrue(phone.until(() -> "ended".equals(call.state), 3000));
			assertFalse(shadowOf(sensors).hasListener(screen));
			assertTrue(phone.until(() -> phone.game().getScreen() instanceof WhereToCallScreen, 2000));
			// After Cancel, the call screen's player must be in the STARTED state.
			MediaPlayer beep = (MediaPlayer) field(phone.game(), "mCallScreen", "mp");
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep).getState());
		}
	}

	/**
	 * Follows a chain of field names, each read from the previous value's runtime class. For
	 * example, field(game, "mCallScreen", "mp") reads game.mCallScreen and then its mp.
	 * getDeclaredField does not search superclasses, so a name declared only in a superclass
	 * throws NoSuchFieldException. An empty path returns o unchanged.
	 */
	private static Object field(Object o, String... path) throws Exception {
		for (String name : path) {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			o = f.get(o);
		}
		return o;
	}
}
