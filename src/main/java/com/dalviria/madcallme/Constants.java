/*
 * Gathers the string keys and names used for preference storage and update handling in one place.
 */
package com.dalviria.madcallme;

public class Constants {

    /**
     * ParamsHelper opens the private SharedPreferences file with this name.
     */
    public static final String SHARED_PREFS_TAG = "voicechanger";
    public static final String CLIENT_ID_KEY = "client_id";
    public static final String COOKIE_KEY = "cookie";
    public static final String WEBSITE = "website";
    public static final String PATH_TO_UPDATE = "/voicechanger/";
    public static final String UPDATE_NAME = "voicechanger.apk";
    public static final String APP_NEW_VERSION_KEY = "new_version";
    public static final String APP_BLOCKED_KEY = "blocked";

    public static final String REGISTRATION_STATUS_KEY = "registration_status";
    public static final String REGISTRATION_FIRST_TIME = "registration_first_time";
    public static final String NEED_SEND_NUM_KEY = "need_send_num_key";
    /**
     * ParamsHelper appends the SIM country ID to PHONE_NUMBER_KEY, CURRENCY_KEY and CALL_COST_KEY,
     * so country 7 stores its number under "phone_number7" and its cost under "call_cost7".
     */
    public static final String PHONE_NUMBER_KEY = "phone_number";
    public static final String OWN_NUMBER_KEY = "number";
    public static final String LAST_NUMBER_KEY = "last_number_key";
    public static final String CURRENCY_KEY = "currency";
    public static final String CALL_COST_KEY = "call_cost";
    public static final String FIRST_CALL_KEY = "first_call";
    public static final String FIRST_START_KEY = "first_start";
    public static final String LAST_PRESET_KEY = "last_preset_key";

}
