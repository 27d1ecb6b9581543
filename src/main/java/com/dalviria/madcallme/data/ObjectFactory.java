/*
 * Turns server response text into model objects or yes/no results. Every method is static and
 * stateless: it parses the string as a JSONObject, reads only the keys that are present and copies
 * them across, so absent keys leave the model's defaults. Errors never leave a method: the boolean
 * checks then return false, the string getters null, getNumberInfo and parseTerms null, and the
 * other builders whatever they had filled before the error.
 */
package com.dalviria.madcallme.data;

import com.dalviria.madcallme.model.AgreementInfo;
import com.dalviria.madcallme.model.BalanceInfo;
import com.dalviria.madcallme.model.NumberInfo;
import com.dalviria.madcallme.model.TariffInfo;
import com.dalviria.madcallme.model.UpdateStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectFactory {

	/**
	 * Always returns an UpdateStatus, even for text that is not JSON; a bad href after a good
	 * version still keeps the version.
	 */
	public static UpdateStatus getUpdateStatus(String responseAsString) {
		UpdateStatus status = new UpdateStatus(); 
		try {
			JSONObject jsonObject = new JSONObject(responseAsString);

			if (jsonObject.has("version")) {
				status.setVersion(jsonObject.getString("version"));
			}
			if (jsonObject.has("href")) {
				status.setLink(jsonObject.getString("href"));
			}

		} catch (Exception e) {
		}
		return status;
	}
	
	public static NumberInfo getNumberInfo(String responseAsString) {
		NumberInfo info = new NumberInfo();
		try {
			JSONObject jsonObject = new JSONObject(responseAsString);

			if (jsonObject.has("pricePerMinute")) {
				// optLong yields 0 instead of throwing when the value is not numeric, unlike the
				// getString calls below.
				info.setPricePerMinute(jsonObject.optLong("pricePerMinute"));
			}
			if (jsonObject.has("currency")) {
				String currency = jsonObject.getString("currency");
				// The text null in any letter case is turned into a Java null; number and dtmf get
				// the same mapping.
				if ("null".equalsIgnoreCase(currency)) {
					currency = null;
				}
				info.setCurrency(currency);
			}
			if (jsonObject.has("number")) {
				String number = jsonObject.getString("number");
				if ("null".equalsIgnoreCase(number)) {
					number = null;
				}
				info.setNumber(number);
			}
			if (jsonObject.has("dtmf")) {
				String dtmf = jsonObject.getString("dtmf");
				if ("null".equalsIgnoreCase(dtmf)) {
					dtmf = null;
				}
				info.setDtmf(dtmf);
			}

		} catch (Exception e) {
			// Any error discards the partly filled object, so callers get null rather than
			// incomplete data.
			info = null;
		}
		return info;
	}

	/**
	 * Builds a BalanceInfo holding the parsed tariff list and the top-level minutes count.
	 */
	public static BalanceInfo getTariffInfo(String responseAsString) {
		BalanceInfo result = new BalanceInfo();
		try {
			JSONObject jsonObject = new JSONObject(responseAsString);
			
			if (jsonObject.has("tariff")){
				List<TariffInfo> tariffs= new ArrayList<TariffInfo>();
				// An error on any element, e.g. a non-object entry, jumps to the catch, so
				// setTariffs is never reached and minutes is skipped too.
				JSONArray array = jsonObject.getJSONArray("tariff");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					TariffInfo ti = new TariffInfo();
					if (jo.has("name")) {
						ti.setName(jo.getString("name"));
					}
					if (jo.has("minutes")) {
						ti.setMinutes(jo.getInt("minutes"));
					}
					if (jo.has("bonusMinutes")) {
						ti.setBonus(jo.getInt("bonusMinutes"));
					}
					if (jo.has("price")) {
						ti.setPrice(jo.getInt("price"));
					}
					if (jo.has("currency")) {
						ti.setCurrency(jo.getString("currency"));
					}
					if (jo.has("appProductID")) {
						ti.setProdId(jo.getString("appProductID"));
					}
					tariffs.add(ti);
				}
				result.setTariffs(tariffs);
			}
			
			if (jsonObject.has("minutes")){
				result.setMinutes(jsonObject.getInt("minutes"));
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * False unless serviceAvailable is present and reads as true; unparseable text also gives
	 * false.
	 */
	public static boolean checkServiceAvailable(String responseAsString) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(responseAsString);
			if (jsonObject.has("serviceAvailable")) {
				result = jsonObject.getBoolean("serviceAvailable");
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * The clientID key is stored as client_id; absent keys are left out, so bad input yields an
	 * empty map, never null.
	 */
	public static Map<String, String> getClientID(String responseAsString) {
		Map<String, String> result = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(responseAsString);
			if (jsonObject.has("cookie")) {
				result.put("cookie", jsonObject.getString("cookie"));
			}
			if (jsonObject.has("clientID")) {
				result.put("client_id", jsonObject.getString("clientID"));
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Succeeds only for statusCode 0, e.g. {"statusCode":3} and a response without the key both
	 * give false.
	 */
	public static boolean checkNumberStatus(String responseAsString) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(responseAsString);
			if (jsonObject.has("statusCode")) {
				int status = jsonObject.getInt("statusCode");
				result = status == 0;
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * True only when clientMsisdnState equals confirmed ignoring case, so CONFIRMED also passes.
	 */
	public static boolean checkConfirmationStatus(String responseAsString) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(responseAsString);
			if (jsonObject.has("clientMsisdnState")) {
				String numState = jsonObject.getString("clientMsisdnState");
				result = "confirmed".equalsIgnoreCase(numState);
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Null when the cookie key is absent or the text is not JSON.
	 */
	public static String getCookie(String responseAsString) {
		String result = null;
		try {
			JSONObject jsonObject = new JSONObject(responseAsString);
			if (jsonObject.has("cookie")) {
				result = jsonObject.getString("cookie");
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	public static boolean checkCallStatus(String responseAsString) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(responseAsString);
			if (jsonObject.has("statusCode")) {
				int status = jsonObject.getInt("statusCode");
				result = status == 0;
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Null when the text key is absent or the response cannot be parsed.
	 */
	public static String parseSmsText(String responseAsString) {
		String result = null;
		try {
			JSONObject jsonObject = new JSONObject(responseAsString);
			if (jsonObject.has("text")) {
				result = jsonObject.getString("text");
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Returns null on a parse error, so a broken response differs from one that simply lacks both
	 * terms keys.
	 */
	public static AgreementInfo parseTerms(String responseAsString) {
		AgreementInfo result;
		try {
			result = new AgreementInfo();
			JSONObject jsonObject = new JSONObject(responseAsString);
			if (jsonObject.has("fullTerms")) {
				result.setFullInfo(jsonObject.getString("fullTerms"));
			}
			if (jsonObject.has("shortTerms")) {
				result.setShortInfo(jsonObject.getString("shortTerms"));
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
}
