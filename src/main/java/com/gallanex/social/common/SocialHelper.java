/*
 * Gives host activities one static entry point for the social module. It forwards activity
 * lifecycle and result callbacks to the VK SDK's VKUIHelper, sets up the SQL helper, and exposes
 * the stored settings by delegating to PrefsSettingsHelper.
 */
package com.gallanex.social.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.VKUIHelper;
import com.gallanex.social.datasource.SqlHelper;

public class SocialHelper {

    /**
     * Call this before any database work; SocialNotifications also calls SqlHelper.initialize
     * itself, so the service path does not depend on this call.
     */
    public static void initialize(Context context) {
        SqlHelper.initialize(context);
    }

    public static void onCreate(Activity activity) {
        VKUIHelper.onCreate(activity);
    }

    public static void onDestroy(Activity activity) {
        VKUIHelper.onDestroy(activity);
    }

    public static void onResume(Activity activity) {
        VKUIHelper.onResume(activity);
    }

    /**
     * Neither main-activity hook has a body, so calling them does nothing.
     */
    public static void onResumeMainActivity(Activity activity) {
    }

    public static void onPauseMainActivity(Activity activity) {
    }

    /**
     * Forwards every result to VKUIHelper unfiltered, whatever its request code.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        VKUIHelper.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static boolean isActive(Context context) {
        return PrefsSettingsHelper.isActive(context);
    }

    /**
     * This flag gates the refresh in SocialNotificationService: when it is false, the service only
     * re-arms its alarm.
     */
    public static void saveActive(boolean active, Context context) {
        PrefsSettingsHelper.saveActive(active, context);
    }

    public static SocialType getCurrentSocial(Context context) {
        return PrefsSettingsHelper.getCurrentSocial(context);
    }

    public static void saveCurrentSocial(SocialType active, Context context) {
        PrefsSettingsHelper.saveCurrentSocial(active, context);
    }

    public static boolean isAuthorisationError(Context context) {
        return PrefsSettingsHelper.isAuthorisationError(context);
    }

    public static void saveAuthorisationError(boolean authorisationError, Context context) {
        PrefsSettingsHelper.saveAuthorisationError(authorisationError, context);
    }

    public static boolean isAuthorisationErrorFirstTime(Context context) {
        return PrefsSettingsHelper.isAuthorisationErrorFirstTime(context);
    }

    public static void saveAuthorisationErrorFirstTime(boolean authorisationErrorFirstTime, Context context) {
        PrefsSettingsHelper.saveAuthorisationErrorFirstTime(authorisationErrorFirstTime, context);
    }
}
