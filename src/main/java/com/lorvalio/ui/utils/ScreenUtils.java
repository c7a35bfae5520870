/*
 * Converts between dp and px using the display density, and hides the soft keyboard for an
 * activity or a dialog. It also offers one app-wide tap guard. All callers of isFastDoubleClick
 * share a single static timestamp, so a tap anywhere in the app starts the interval for every
 * other caller.
 */
package com.lorvalio.ui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen density conversions, soft keyboard and double-tap guard.
 */
public class ScreenUtils {

	private static final long DOUBLE_CLICK_INTERVAL = 800;
	/**
	 * Holds the time of the last accepted click. It is written only when isFastDoubleClick accepts
	 * a click.
	 */
	private static long lastClickTime;

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(Context context, float dipValue) {
		// Adding 0.5 before truncating rounds non-negative results to the nearest pixel. For
		// example, 7 dp at density 1.5 gives 10.5 + 0.5, which truncates to 11.
		return (int) (dipValue * getDensity(context) + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / getDensity(context) + 0.5f);
	}

	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			// Falls back to the decor view so that a window token exists even when no view has
			// focus.
			focus = activity.getWindow().getDecorView();
		}
		hideSoftKeyboard(activity, focus);
	}

	public static void hideSoftKeyboard(Dialog dialog) {
		View focus = dialog.getCurrentFocus();
		// A dialog may have no window yet; in that case there is no token and nothing is hidden.
		if (focus == null && dialog.getWindow() != null) {
			focus = dialog.getWindow().getDecorView();
		}
		if (focus != null) {
			hideSoftKeyboard(dialog.getContext(), focus);
		}
	}

	private static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** True when called again within a short interval of the last call. */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		long delta = now - lastClickTime;
		// A rejected click does not move lastClickTime. With taps at 0, 500 and 1000 ms, the tap
		// at 500 is rejected and the tap at 1000 is accepted, because it is 1000 ms after the last
		// accepted one. A delta of zero or less counts as a new click.
		if (delta > 0 && delta < DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
