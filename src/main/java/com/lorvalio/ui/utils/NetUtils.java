/*
 * Gives the same connectivity answer as NetworkUtils.isNetworkAvailable under a second name.
 */
package com.lorvalio.ui.utils;

import android.content.Context;

public class NetUtils {

	/** True when the device has a connected network. */
	public static boolean isConnect(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
