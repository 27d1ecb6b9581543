/*
 * Tests leaving the app from the start screen. Back must show the exit question. No keeps the
 * activity running, and a second Back followed by Yes must finish the activity.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Back on the character screen asks to exit: No stays, Yes closes the app. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	@Test
	public void backAsksAndYesClosesTheApp() throws Exception {
		try (Phone phone = Phone.started()) {

			phone.key(KeyEvent.KEYCODE_BACK);
			assertEquals(phone.activity().getString(R.string.exit_dialog_text), phone.dialogText());
			phone.dialogButton(R.id.button_no);
			// isFinishing stays false, so No only closes the dialog.
			assertFalse(phone.activity().isFinishing());

			phone.key(KeyEvent.KEYCODE_BACK);
			phone.dialogButton(R.id.button_yes);
			assertTrue(phone.activity().isFinishing());
		}
	}
}
