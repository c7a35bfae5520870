/*
 * Runs the app the way a user opening it would, inside Robolectric with native graphics on a fixed
 * phone-sized screen. run resolves the launcher activity through the package manager and then
 * loops. Each pass builds the activity, lets network answers and posted work settle, and captures
 * its texts and a PNG. It then opens and captures any drawer and follows the next activity that
 * screen started. The loop stops after eight screens or when a screen starts nothing.
 */
package com.lorvalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (host's part only, run by the "start" profile): starts the server
 * replacement, points the app at it, launches the manifest's launcher activity and follows each
 * activity the app starts, printing every screen's class and visible texts and writing a PNG of it
 * under target/screens/. Two runs: a first launch, and a return with a baby's birthday stored.
 */
@RunWith(LorvalioTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/**
	 * Incremented before each capture, so a run's first picture is numbered 01. JUnit creates a
	 * new instance for each test, so each run starts again at 01.
	 */
	private int shot;

	@Test
	public void firstLaunch() throws Exception {
		run("first");
	}

	@Test
	public void returnWithBirthday() throws Exception {
		LorvalioApplication app = LorvalioApplication.getApplication();
		// These settings are stored before run creates any activity, so the launcher activity
		// already sees them when it is built. The birthday can be overridden with the
		// start.birthday system property.
		app.getSettingDataConfig().setIsFirstLoad(false);
		app.getAccountManager().getAccountEntity().setBirthday(System.getProperty("start.birthday", "2024-05-01"));
		app.getAccountManager().saveAccountEntity();
		run("return");
	}

	private void run(String name) throws Exception {
		// TestServer.get() must come first: it starts the server and sets the system properties
		// holding its address before any activity exists.
		System.out.println("server replacement at " + TestServer.get().baseUrl());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(launch, 0);
		// found.get(0) takes the first launcher match. If the package had no launcher activity,
		// this would throw.
		Intent next = new Intent(launch).setClassName(app(), found.get(0).activityInfo.name);
		// At most eight screens are followed. The loop also ends as soon as a screen starts no
		// activity, because getNextStartedActivity then returns null.
		for (int i = 0; i < 8 && next != null; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			// Settling in real time, idling the looper through 4 s of scheduled time, and settling
			// again gives network answers time to arrive. It also lets the work they post,
			// including delayed tasks, run before the capture.
			TestServer.settle(1500);
			ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
			TestServer.settle(1500);
			capture(name, activity, "");
			DrawerLayout drawer = find(activity.getWindow().getDecorView(), DrawerLayout.class);
			if (drawer != null) {
				drawer.openDrawer(GravityCompat.START, false);
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				capture(name, activity, "-drawer");
			}
			// Takes only the first activity this screen started, and makes it the next screen to
			// build.
			next = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static android.app.Application app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	private void capture(String run, Activity activity, String suffix) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		// For run "first", the third capture of a screen with its drawer open is written as
		// target/screens/first-03-(simple class name)-drawer.png.
		String file = String.format("target/screens/%s-%02d-%s%s.png", run, ++shot, activity.getClass().getSimpleName(), suffix);
		System.out.println("SCREEN " + activity.getClass().getName() + suffix + " -> " + file);
		System.out.println("  texts: " + texts);
		// A view that has not been laid out reports zero size, so 720x1280 is used instead. That
		// is 360dp by 640dp at xhdpi (factor 2), matching the @Config qualifiers.
		int width = root.getWidth() > 0 ? root.getWidth() : 720;
		int height = root.getHeight() > 0 ? root.getHeight() : 1280;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void collect(View view, StringBuilder texts) {
		// isShown also checks ancestors, so texts inside hidden containers are skipped. Empty
		// texts are skipped as well.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Depth-first in child order, with the root itself included. Returns the first match, or null
	 * when there is none.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
