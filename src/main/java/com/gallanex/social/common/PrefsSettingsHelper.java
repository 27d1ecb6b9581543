/*
 * Persists the social module's settings in a private SharedPreferences file: a branch string, an
 * active flag, two authorisation-error flags and the selected social network. Every getter opens
 * the file afresh and falls back to "", false or SocialType.NONE when a key was never written.
 * Every setter writes with commit, which is synchronous, so the value is on disk before the call
 * returns. The keys stay private, so other classes read and write these values only through these
 * static methods.
 */
package com.gallanex.social.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsSettingsHelper {
    /**
     * Changing this name or any key below orphans values already stored on devices.
     */
    private static final String PREF_SETTINGS_FILE_NAME = "settings_social.xml";

    private static final String PREF_SETTINGS_BRANCH = "com.gallanex.social.branch";
    private static final String PREF_SETTINGS_ACTIVE = "com.gallanex.social.active";
    private static final String PREF_SETTINGS_CUR_SOCIAL_WORK = "com.gallanex.social.cur_social_work";
    private static final String PREF_SETTINGS_AUTHORISATION_ERROR = "com.gallanex.social.authorisation_error";
    private static final String PREF_SETTINGS_AUTHORISATION_ERROR_FIRST_TIME = "com.gallanex.social.authorisation_error_first_time";

    public static String getPrefSettingsBranch(Context context) {
        String result = "";
        SharedPreferences prefSettings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        if (prefSettings != null) {
            result = prefSettings.getString(PREF_SETTINGS_BRANCH, "");
        }
        return result;
    }

    /**
     * Written by SocialNotificationService.init; Notification attaches the stored value to every
     * broadcast.
     */
    public static void savePrefSettingsBranch(String str, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_SETTINGS_BRANCH, str);
        editor.commit();
    }

    public static boolean isActive(Context context) {
        boolean result = false;
        SharedPreferences prefSettings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        if (prefSettings != null) {
            result = prefSettings.getBoolean(PREF_SETTINGS_ACTIVE, false);
        }
        return result;
    }

    public static void saveActive(boolean active, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_SETTINGS_ACTIVE, active);
        editor.commit();
    }

    /**
     * True after a refresh failed while the device stayed online, and false again after the next
     * successful refresh.
     */
    public static boolean isAuthorisationError(Context context) {
        boolean result = false;
        SharedPreferences prefSettings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        if (prefSettings != null) {
            result = prefSettings.getBoolean(PREF_SETTINGS_AUTHORISATION_ERROR, false);
        }
        return result;
    }

    public static void saveAuthorisationError(boolean active, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_SETTINGS_AUTHORISATION_ERROR, active);
        editor.commit();
    }

    /**
     * Set true by the notification service when the authorisation error flag goes from false to
     * true; only a caller that passes false clears it again.
     */
    public static boolean isAuthorisationErrorFirstTime(Context context) {
        boolean result = false;
        SharedPreferences prefSettings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        if (prefSettings != null) {
            result = prefSettings.getBoolean(PREF_SETTINGS_AUTHORISATION_ERROR_FIRST_TIME, false);
        }
        return result;
    }

    public static void saveAuthorisationErrorFirstTime(boolean active, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_SETTINGS_AUTHORISATION_ERROR_FIRST_TIME, active);
        editor.commit();
    }

    /**
     * The network is stored as the enum constant's name: "VK" reads back as VK, and a missing key
     * yields NONE. A stored name with no matching constant makes valueOf throw, and that is
     * caught, so it also yields NONE.
     */
    public static SocialType getCurrentSocial(Context context) {
        SocialType result = SocialType.NONE;
        SharedPreferences prefSettings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        if (prefSettings != null) {
            String enumVal = prefSettings.getString(PREF_SETTINGS_CUR_SOCIAL_WORK, SocialType.NONE.toString());
            try {
                result = SocialType.valueOf(enumVal);
            } catch (Exception ex) {};
        }
        return result;
    }

    /**
     * active must not be null, since toString is called on it; the name written here is what
     * getCurrentSocial parses back.
     */
    public static void saveCurrentSocial(SocialType active, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_SETTINGS_CUR_SOCIAL_WORK, active.toString());
        editor.commit();
    }
}
