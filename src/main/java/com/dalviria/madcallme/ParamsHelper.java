/*
 * Reads and saves a phone number, a call cost and a currency for each country, keyed by the
 * country ID from the SIM data. Each getter first reads the key with the country ID appended from
 * the "voicechanger" preferences file. When nothing is stored, it falls back to a string resource
 * whose name adds an underscore and the ID. Save methods write the same key synchronously, so a
 * value saved under one country is not used once the SIM reports another. Branch and channel code
 * come from fixed string resources.
 */
package com.dalviria.madcallme;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalviria.madcallme.utils.CountrySimData;
import com.dalviria.madcallme.utils.CountrySimDataHelper;

public class ParamsHelper {

    public static String getPhoneNumber(Context ctx){
        CountrySimData data = CountrySimDataHelper.getCountrySimData(ctx);
        SharedPreferences settings = ctx.getSharedPreferences(Constants.SHARED_PREFS_TAG, Context.MODE_PRIVATE);
        // With country ID 7, this reads the key "phone_number7". The resource fallback below looks
        // up "phone_number_7", with an underscore.
        String number = settings.getString(Constants.PHONE_NUMBER_KEY + data.countryID, null);
        if (number == null) {
            try {
                String packageName = ctx.getPackageName();
                // getIdentifier returns 0 when no such resource exists. getString(0) then throws,
                // the exception is caught, and number stays null.
                int resId = ctx.getResources().getIdentifier("phone_number_" + data.countryID, "string", packageName);
                number = ctx.getString(resId);
            } catch (Exception ignored) {

            }
        }
        return number;
    }

    /**
     * Strips commas for display, so "123,456" becomes "123456". A null number passes through.
     */
    public static String getPhoneNumberForShow(Context ctx){
        String number = getPhoneNumber(ctx);
        if(number != null) {
            number = number.replace(",", "");
        }
        return number;
    }

    public static void savePhoneNumber(Context ctx, String number){
        CountrySimData data = CountrySimDataHelper.getCountrySimData(ctx);
        SharedPreferences settings = ctx.getSharedPreferences(Constants.SHARED_PREFS_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The country ID comes from the current SIM, so the number is saved only for that country.
        editor.putString(Constants.PHONE_NUMBER_KEY + data.countryID, number);
        editor.commit();
    }

    public static Long getCallCost(Context ctx){
        CountrySimData data = CountrySimDataHelper.getCountrySimData(ctx);
        SharedPreferences settings = ctx.getSharedPreferences(Constants.SHARED_PREFS_TAG, Context.MODE_PRIVATE);
        // A cost of 0 counts as "not set", so a saved cost of 0 also triggers the resource
        // fallback.
        Long callCost = settings.getLong(Constants.CALL_COST_KEY + data.countryID, 0);
        if(callCost == 0){
            try {
                String packageName = ctx.getPackageName();
                int resId = ctx.getResources().getIdentifier("call_cost_" + data.countryID, "string", packageName);
                // A missing resource or non-numeric text throws, and the catch below leaves the
                // cost at 0.
                callCost = Long.parseLong(ctx.getString(resId));
            }catch(Exception ignored){
            }
        }
        return callCost;
    }

    public static void saveCallCost(Context ctx, long cost){
        CountrySimData data = CountrySimDataHelper.getCountrySimData(ctx);
        SharedPreferences settings = ctx.getSharedPreferences(Constants.SHARED_PREFS_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(Constants.CALL_COST_KEY + data.countryID, cost);
        editor.commit();
    }


    public static String getCurrency(Context ctx){
        CountrySimData data = CountrySimDataHelper.getCountrySimData(ctx);
        SharedPreferences settings = ctx.getSharedPreferences(Constants.SHARED_PREFS_TAG, Context.MODE_PRIVATE);
        // Same lookup as the phone number: key "currency" plus the country ID, then the resource
        // "currency_" plus the ID. The result is null if neither exists.
        String currency = settings.getString(Constants.CURRENCY_KEY + data.countryID, null);
        if(currency == null) {
            try {
                String packageName = ctx.getPackageName();
                int resId = ctx.getResources().getIdentifier("currency_" + data.countryID, "string", packageName);
                currency = ctx.getString(resId);
            } catch (Exception ignored) {
            }
        }
        return currency;
    }

    public static void saveCurrency(Context ctx, String cur){
        CountrySimData data = CountrySimDataHelper.getCountrySimData(ctx);
        SharedPreferences settings = ctx.getSharedPreferences(Constants.SHARED_PREFS_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Constants.CURRENCY_KEY + data.countryID, cur);
        editor.commit();
    }

    public static String getBranch(Context ctx) {
        return ctx.getString(R.string.branch);
    }

    public static String getChannelCode(Context ctx) {
        // Joins the two resources with a semicolon, so branch "a" and channel "b" give "a;b".
        return ctx.getString(R.string.branch) + ";" + ctx.getString(R.string.channel_code);
    }

}
