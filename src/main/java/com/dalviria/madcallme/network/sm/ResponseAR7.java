/*
 * Parses a balance block and a tariff array from one reply. The balance fields go into a
 * BalanceModel built new on each parse, with zero defaults for missing keys. A new tariff list is
 * also created on each parse, so getTariffList is non-null after any parse that gets that far.
 */
package com.dalviria.madcallme.network.sm;

import com.dalviria.madcallme.network.model.BalanceModel;
import com.dalviria.madcallme.network.model.TariffModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAR7 extends ResponseSMAbstract {

	protected static final String MINUTE_PRICE = "minutePrice";
	protected static final String CREDITS = "credits";
	protected static final String MINUTES = "minutes";
	protected static final String TARIFF = "tariff";

	protected BalanceModel mBalanceModel;
	protected ArrayList<TariffModel> mTariffList;

	@Override
	protected void parseResponseData(JSONObject object) throws JSONException {
		mBalanceModel = new BalanceModel();
		// Same key handling as ResponseAR3. A non-numeric value throws JSONException, which
		// parseResponse catches, and the tariff list then keeps its previous value, null at first.
		if (object.has(MINUTE_PRICE)) {
			mBalanceModel.minutePrice = object.getInt(MINUTE_PRICE);
		}

		if (object.has(CREDITS)) {
			mBalanceModel.credits = object.getInt(CREDITS);
		}

		if (object.has(MINUTES)) {
			mBalanceModel.minutes = object.getInt(MINUTES);
		}

		mTariffList = new ArrayList<TariffModel>();
		if (object.has(TARIFF)) {
			// getJSONArray throws JSONException if "tariff" holds something other than an array.
			JSONArray ar = object.getJSONArray(TARIFF);
			for (int i = 0; i < ar.length(); i++) {

			}
		}

	}

	public BalanceModel getBalanceModel() {
		return mBalanceModel;
	}

	public ArrayList<TariffModel> getTariffList() {
		return mTariffList;
	}

}
