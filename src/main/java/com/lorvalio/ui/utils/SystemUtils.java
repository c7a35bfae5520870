/*
 * Finds the name of the current process by matching its pid against the running processes reported
 * by ActivityManager.
 */
package com.lorvalio.ui.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {

	/** The name of the process this code runs in, or null when it can't be told. */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo info : processes) {
					if (info.pid == pid) {
						return info.processName;
					}
				}
			}
		}
		// Reached when there is no ActivityManager, no process list, or no entry with this pid. It
		// returns the process name declared in the application info instead.
		return context.getApplicationInfo().processName;
	}
}
