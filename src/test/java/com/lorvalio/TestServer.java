/*
 * Holds one LocalServer and the application it last prepared. get() is the entry every test calls
 * first. On each new Robolectric application it resets three app statics by reflection. On the
 * first call it starts the server, publishes its address as system properties, and installs a
 * proxy selector that keeps traffic on this machine. settle and await pump the main looper against
 * real time. pickFromGallery and crop stand in for the gallery and the crop screen through
 * Robolectric shadows.
 */
package com.lorvalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.lorvalio.ui.widget.CropImageActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;

import localserver.LocalServer;

/** The server replacement for the tests, started once on a free loopback port, waiting and picture helpers. */
public final class TestServer {

	/**
	 * Started once and reused by every later call.
	 */
	private static LocalServer server;
	/**
	 * The application the resets last ran for. A different instance means a new test has begun.
	 */
	private static android.app.Application application;

	private TestServer() {
	}

	/**
	 * Starts the server (once) and points the app at it; call first in each test. Each test (each new
	 * application) also starts with a new LocalBroadcastManager, an empty activity stack and no
	 * request of an earlier test still to answer: all three are statics, which would otherwise hand
	 * broadcasts or late answers to earlier tests' screens, or let those close this test's screens.
	 */
	public static synchronized LocalServer get() {
		// Robolectric gives each test a fresh application, so this identity check runs the resets
		// exactly once per test.
		if (application != org.robolectric.RuntimeEnvironment.getApplication()) {
			application = org.robolectric.RuntimeEnvironment.getApplication();
			try {
				java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
				instance.setAccessible(true);
				// Nulling the singleton makes the next getInstance call build a new manager for
				// the current application.
				instance.set(null, null);
				// The stack object itself is kept; only its contents are cleared.
				java.lang.reflect.Field stack = com.lorvalio.ui.manager.StackManager.class.getDeclaredField("activityStack");
				stack.setAccessible(true);
				((java.util.Collection<?>) stack.get(com.lorvalio.ui.manager.StackManager.getStackManager())).clear();
				java.lang.reflect.Field running = com.lorvalio.httpclient.BaseHttpClient.class.getDeclaredField("RUNNING");
				java.lang.reflect.Field cancelled = com.lorvalio.httpclient.BaseHttpClient.class.getDeclaredField("cancelled");
				running.setAccessible(true);
				cancelled.setAccessible(true);
				java.util.List<?> requests = (java.util.List<?>) running.get(null);
				// Each running request is flagged cancelled, and the list is emptied while its
				// monitor is held, so both happen as one step.
				synchronized (requests) {
					for (Object request : requests) {
						cancelled.set(request, true);
					}
					requests.clear();
				}
			} catch (ReflectiveOperationException e) {
				// A field that cannot be found or set fails the test at once, rather than letting
				// it run with state left over from an earlier test.
				throw new IllegalStateException(e);
			}
		}
		if (server == null) {
			try {
				// Port 0 lets the system choose a free port. baseUrl and uploadHost then report
				// the chosen one.
				server = new LocalServer(0).start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("lorvalio.baseUrl", server.baseUrl());
			System.setProperty("lorvalio.uploadHost", server.uploadHost());
			// The served AMap libraries reach for AMap's own servers (key check, tiles, search): a
			// run stays on this machine, so every host but this one goes to a closed local port.
			final java.net.ProxySelector direct = java.net.ProxySelector.getDefault();
			java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
				@Override
				public java.util.List<java.net.Proxy> select(java.net.URI uri) {
					String host = uri.getHost();
					// Host-less and loopback URIs keep the default selection, so the server
					// replacement stays reachable.
					if (host == null || "127.0.0.1".equals(host) || "localhost".equals(host)) {
						return direct.select(uri);
					}
					return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP,
							new java.net.InetSocketAddress("127.0.0.1", 9)));
				}

				@Override
				public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
				}
			});
		}
		return server;
	}

	public interface Condition {
		boolean met();
	}

	/** Runs the main looper for a while of real time, so that network answers arrive and are handled. */
	public static void settle(long millis) {
		// Uses wall-clock time, not looper time, because answers come from real threads. The
		// looper is idled every 20 ms, and an interrupt ends the wait early.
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
		// Pumps the looper like settle, but checks the condition after each idle and returns true
		// as soon as it holds. Returns false after 10 s or on interrupt; callers assert on the
		// result.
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

	/** The gallery's answer to the pick the caller started: a PNG of the given size and colour at a content Uri. */
	public static void pickFromGallery(Activity caller, Intent pick, int width, int height, int color) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The colour in hex names the Uri; for example, 0xFFFF0000 gives .../media/ffff0000. Picks
		// of different colours therefore get different Uris.
		Uri uri = Uri.parse("content://media/external/images/media/" + Integer.toHexString(color));
		shadowOf(caller.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
		// Delivers RESULT_OK with the Uri to the caller, matched to the pick intent it started.
		shadowOf(caller).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Confirms the crop screen the caller started (found by the intent's action) and hands its result back. */
	public static void crop(Activity caller) {
		// Takes the next activity the caller started for a result. If there is none, the null
		// makes this line throw.
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		Assert.assertEquals(CropImageActivity.class.getName(), started.resolveActivity(caller.getPackageManager()).getClassName());
		// The crop screen is built from a copy of the intent and confirmed with its right button.
		// Its result code and data are then forwarded as the caller's result.
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, new Intent(started)).setup().get();
		crop.findViewById(R.id.right_btn).performClick();
		shadowOf(caller).receiveResult(started, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/** "width x height" of a stored picture. */
	public static String size(byte[] picture) {
		// decodeByteArray returns null for bytes it cannot decode, which makes the next call throw
		// and fails the test.
		Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}
}
