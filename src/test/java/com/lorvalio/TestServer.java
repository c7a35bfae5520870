package com.lorvalio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import localserver.LocalServer;

/** The server replacement for the tests, started once on a free loopback port, and waiting helpers. */
public final class TestServer {

	private static LocalServer server;

	private TestServer() {
	}

	/** Starts the server (once) and points the app at it; call before the application is created. */
	public static synchronized LocalServer get() {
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
