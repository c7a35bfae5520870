/*
 * Shows a full-screen splash, loads the system configuration and then routes the user onward. A
 * config request is sent with the current account id. Both the server response and the stored
 * default on failure are parsed into the shared SettingDataConfig. After three seconds the user
 * goes to the guide on first load, to the main screen if a birthday is saved, or otherwise to the
 * birthday screen. The region service starts in the guide and birthday branches. The back key is
 * swallowed.
 */
package com.lorvalio.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.database.RegionDatabaseService;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.utils.SettingDataConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class BmbSplashActivity extends BaseActivity {
	private LoadDataThread mLoadDataThread;
	private SettingDataConfig dataConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash);
		
		dataConfig = LorvalioApplication.getApplication().getSettingDataConfig();
		mLoadDataThread = new LoadDataThread();
		// Calling run() rather than start() executes requestSysConfig synchronously on the current
		// thread, inside LoadDataThread's catch-all.
		mLoadDataThread.run();

		// The first-load flag and birthday are read only when the 3000 ms delay elapses, not when
		// it is scheduled.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (dataConfig.isFirstLoad()) {
					startActivity(BmbSplashActivity.this, GuideActivity.class);
					initRegion(BmbSplashActivity.this);
				} else if (checkIsBirthdayExist()) {
					startActivity(BmbSplashActivity.this, MainInterfaceActivity.class);
				} else {
					startActivity(BmbSplashActivity.this, BabyAgeSettingActivity.class);
					initRegion(BmbSplashActivity.this);
				}
				// The splash always finishes after routing, whichever branch was taken.
				finish();
			}

		}, 3000);

	}

	private void requestSysConfig() {
		// On success or failure alike, a JSON string reaches readSettingConfig, so dataConfig is
		// parsed either way.
		httpClient = new BaseHttpClient() {
			
			
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String responseString) {

				readSettingConfig(responseString);
			}

			@Override
			public void onFailure(int statusCode, String responseString) {
				String josnString = dataConfig.getDefaultConfig();
				readSettingConfig(josnString);
			}
		};

		JSONObject json = new JSONObject();
		try {
			String user_account_id = LorvalioApplication.getApplication()
					.getAccountManager().getAccountEntity()
					.getUser_account_id();
			// Only a JSONException from put is caught here; the id is sent as the request body.
			json.put("user_account_id", user_account_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		BmbHttpTools.Global1_configuration(this, httpClient, json);
	}

	private void readSettingConfig(String josnString) {
		dataConfig.parserJsonString(josnString);
	}

	private void initRegion(Context context) {
		Intent intentService = new Intent(context, RegionDatabaseService.class);
		// The service receives this fixed extra along with its start intent.
		intentService.putExtra("sameCityVersion", 1);
		startService(intentService);
	}
	
	/**
	 * Returns false only when the saved birthday is null or empty, per TextUtils.isEmpty.
	 */
	private boolean checkIsBirthdayExist () {
		boolean isExist = true;
		if(TextUtils.isEmpty(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getBirthday())) {
			isExist =false;
		}
		return isExist;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Neither branch calls super, so the Activity's default key handling, including back,
		// never runs. Every other key is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return true;
		}
	}

	private class LoadDataThread extends Thread {
		@Override
		public void run() {
			try {
				requestSysConfig();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
