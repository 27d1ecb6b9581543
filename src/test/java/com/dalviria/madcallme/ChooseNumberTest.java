/*
 * Tests choosing whom to call. From the call screen, the contact list is opened and filtered by
 * search, one contact is picked, and its number must become the number to call. Every address-book
 * cursor the app was given must be closed by then. Next the keypad is cleared, a three-digit
 * number is rejected with the format error, and an eleven-digit number is accepted and stored.
 */
package com.dalviria.madcallme;

import static com.dalviria.madcallme.CallTesting.CONTACTS;
import static com.dalviria.madcallme.CallTesting.EDIT;
import static com.dalviria.madcallme.CallTesting.FIRST_CONTACT;
import static com.dalviria.madcallme.CallTesting.contactList;
import static com.dalviria.madcallme.CallTesting.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dalviria.madcallme.screens.DialNumberScreen;
import com.dalviria.madcallme.screens.sipcall.CurrentCallSettings;
import com.dalviria.madcallme.screens.sipcall.WhereToCallScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Whom to call: a contact found by search (the address book's cursors closed), or a number dialled on the keypad, which must be well formed. */
@RunWith(RobolectricTestRunner.class)
public class ChooseNumberTest {
	/**
	 * Screen coordinates of the keypad's delete and OK buttons.
	 */
	private static final int[] DEL = { 380, 603 }, OK = { 240, 758 };

	private static void dial(Phone phone, String digits) throws Exception {
		// Key coordinates indexed by digit. Index 0 is the zero key, and 1 to 9 run in rows of
		// three, so "123" taps the top row from left to right.
		int[][] keys = { { 240, 603 }, { 100, 333 }, { 240, 333 }, { 380, 333 }, { 100, 423 }, { 240, 423 }, { 380, 423 },
				{ 100, 513 }, { 240, 513 }, { 380, 513 } };
		for (char c : digits.toCharArray())
			tap(phone, keys[c - '0']);
	}

	@Test
	public void aContactOrADialledNumberIsTheNumberToCall() throws Exception {
		try (Phone phone = Phone.started()) {
			phone.waitMs(500);
			CallTesting.openWhereToCall(phone);

			CallTesting.openContacts(phone, CONTACTS);
			((EditText) phone.activity().findViewById(R.id.contacts_search_edit_text)).setText("sok");
			phone.waitMs(200);
			assertEquals(1, contactList(phone).getCount());
			tap(phone, FIRST_CONTACT);
			assertTrue(phone.until(() -> phone.game().getScreen() instanceof WhereToCallScreen, 2000));
			assertEquals("+7 495 765-43-21", CurrentCallSettings.number);
			for (android.database.Cursor cursor : PhoneContacts.served)
				assertTrue(cursor.isClosed());

			tap(phone, EDIT);
			assertTrue(phone.game().getScreen() instanceof DialNumberScreen);
			// Twelve deletes empty the field that was filled from the picked contact.
			for (int i = 0; i < 12; i++)
				tap(phone, DEL);
			dial(phone, "123");
			tap(phone, OK);
			// "123" is rejected with the format error, and Yes dismisses the dialog.
			assertEquals(phone.activity().getString(R.string.error_wrong_number_format), phone.dialogText());
			phone.dialogButton(R.id.button_yes);

			// Three deletes remove the rejected digits.
			for (int i = 0; i < 3; i++)
				tap(phone, DEL);
			dial(phone, "89001112233");
			tap(phone, OK);
			assertTrue(phone.until(() -> phone.game().getScreen() instanceof WhereToCallScreen, 2000));
			// The accepted number is stored exactly as typed.
			assertEquals("89001112233", CurrentCallSettings.number);
		}
	}
}
