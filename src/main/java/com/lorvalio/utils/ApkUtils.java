/*
 * Checks that the APK file exists, then starts an ACTION_VIEW intent that carries the file's Uri
 * with the package-archive MIME type. The boolean tells the caller whether an installer activity
 * was actually launched.
 */
package com.lorvalio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer.
 */
public class ApkUtils {

	/**
	 * Opens the installer for the APK at apkPath; returns false when the file is missing or no
	 * installer takes the intent.
	 */
	public static boolean installApk(Context context, String apkPath) {
		File apk = new File(apkPath);
		if (!apk.exists()) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets a plain Context, such as the Application, start the activity, and the read
		// grant lets the receiving installer open the Uri.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
			return true;
		} catch (RuntimeException e) {
			// No installer, or the platform refuses a file:// URI (FileUriExposedException).
			e.printStackTrace();
			return false;
		}
	}
}
