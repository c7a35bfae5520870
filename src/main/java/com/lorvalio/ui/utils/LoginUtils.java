/*
 * Gathers the login checks, which read the application's account state, together with a way to
 * open LoginActivity, plus toast, screen-width and view-screenshot helpers. isLoginExpired also
 * calls needLogin, so it covers every case needLogin does. The screenshot methods all share
 * takeScreenshot, which writes a PNG to the cache and returns its path.
 */
package com.lorvalio.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.model.AccountEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Login state checks and the way to the login screen.
 */
public class LoginUtils {

	/** True when no account is signed in (no token or no account id stored). */
	public static boolean needLogin(Context context) {
		// The context argument is not used, and the state comes from the application object.
		return !LorvalioApplication.getApplication().isLogin();
	}

	/** The session counts as expired when the stored token is gone. */
	public static boolean isLoginExpired(Context context) {
		AccountEntity entity = LorvalioApplication.getApplication().getAccountManager().getAccountEntity();
		// True when there is no account entity, its token is empty, or the application reports
		// that no one is logged in.
		return entity == null || TextUtils.isEmpty(entity.getToken()) || needLogin(context);
	}

	/** Opens the login screen. */
	public static void login(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// Starting an activity from a context that is not an Activity, such as a service or the
		// application, needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void toLogin(Context context) {
		login(context);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Draws the view into a PNG in the app's cache and returns the file's path, or "" when the
	 * view has no size or the file can't be written.
	 */
	public String takeScreenshot(Activity activity, View view) {
		// A view that has not been laid out has zero size, and createBitmap would throw for it.
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return "";
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Uses the external cache when there is one, or else the internal cache dir.
		File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		// The millisecond timestamp gives each screenshot its own file name, so earlier files are
		// not overwritten.
		File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Recycled in every case, whether or not the file was written. The bitmap is used only
			// inside this method.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** See takeScreenshot. */
	public String saveViewToFile(Activity activity, View view) {
		return takeScreenshot(activity, view);
	}

	/** See takeScreenshot. */
	public String saveViewScreenshot(Activity activity, View view) {
		return takeScreenshot(activity, view);
	}
}
