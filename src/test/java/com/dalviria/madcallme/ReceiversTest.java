/*
 * Drives the app's SMS and connectivity receivers with broadcasts built here. receive wraps a PDU
 * from pdu in an ordered SMS_RECEIVED broadcast. A receiver registered at priority 0 stands for
 * the messaging app and records each body it gets, so a message the app lets through shows up
 * there. The test gets a code from the data server and checks three things: plain texts pass
 * through, the code text confirms the cookie, and a connectivity broadcast adds exactly one
 * userRegister call.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.SmsMessage;

import com.dalviria.madcallme.utils.RegistrationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/** The SMS with the number's code confirms it with the data server; other SMS, short or long, go on to the other apps; a returning connection registers again. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/** An SMS-DELIVER PDU of plain GSM 7-bit text. */
	static byte[] pdu(String from, String text) {
		// The PDU is built in this order: SMSC length 0, first octet 0x04 (SMS-DELIVER), sender
		// digit count, address type 0x91 (international), sender digits as swapped nibbles,
		// protocol id 0, coding 0 (7-bit default alphabet), seven timestamp octets, the length in
		// septets and then the packed text.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0);
		b.write(0x04);
		b.write(from.length());
		b.write(0x91);
		// An odd count of digits is padded with F so the digits pair up: "79001234567" has 11
		// digits and becomes 6 octets, the first being 0x97.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			b.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		b.write(0);
		b.write(0);
		for (int i = 0; i < 7; i++)
			b.write(0x11);
		// The length counts characters, because each takes 7 bits; characters outside 7 bits lose
		// their high bits in the mask below.
		b.write(text.length());
		// Characters are packed low bits first, and acc holds the bits not yet written. For "Hi",
		// H (0x48) fills 7 bits, then i (0x69) shifted by 7 gives acc 0x34C8; 0xC8 goes out,
		// leaving 6 bits (0x34).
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
		// The leftover bits, 0x34 for "Hi", make a last, partly filled octet.
		if (bits > 0) b.write(acc & 0xff);
		return b.toByteArray();
	}

	private static void receive(String text) {
		// Every message comes from the same sender.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu("79001234567", text) });
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(sms, null);
	}

	@Test
	public void theSmsCodeConfirmsTheNumberAndAReturningConnectionRegistersAgain() throws Exception {
		try (Phone phone = new Phone()) {
			phone.launch();
			phone.waitMs(1500);

			java.util.List<String> messagingApp = new java.util.concurrent.CopyOnWriteArrayList<String>();
			IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			// Priority 0 puts this receiver after any receivers of higher priority, so it gets an
			// SMS only if no earlier receiver aborts the broadcast.
			smsFilter.setPriority(0);
			RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					messagingApp.add(SmsMessage.createFromPdu((byte[]) ((Object[]) intent.getExtras().get("pdus"))[0]).getDisplayMessageBody());
				}
			}, smsFilter);

			String cookie = RegistrationHelper.getInstance().getCookie();
			String code = phone.servers.data.sendSmsCode(cookie);
			receive("Hi!");
			assertTrue(phone.until(() -> messagingApp.contains("Hi!"), 3000));
			receive("Confirm code: " + code);
			// The code text must reach the data server as a confirmation for this cookie.
			assertTrue(phone.until(() -> phone.servers.data.isConfirmed(cookie), 5000));
			phone.waitMs(500);
			receive("See you at seven");
			assertTrue(phone.until(() -> messagingApp.contains("See you at seven"), 3000));

			// The count is taken before the broadcast, so the check needs exactly one new
			// registration.
			int registers = phone.servers.data.count("userRegister");
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			assertTrue(phone.until(() -> phone.servers.data.count("userRegister") == registers + 1, 5000));
		}
	}
}
