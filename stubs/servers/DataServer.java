/*
 * Small working replacement for the app's data server (R.string.url_data_server), run on this
 * machine: accounts and their confirmation, minutes, purchases checked by nonce and credited
 * once per order from its own catalogue, the cookie and SMS code of a number, and push
 * registrations. State is kept while it runs.
 */
package servers;

import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataServer extends HttpJsonServer {
	public static final int PORT = 8091;

	/** Minutes bought by each product of the store. */
	private static final Map<String, Integer> CATALOGUE = new HashMap<String, Integer>();
	static {
		CATALOGUE.put("com.dalviria.madcallme.tariff1", 1);
		CATALOGUE.put("com.dalviria.madcallme.tariff2", 2);
		CATALOGUE.put("com.dalviria.madcallme.tariff5", 5);
		CATALOGUE.put("com.dalviria.madcallme.tariff10", 10);
	}

	static class Account {
		String password, deviceId, mail, pendingCode;
		int minutes;
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String[]> nonces = new HashMap<String, String[]>();
	private final Set<String> orders = new HashSet<String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> confirmedCookies = new HashSet<String>();
	private final Map<String, JSONObject> pushRegistrations = new HashMap<String, JSONObject>();
	private final Map<String, Integer> counts = new HashMap<String, Integer>();

	public DataServer(String logFile) throws IOException {
		super(PORT, "/data", logFile);
	}

	private String code(int digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static JSONObject status(int code) throws Exception {
		return new JSONObject().put("statusCode", code);
	}

	/** The value as the app sent it, with "%2B" back to "+". */
	private static String plus(JSONObject r, String key) {
		return r.optString(key).replace("%2B", "+");
	}

	/** Gives the account minutes, as the service's staff can. */
	public synchronized void setMinutes(String accountId, int minutes) {
		accounts.get(accountId).minutes = minutes;
	}

	public synchronized int minutes(String accountId) {
		Account a = accounts.get(accountId);
		return a == null ? 0 : a.minutes;
	}

	/** How many requests of that name came. */
	public synchronized int count(String request) {
		return counts.getOrDefault(request, 0);
	}

	public synchronized boolean isConfirmed(String cookie) {
		return confirmedCookies.contains(cookie);
	}

	/** The confirmation code last mailed for the account, or null. */
	public synchronized String mailedCode(String accountId) {
		Account a = accounts.get(accountId);
		return a == null ? null : a.pendingCode;
	}

	public synchronized JSONObject pushRegistration(String deviceId) {
		return pushRegistrations.get(deviceId);
	}

	/** Sends the code for a number's cookie, as the SMS would; answers the code. */
	public synchronized String sendSmsCode(String cookie) {
		String code = code(4);
		smsCodes.put(cookie, code);
		log("sms to the number of " + cookie + ": code " + code);
		return code;
	}

	@Override
	protected synchronized JSONObject answer(JSONObject r) throws Exception {
		String request = r.optString("request");
		counts.merge(request, 1, Integer::sum);
		String accountId = r.optString("accountId");
		Account account = accounts.get(accountId);
		boolean signedIn = account != null && account.password.equals(r.optString("password"));
		switch (request) {
		case "userRegister":
			if (account == null) {
				account = new Account();
				account.password = r.optString("password");
				account.deviceId = r.optString("device_id");
				account.mail = r.optString("account_mail");
				accounts.put(accountId, account);
				return status(0);
			}
			if (signedIn && account.deviceId.equals(r.optString("device_id"))) return status(0);
			account.pendingCode = code(4);
			account.deviceId = r.optString("device_id");
			log("mail to " + account.mail + ": your confirmation code is " + account.pendingCode);
			return status(2);
		case "userAccountConfirm":
			if (account == null || account.pendingCode == null || !account.pendingCode.equals(r.optString("code"))) return status(1);
			account.pendingCode = null;
			account.password = code(6);
			return status(0).put("password", account.password);
		case "balanceRequest":
			return signedIn ? status(0).put("balance", account.minutes) : status(1);
		case "getNonce":
			if (!signedIn || !CATALOGUE.containsKey(r.optString("productId"))) return status(1);
			String nonce = token();
			nonces.put(nonce, new String[] { accountId, r.optString("productId") });
			return status(0).put("nonce", nonce);
		case "verifyPurchase": {
			String[] issued = nonces.get(plus(r, "nonce"));
			String orderId = plus(r, "orderId");
			if (!signedIn || issued == null || !issued[0].equals(accountId) || orders.contains(orderId)) return status(1);
			String product = new JSONObject(plus(r, "data")).optString("productId");
			if (!issued[1].equals(product)) return status(1);
			orders.add(orderId);
			nonces.remove(plus(r, "nonce"));
			account.minutes += CATALOGUE.get(product);
			return status(0).put("balance", account.minutes);
		}
		case "clientID":
			return status(0).put("cookie", token());
		case "clientMsisdnConfirm": {
			String cookie = r.optString("cookie");
			boolean confirmed = r.optString("code").equals(smsCodes.get(cookie));
			if (confirmed) confirmedCookies.add(cookie);
			return status(confirmed ? 0 : 1).put("clientMsisdnState", confirmed ? "confirmed" : "unconfirmed");
		}
		case "gcmRegister":
			pushRegistrations.put(r.optString("device_id"), r);
			return status(0);
		default:
			return status(1).put("message", "unknown request");
		}
	}
}
