package com.dalviria.madcallme;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalviria.madcallme.utils.RegistrationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/** The SMS with the number's code confirms it with the data server; a returning connection registers again. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/** An SMS-DELIVER PDU of plain GSM 7-bit text. */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0);
		b.write(0x04);
		b.write(from.length());
		b.write(0x91);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			b.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		b.write(0);
		b.write(0);
		for (int i = 0; i < 7; i++)
			b.write(0x11);
		b.write(text.length());
		int acc = 0, bits = 0;
		for (char c : text.toCharArray()) {
			acc |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				b.write(acc & 0xff);
				acc >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) b.write(acc & 0xff);
		return b.toByteArray();
	}

	@Test
	public void theSmsCodeConfirmsTheNumberAndAReturningConnectionRegistersAgain() throws Exception {
		try (Phone phone = new Phone()) {
			phone.launch();
			phone.waitMs(1500);

			String cookie = RegistrationHelper.getInstance().getCookie();
			String code = phone.servers.data.sendSmsCode(cookie);
			Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu("79001234567", "Confirm code: " + code) });
			RuntimeEnvironment.getApplication().sendOrderedBroadcast(sms, null);
			assertTrue(phone.until(() -> phone.servers.data.isConfirmed(cookie), 5000));

			int registers = phone.servers.data.count("userRegister");
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			assertTrue(phone.until(() -> phone.servers.data.count("userRegister") == registers + 1, 5000));
		}
	}
}
