package com.lorvalio.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.model.AccountEntity;

/**
 * Login state checks and the way to the login screen.
 */
public class LoginUtils {

	/** True when no account is signed in (no token or no account id stored). */
	public static boolean needLogin(Context context) {
		return !LorvalioApplication.getApplication().isLogin();
	}

	/** The session counts as expired when the stored token is gone. */
	public static boolean isLoginExpired(Context context) {
		AccountEntity entity = LorvalioApplication.getApplication().getAccountManager().getAccountEntity();
		return entity == null || TextUtils.isEmpty(entity.getToken()) || needLogin(context);
	}

	/** Opens the login screen. */
	public static void login(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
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
}
