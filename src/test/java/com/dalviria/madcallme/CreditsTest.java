/*
 * Tests the credits screen against the fake server and store. A balance of 3 minutes set on the
 * server must show up, along with four products. Tapping a product without payment must show the
 * purchase error and leave the balance unchanged. Once a paid purchase is queued, the same tap
 * must raise the balance to 8 both on screen and on the server.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalviria.madcallme.screens.credits.CreditsScreen;
import com.dalviria.madcallme.screens.view.BalanceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.SkuDetails;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Credits: the server's balance, the store's four products; unpaid buys fail, paid ones add minutes once. */
@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

	@SuppressWarnings("unchecked")
	private static List<SkuDetails> products(Phone phone) {
		try {
			// mSkuDetails is private, so it is read by reflection from the current screen. If the
			// field is missing, the test fails with an AssertionError.
			java.lang.reflect.Field f = CreditsScreen.class.getDeclaredField("mSkuDetails");
			f.setAccessible(true);
			return (List<SkuDetails>) f.get(phone.game().getScreen());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void creditsShowsTheBalanceAndProductsAndCreditsOnlyPaidPurchases() throws Exception {
		try (Phone phone = Phone.started()) {
			phone.waitMs(500);
			String id = phone.accountId();
			phone.servers.data.setMinutes(id, 3);

			phone.tap(82, 78);
			assertTrue(phone.game().getScreen() instanceof CreditsScreen);
			assertTrue(phone.until(() -> BalanceView.getAvailableMinutes() == 3, 3000));
			assertTrue(phone.until(() -> products(phone) != null && products(phone).size() == 4, 3000));
			assertEquals("1 minute", products(phone).get(0).getTitle());
			assertEquals("10 minutes", products(phone).get(3).getTitle());

			// Without a paid purchase the store fails, so the balance must stay at 3.
			phone.tap(240, 446);
			assertTrue(phone.until(() -> phone.activity().getString(R.string.purchase_error).equals(phone.dialogText()), 3000));
			phone.dialogButton(R.id.button_yes);
			assertEquals(3, phone.servers.data.minutes(id));

			// The next purchase is marked paid under this order id. The tapped product adds 5
			// minutes, so the balance becomes 3 + 5 = 8.
			OpenIabHelper.setNextPurchasePaid("order-1");
			phone.tap(240, 446);
			assertTrue(phone.until(() -> BalanceView.getAvailableMinutes() == 8, 5000));
			assertEquals(8, phone.servers.data.minutes(id));
		}
	}
}
