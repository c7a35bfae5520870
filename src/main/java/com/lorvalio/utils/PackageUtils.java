/*
 * Reads this app's own PackageInfo from the PackageManager and exposes its version name and code.
 * It falls back to "1.0" and 1 when the context is null or the lookup fails. A null versionName
 * also gives "1.0".
 */
package com.lorvalio.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

	private static PackageInfo packageInfo(Context context) {
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "1.0" : info.versionName;
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 1 : info.versionCode;
	}
}
