/*
 * Sets the SIM country on Robolectric's TelephonyManager and checks what
 * PhoneNumberHelper.validateNumber returns. It returns either the digits to dial, with no '+' or
 * spaces, or the string "ErrorFormat". A Russian SIM gets its own length and prefix rules. With a
 * German SIM, a number must lead to Germany, unless the extra argument false is passed, which lets
 * a foreign number through.
 */
package com.dalviria.madcallme.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numbers a call may go to: Russian rules with a Russian SIM, international prefixes elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberHelperTest {

	/**
	 * Sets the SIM country code on the application's TelephonyManager shadow and returns the
	 * application context, which each check then passes to validateNumber.
	 */
	private static Context sim(String iso) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
		return app;
	}

	@Test
	public void aRussianSimTakesElevenDigitsStartingWithSevenOrEight() {
		Context c = sim("ru");
		// The 8 and +7 forms of the same number both come out as 7 followed by the ten remaining
		// digits.
		assertEquals("79123456789", PhoneNumberHelper.validateNumber(c, "8 (912) 345-67-89"));
		assertEquals("79123456789", PhoneNumberHelper.validateNumber(c, "+7 912 345 67 89"));
		// One digit short gives "ErrorFormat".
		assertEquals("ErrorFormat", PhoneNumberHelper.validateNumber(c, "+7 912 345 67 8"));
		// Eleven digits starting with 7 are still refused when they begin with 77.
		assertEquals("ErrorFormat", PhoneNumberHelper.validateNumber(c, "77123456789"));
		// With false, a UK number is accepted even under a Russian SIM and comes back as its
		// digits without the '+'.
		assertEquals("442079460958", PhoneNumberHelper.validateNumber(c, "+44 20 7946 0958", false));
	}

	@Test
	public void elsewherePrefixesMustLeadToTheSimsCountry() {
		Context c = sim("de");
		// The +49, 0049 and national 0 forms all give the same 49 number.
		assertEquals("49301234567", PhoneNumberHelper.validateNumber(c, "+49 30 1234567"));
		assertEquals("49301234567", PhoneNumberHelper.validateNumber(c, "0049 30 1234567"));
		assertEquals("49301234567", PhoneNumberHelper.validateNumber(c, "030 1234567"));
		assertEquals("ErrorFormat", PhoneNumberHelper.validateNumber(c, "+44 20 7946 0958"));
		assertEquals("442079460958", PhoneNumberHelper.validateNumber(c, "+44 20 7946 0958", false));
		// A national number without its leading 0 is refused, as is a German number that is too
		// short.
		assertEquals("ErrorFormat", PhoneNumberHelper.validateNumber(c, "301234567"));
		assertEquals("ErrorFormat", PhoneNumberHelper.validateNumber(c, "+49 301"));
	}
}
