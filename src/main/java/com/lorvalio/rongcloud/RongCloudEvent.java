/*
 * Keeps one process-wide holder of the application context; init creates it on the first call
 * only, and getInstance returns null before that.
 */
package com.lorvalio.rongcloud;

import android.content.Context;

/**
 * The app's RongCloud IM set-up: created once by the application after RongIMClient.init.
 */
public class RongCloudEvent {

	private static RongCloudEvent instance;
	private final Context context;

	private RongCloudEvent(Context context) {
		// The application context is kept so that the holder does not pin an activity.
		this.context = context.getApplicationContext();
	}

	public static void init(Context context) {
		if (instance == null) {
			synchronized (RongCloudEvent.class) {
				if (instance == null) {
					instance = new RongCloudEvent(context);
				}
			}
		}
	}

	public static RongCloudEvent getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}
}
