/*
 * Serves the phone's contacts to the app; Phone's constructor registers it under the contacts
 * authority. A query on the phone-numbers URI gets a fresh cursor holding the rows of CONTACTS
 * whose name contains the first selection argument. Each such cursor is kept in served, so a test
 * can look at what the app was given. Inserts, updates, deletes and type lookups change nothing.
 */
package com.dalviria.madcallme;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.Locale;

/** The phone's address book: a few contacts' numbers, found by a part of the name. */
public class PhoneContacts extends ContentProvider {
	/**
	 * Each row follows the cursor's column order: contact id, number as written, display name,
	 * number type.
	 */
	public static final Object[][] CONTACTS = {
			{ 1L, "+7 900 111-22-33", "Anna Petrova", Phone.TYPE_MOBILE },
			{ 2L, "8 (912) 345-67-89", "Boris Orlov", Phone.TYPE_HOME },
			{ 3L, "+7 495 765-43-21", "Vera Sokolova", Phone.TYPE_WORK } };

	/** Every cursor the app was given. */
	public static final java.util.List<Cursor> served = new java.util.concurrent.CopyOnWriteArrayList<Cursor>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Any other URI gets no cursor, so only phone-number lookups see contacts.
		if (!uri.equals(Phone.CONTENT_URI)) return null;
		MatrixCursor cursor = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME, Phone.TYPE });
		// The % signs are dropped and case is ignored, so "%PET%" becomes "pet" and matches only
		// Anna Petrova; with no argument, part is empty and every contact matches.
		String part = args != null && args.length > 0 ? args[0].replace("%", "").toLowerCase(Locale.ROOT) : "";
		for (Object[] contact : CONTACTS)
			if (((String) contact[2]).toLowerCase(Locale.ROOT).contains(part)) cursor.addRow(contact);
		served.add(cursor);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
