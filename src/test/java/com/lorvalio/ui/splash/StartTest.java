/*
 * Checks the launch path: the splash screen requests the app config from the test server, then
 * after a delay moves to the guide, birthday setup or main screen depending on stored state. Each
 * test sets the first-load flag and account before launching, and launchSplash waits for the
 * config before advancing the clock.
 */
package com.lorvalio.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.TestServer;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


/** The start job: application, splash with the config request, then the next screen. */
@RunWith(LorvalioTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// Fetching the server here makes sure it exists before the splash sends its config
		// request.
		TestServer.get();
	}

	private Intent launchSplash() {
		ActivityController<BmbSplashActivity> splash = Robolectric.buildActivity(BmbSplashActivity.class).setup();
		final LorvalioApplication app = LorvalioApplication.getApplication();
		// The config has arrived once the image server is non-empty; the main looper then advances
		// three seconds so the splash's delayed step runs and finishes the screen.
		assertTrue("config answered", TestServer.await(() -> !app.getSettingDataConfig().getImage_server().isEmpty()));
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(splash.get().isFinishing());
		return shadowOf(splash.get()).getNextStartedActivity();
	}

	@Test
	public void firstLaunchGoesToTheGuide() {
		Intent next = launchSplash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		// The configured image server is the test server's base URL plus files.
		assertEquals(TestServer.get().baseUrl() + "files",
				LorvalioApplication.getApplication().getSettingDataConfig().getImage_server());
	}

	@Test
	public void storedBirthdayGoesToTheMainScreen() {
		LorvalioApplication app = LorvalioApplication.getApplication();
		app.getSettingDataConfig().setIsFirstLoad(false);
		app.getAccountManager().getAccountEntity().setBirthday("2024-05-01");
		app.getAccountManager().saveAccountEntity();
		Intent next = launchSplash();
		assertEquals(MainInterfaceActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void noBirthdayGoesToBirthdaySetup() {
		LorvalioApplication.getApplication().getSettingDataConfig().setIsFirstLoad(false);
		Intent next = launchSplash();
		assertEquals(BabyAgeSettingActivity.class.getName(), next.getComponent().getClassName());
	}
}
