/*
 * Records whether the social dialog has been shown, in its own private preferences file, separate
 * from the "voicechanger" file. The getter returns false until a value is saved.
 */
package com.dalviria.madcallme;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsSettingsHelper {
    private static final String PREF_SETTINGS_FILE_NAME = "voicechanger_settings.xml";
    private static final String PREF_SETTINGS_SOCIAL_DIALOG_SHOWN = "social_dialog_shown";

    public static boolean getSocialDialogShown(Context ctx){
        boolean result = false;
        SharedPreferences settings = ctx.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        if(settings != null){
            // Returns false when the flag has never been saved.
            result = settings.getBoolean(PREF_SETTINGS_SOCIAL_DIALOG_SHOWN, false);
        }
        return result;
    }

    public static void saveSocialDialogShown(boolean val, Context ctx){
        SharedPreferences settings = ctx.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_SETTINGS_SOCIAL_DIALOG_SHOWN, val);
        // Written synchronously, so a read that follows sees the new value.
        editor.commit();
    }
}
