/*
 * Reports whether the calling process, or this app itself, currently holds a given Android
 * permission.
 */
package com.tech.golosomenyalka;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
	public static boolean checkPermission(String permission, Context context) {
		int res = context.checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);

	}
}
