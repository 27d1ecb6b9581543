package com.dalviria.madcallme.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppManager {

	public static boolean checkInternetConnection(Context context) {
		return Helper.isOnline(context);
	}

	/** The versionName of the manifest, e.g. "1.36". */
	public static String getApplicationVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
