/*
 * Before launch, the phone's account id is registered on the data server with another device id.
 * The app's own registration then finds the account already known and shows the dialog asking for
 * the mailed code. The test first enters a code sure to differ from the mailed one and expects
 * error_code. It then enters the mailed code and expects success_confirm, after which the server
 * no longer holds a code.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.DataServer;

/** An account known from another device asks for the mailed code; a wrong one is refused. */
@RunWith(RobolectricTestRunner.class)
public class SecondDeviceTest {

	@Test
	public void theMailedCodeConfirmsTheAccountAWrongOneDoesNot() throws Exception {
		try (Phone phone = new Phone()) {
			String id = phone.accountId();
			Phone.post("http://127.0.0.1:" + DataServer.PORT + "/data", new JSONObject().put("request", "userRegister")
					.put("accountId", id).put("password", "A1B2C3").put("account_mail", Phone.ACCOUNT).put("device_id", "another-phone"));
			phone.launch();
			String ask = phone.activity().getString(R.string.you_have_registered_enter_code, Phone.ACCOUNT);
			assertTrue(phone.until(() -> ask.equals(phone.dialogText()), 5000));

			// 1111 is used only when the mailed code is 0000, so this first entry is always wrong.
			phone.dialogEdit("0000".equals(phone.servers.data.mailedCode(id)) ? "1111" : "0000");
			phone.dialogButton(R.id.button_yes);
			assertTrue(phone.until(() -> phone.activity().getString(R.string.error_code)
					.equals(((TextView) phone.dialog().findViewById(R.id.error_text)).getText().toString()), 5000));

			phone.dialogEdit(phone.servers.data.mailedCode(id));
			phone.dialogButton(R.id.button_yes);
			assertTrue(phone.until(() -> phone.activity().getString(R.string.success_confirm).equals(phone.dialogText()), 5000));
			// A code is cleared once it has been used.
			assertEquals(null, phone.servers.data.mailedCode(id));
		}
	}
}
