/*
 * Plain stand-in for the VK SDK: it keeps the activity on top for the sign-in.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {
	private static Activity topActivity;

	public static void onCreate(Activity activity) {
		topActivity = activity;
	}

	public static void onResume(Activity activity) {
		topActivity = activity;
	}

	public static void onDestroy(Activity activity) {
		if (topActivity == activity) topActivity = null;
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public static Activity getTopActivity() {
		return topActivity;
	}
}
