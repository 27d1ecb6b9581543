/*
 * Tests the info screen. Tapping its icon opens InfoScreen, and the text view must show the app's
 * text with exactly two links and a movement method that makes them tappable.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertTrue;

import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.dalviria.madcallme.screens.InfoScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Info shows the app's text, its links live. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void infoShowsTheTextWithLiveLinks() throws Exception {
		try (Phone phone = Phone.started()) {
			phone.tap(443, 80);
			assertTrue(phone.game().getScreen() instanceof InfoScreen);
			assertTrue(phone.until(() -> phone.activity().findViewById(R.id.info_text_view) != null, 2000));
			TextView text = phone.activity().findViewById(R.id.info_text_view);
			assertTrue(text.getText().toString().contains("Talk to a cartoon character"));
			// LinkMovementMethod is what lets taps on the URL spans open their links.
			assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
			URLSpan[] links = ((android.text.Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
			assertTrue(links.length == 2);
		}
	}
}
