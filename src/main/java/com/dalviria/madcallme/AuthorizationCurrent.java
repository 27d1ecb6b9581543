/*
 * Keeps the last selected character ID and a wandelstimme-installed flag in the main activity's
 * default shared preferences, with a static field caching each value. Save methods update the
 * cache first and then commit to preferences. Load methods read preferences only while the cache
 * is still null. After the first load or save, changes made to those preference keys elsewhere are
 * not seen. Every call needs VoiceChangerGame's instance and its main activity to be available.
 */
package com.dalviria.madcallme;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AuthorizationCurrent {

    private static final String PREF_SETTINGS_LAST_SELECTED_CHARECTER_ID = "last_selected_charecter_id";
    private static final String PREF_SETTINGS_WANDELSTIMME_INSTALLED = "wandelstimme_Installed";

    /**
     * Boxed types, so that null can mean "not yet read" as distinct from a stored 0 or false.
     */
    private static Integer lastSelectedCharecterId = null;
    private static Boolean wandelstimmeInstalled = null;

    public static void saveLastSelectedCharecterId(int characterId){
        lastSelectedCharecterId = characterId;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(VoiceChangerGame.getInstance().getMainActivity());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_SETTINGS_LAST_SELECTED_CHARECTER_ID, characterId);
        // commit() writes synchronously, so the value is on disk before this method returns.
        editor.commit();
    }

    public static int loadLastSelectedCharecterId(){
        if(lastSelectedCharecterId==null){
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(VoiceChangerGame.getInstance().getMainActivity());
            if(settings != null){
                // Falls back to 0 when the key has never been saved.
                lastSelectedCharecterId = settings.getInt(PREF_SETTINGS_LAST_SELECTED_CHARECTER_ID, 0);
            }
        }
        return lastSelectedCharecterId;
    }

    public static void saveWandelstimmeInstalled(boolean installed){
        wandelstimmeInstalled = installed;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(VoiceChangerGame.getInstance().getMainActivity());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_SETTINGS_WANDELSTIMME_INSTALLED, installed);
        editor.commit();
    }

    public static boolean loadWandelstimmeInstalled(){
        if(wandelstimmeInstalled==null){
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(VoiceChangerGame.getInstance().getMainActivity());
            if(settings != null){
                // Falls back to false when the key has never been saved.
                wandelstimmeInstalled = settings.getBoolean(PREF_SETTINGS_WANDELSTIMME_INSTALLED, false);
            }
        }
        return wandelstimmeInstalled;
    }
}
