/*
 * Tests startup without a Google account. With every account removed, launching must show the
 * request for one, and Yes must finish the activity.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Without a Google account the app asks for one, and closes. */
@RunWith(RobolectricTestRunner.class)
public class NoAccountTest {

	@Test
	public void withoutAnAccountTheAppAsksForOneAndCloses() throws Exception {
		try (Phone phone = new Phone()) {
			// The accounts are removed before launch, so the startup check sees none.
			shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
			phone.launch();
			String ask = phone.activity().getString(R.string.please_enter_your_accaunt, phone.activity().getString(R.string.google));
			assertTrue(phone.until(() -> ask.equals(phone.dialogText()), 3000));
			phone.dialogButton(R.id.button_yes);
			assertTrue(phone.activity().isFinishing());
		}
	}
}
