/*
 * Collects device and app facts once, at construction: screen size in pixels, OS release, model,
 * the app's version code and name, and a device id. The device id and a push client id persist in
 * default SharedPreferences. The device id is read first and only generated and saved when it is
 * empty, so it stays stable across launches. Other fields live only in memory, and their setters
 * do not persist them. An empty OS release or model becomes the literal text "null".
 */
package com.lorvalio.ui.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lorvalio.LorvalioApplication;

import java.util.Random;

public class DeviceManager {
	private float screen_width;
	private float screen_height;
	// hardware
	private String versionsdk;
	private String phoneName;
	private int versionCode;
	private String versionName;
	private String udid;
	private String gt_cliendid;
	private SharedPreferences preferences;

	public String getGtcliendid() {
		return gt_cliendid;
	}

	/**
	 * Unlike the other setters, this one also writes through to preferences, so the value survives
	 * a restart.
	 */
	public void setGtcliendid(String gtcliendid) {
		this.gt_cliendid = gtcliendid;
		saveCache("gt_cliendid",gt_cliendid);
	}

	public String getPhoneName() {
		return phoneName;
	}

	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}

	public String getVersionsdk() {
		return versionsdk;
	}

	public void setVersionsdk(String versionsdk) {
		this.versionsdk = versionsdk;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public float getScreen_width() {
		return screen_width;
	}

	public void setScreen_width(float screen_width) {
		this.screen_width = screen_width;
	}

	public float getScreen_height() {
		return screen_height;
	}

	public void setScreen_height(float screen_height) {
		this.screen_height = screen_height;
	}

	public DeviceManager(Context mContext) {
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager mWm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// Sizes are taken from the default display's metrics at construction time and are not
		// refreshed later.
		mWm.getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		versionsdk = Build.VERSION.RELEASE;
		if (TextUtils.isEmpty(versionsdk))
			versionsdk = "null";
		phoneName = Build.MODEL;
		if (TextUtils.isEmpty(phoneName))
			phoneName = "null";
		try {
			// A missing package raises NameNotFoundException, which skips the rest of the block.
			// That leaves versionCode 0, versionName null, and udid and gt_cliendid unread.
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo("com.lorvalio",
					PackageManager.GET_CONFIGURATIONS);
			versionCode = info.versionCode;
			versionName = info.versionName;
			udid = readCacheString("udid");
			gt_cliendid = readCacheString("gt_cliendid");
			// The telephony id is queried only when no id is stored, so the first saved value wins
			// on every later launch.
			if (TextUtils.isEmpty(udid)) {
				TelephonyManager tm = (TelephonyManager) LorvalioApplication.getApplication()
						.getSystemService(Context.TELEPHONY_SERVICE);
				udid = tm.getDeviceId();
				// fall back to a generated id when the device reports none
				if (TextUtils.isEmpty(udid)) {
					// Example: a time of 123456 ms and a draw of 5 give "udid1234565"; nextInt(8)
					// appends one digit from 0 to 7.
					udid = "udid" + System.currentTimeMillis()
							+ new Random().nextInt(8);
				}
				saveCache("udid", udid);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns "" for absent keys, which is why the constructor tests with TextUtils.isEmpty rather
	 * than for null.
	 */
	public String readCacheString(String key) {

		String result = preferences.getString(key, "");
		return result;

	}

	public void saveCache(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
