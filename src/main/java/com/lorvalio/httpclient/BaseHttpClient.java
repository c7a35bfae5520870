/*
 * Sends one JSON POST per call on a shared pool of four worker threads and reports the outcome on
 * the main thread through overridable hooks. sendRequest adds the client to a shared running list,
 * reads the account token and id on the calling thread, calls onStart and hands the network work
 * to the pool. deliver then removes the client from that list and, unless it was cancelled, calls
 * onSuccess or onFailure and then onFinish. cancelAllRequests marks every running client started
 * from a given context, so its answer is dropped.
 */
package com.lorvalio.httpclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.ui.manager.AccountManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求统一入口: posts the request JSON to the given URL and answers on the main thread.
 * The server answers {"code":0,"msg":"","data":...}; code 0 is success (onSuccess gets the whole
 * body), any other code or an HTTP error is a failure (onFailure gets the server's message).
 */
public abstract class BaseHttpClient {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
	private static final List<BaseHttpClient> RUNNING = new ArrayList<BaseHttpClient>();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private Context context;
	/**
	 * Volatile because cancelAllRequests may set it on another thread than the main thread, where
	 * deliver reads it.
	 */
	private volatile boolean cancelled;

	protected void onStart() {
	}

	protected void onFinish() {
	}

	protected void onSuccess(int statusCode, String responseString) {
	}

	protected void onFailure(int statusCode, String responseString) {
	}

	public void sendRequest(Context context, final String url, final JSONObject object) {
		this.context = context;
		this.cancelled = false;
		synchronized (RUNNING) {
			RUNNING.add(this);
		}
		// Read before the pool thread starts, so the headers match the account at the moment of
		// the call.
		final String token = accountValue(true);
		final String accountId = accountValue(false);
		final String userAgent = userAgent();
		onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Stays 0 if the connection fails before a response code is read, which deliver
				// treats as a failure.
				int status = 0;
				String body;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
					if (token != null) conn.setRequestProperty("token", token);
					if (accountId != null) conn.setRequestProperty("user_account_id", accountId);
					OutputStream out = conn.getOutputStream();
					out.write((object == null ? "{}" : object.toString()).getBytes("UTF-8"));
					out.close();
					status = conn.getResponseCode();
					// Codes of 400 and above carry their body in the error stream; either way the
					// text reaches the caller.
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					body = in == null ? "" : read(in);
					conn.disconnect();
				} catch (Exception e) {
					// The exception's message replaces the body, so onFailure receives it with
					// status 0.
					body = e.getMessage() == null ? e.toString() : e.getMessage();
				}
				deliver(status, body);
			}
		});
	}

	private void deliver(final int status, final String body) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				synchronized (RUNNING) {
					RUNNING.remove(BaseHttpClient.this);
				}
				// A cancelled request skips onSuccess, onFailure and onFinish alike.
				if (cancelled) {
					return;
				}
				if (status >= 200 && status < 300) {
					try {
						JSONObject json = new JSONObject(body);
						// A missing code counts as 0, so {"data":1} with HTTP 200 succeeds, while
						// {"code":3,"msg":"x"} calls onFailure(3, "x"), passing the server code
						// rather than the HTTP status.
						if (json.optInt("code", 0) == 0) {
							onSuccess(status, body);
						} else {
							onFailure(json.optInt("code"), json.optString("msg", body));
						}
					} catch (Exception e) {
						// A 2xx body that is not a JSON object fails with the HTTP status and the
						// raw text.
						onFailure(status, body);
					}
				} else {
					onFailure(status, body);
				}
				onFinish();
			}
		});
	}

	/** Requests started from this context stop answering; tag is kept for callers' symmetry. */
	public void cancelAllRequests(Context context, String tag) {
		synchronized (RUNNING) {
			for (Iterator<BaseHttpClient> it = RUNNING.iterator(); it.hasNext(); ) {
				BaseHttpClient client = it.next();
				if (client.context == context) {
					client.cancelled = true;
					it.remove();
				}
			}
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	private static String accountValue(boolean token) {
		LorvalioApplication app = LorvalioApplication.getApplication();
		if (app == null) return null;
		AccountManager manager = app.getAccountManager();
		if (manager == null || manager.getAccountEntity() == null) return null;
		return token ? manager.getAccountEntity().getToken() : manager.getAccountEntity().getUser_account_id();
	}

	private static String userAgent() {
		try {
			return LorvalioApplication.getApplication().getUserAgent();
		} catch (Exception e) {
			return null;
		}
	}
}
