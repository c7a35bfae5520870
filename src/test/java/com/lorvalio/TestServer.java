package com.lorvalio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import localserver.LocalServer;

/** The server replacement for the tests, started once on a free loopback port, and waiting helpers. */
public final class TestServer {

	private static LocalServer server;
	private static android.app.Application application;

	private TestServer() {
	}

	/**
	 * Starts the server (once) and points the app at it; call first in each test. Each test (each new
	 * application) also starts with a new LocalBroadcastManager: the support library keeps it in a
	 * static, which would otherwise hand broadcasts to the receivers of earlier tests' screens.
	 */
	public static synchronized LocalServer get() {
		if (application != org.robolectric.RuntimeEnvironment.getApplication()) {
			application = org.robolectric.RuntimeEnvironment.getApplication();
			try {
				java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		if (server == null) {
			try {
				server = new LocalServer(0).start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("lorvalio.baseUrl", server.baseUrl());
			System.setProperty("lorvalio.uploadHost", server.uploadHost());
		}
		return server;
	}

	public interface Condition {
		boolean met();
	}

	/** Runs the main looper for a while of real time, so that network answers arrive and are handled. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Runs the main looper (network answers, posted work) until the condition holds or 10 s pass. */
	public static boolean await(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
