/*
 * Exercises the update download screen against the test server. startUpdate builds
 * DownloadActivity with the extras a version check would pass and confirms its prompt, which
 * starts the download. The tests then watch the progress dialog, the file written under the Update
 * save path, and the failure dialog whose text must equal FAILED exactly.
 */
package com.lorvalio.ui.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.lorvalio.LorvalioTestRunner;
import com.lorvalio.R;
import com.lorvalio.TestServer;
import com.lorvalio.ui.manager.PathConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import localserver.LocalServer;

/** The app update: DownloadActivity fetches the served file in segments and shows progress. */
@RunWith(LorvalioTestRunner.class)
public class UpdateDownloadTest {

	/**
	 * Compared whole with the dialog text, so any change to the screen's message must be copied
	 * here.
	 */
	private static final String FAILED = "下载安装包失败，请使用浏览器访问地址【download.example】下载最新版本。";

	private LocalServer server;

	@Before
	public void setUp() {
		server = TestServer.get();
		// External storage is reported mounted before any screen is built, so the save path can be
		// used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the update screen as the version check would and taps "update" on its dialog. */
	private DownloadActivity startUpdate(String path, String version) {
		Intent intent = new Intent().putExtra("content", "New version " + version)
				.putExtra("downloadPath", server.baseUrl() + path).putExtra("version", version);
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The prompt shows the content extra as its text; its right button starts the download.
		assertEquals("New version " + version, ((TextView) ask.findViewById(R.id.dialogText)).getText().toString());
		ask.findViewById(R.id.dialogRightBtn).performClick();
		return activity;
	}

	private static File saved(DownloadActivity activity, String version) {
		// For version 9.9.0 the expected file is LorvalioClient_9.9.0.apk under the Update
		// module's path.
		return new File(new PathConfigManager().getSavePathFromModule(activity, PathConfigManager.Module.Update,
				"LorvalioClient_" + version + ".apk"));
	}

	private static boolean failureShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView text = d == null ? null : (TextView) d.findViewById(R.id.dialogText);
		return text != null && FAILED.equals(text.getText().toString());
	}

	@Test
	public void downloadsTheServedFileWithProgress() throws Exception {
		DownloadActivity activity = startUpdate("global/version/apk", "9.9.0");
		ProgressDialog progress = null;
		// The last ProgressDialog still showing is taken as the download's bar.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				progress = (ProgressDialog) d;
			}
		}
		final ProgressDialog bar = progress;
		final byte[] served;
		synchronized (server.store) {
			served = server.store.files.get("update/LorvalioClient.apk");
		}
		// The path global/version/apk serves the store file update/LorvalioClient.apk; the
		// download is complete when both the maximum and the progress equal its length.
		assertTrue("progress complete", TestServer.await(() -> bar.getMax() == served.length && bar.getProgress() == served.length));
		// the served bytes are no APK signed like the app: the app's signature check refuses to install them
		assertTrue(TestServer.await(UpdateDownloadTest::failureShown));
		assertArrayEquals(served, Files.readAllBytes(saved(activity, "9.9.0").toPath()));
		// The whole file is saved, yet no install screen starts.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aMissingFileShowsTheFailureMessage() {
		// A path with no file behind it ends in the same failure dialog and leaves no file; the
		// dialog's left button closes the screen.
		DownloadActivity activity = startUpdate("global/version/none", "9.9.1");
		assertTrue(TestServer.await(UpdateDownloadTest::failureShown));
		assertFalse(saved(activity, "9.9.1").exists());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogLeftBtn).performClick();
		assertTrue(activity.isFinishing());
	}
}
