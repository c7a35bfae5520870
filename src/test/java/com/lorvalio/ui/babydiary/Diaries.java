/*
 * Static helpers shared by the diary tests. signIn writes a fresh token, user and child id into
 * the app's account, so each test sees only its own server rows. publish and post call the server
 * replacement directly over HTTP, building a starting state without the UI. rows reads the Store
 * under its lock, filtered by child. texts and find walk the view tree for assertions.
 */
package com.lorvalio.ui.babydiary;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.TestServer;
import com.lorvalio.ui.model.AccountEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the diary tests: a signed-in user with a child, photos on the device, server state. */
final class Diaries {

	/**
	 * Appended after the nano time, so two calls within the same nanosecond still get different
	 * ids.
	 */
	private static int serial;

	private Diaries() {
	}

	/** Signs a new user in (token, account, child) and answers the child's id, unique per call. */
	static String signIn() {
		// For example, nanoTime 5000 on the third call gives child5000-3, along with
		// token-child5000-3 and user-child5000-3.
		String child = "child" + System.nanoTime() + "-" + (++serial);
		AccountEntity account = LorvalioApplication.getApplication().getAccountManager().getAccountEntity();
		account.setToken("token-" + child);
		account.setUser_account_id("user-" + child);
		account.setChild_id(child);
		return child;
	}

	/** Writes a small JPEG into the device's pictures (DCIM) and answers its path. */
	static String photo() throws Exception {
		// Robolectric's external storage directory; the DCIM folder is created if it is missing.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File f = new File(dir, "p" + System.nanoTime() + ".jpg");
		// A 40 by 30 picture in one colour, saved at JPEG quality 90. The nanoTime file name keeps
		// each call's file separate.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366AA);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getAbsolutePath();
	}

	/** A diary published straight to the server (state a test starts from); answers its id. */
	static String publish(String child, String content, int photos) throws Exception {
		JSONArray images = new JSONArray();
		for (int i = 0; i < photos; i++) {
			// Image entries carry keys, not uploaded files. For example, content "x" with 2 photos
			// gives key-x-0 and key-x-1.
			images.add(new JSONObject().fluentPut("url", "key-" + content + "-" + i));
		}
		JSONObject body = new JSONObject().fluentPut("user_child_id", child).fluentPut("content", content)
				.fluentPut("images", images);
		// The answer's data object carries the new diary_id. If data is missing, this line throws.
		return post("diary/main/publish", body).getJSONObject("data").getString("diary_id");
	}

	static JSONObject post(String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().baseUrl() + path).openConnection();
		c.setDoOutput(true);
		// setDoOutput turns the request into a POST, and the body is the JSON text encoded as
		// UTF-8.
		c.getOutputStream().write(body.toJSONString().getBytes("UTF-8"));
		// HttpURLConnection throws here on an error status, which fails the calling test.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies 4 KB at a time until read reports the end of the stream.
		for (int n; (n = in.read(buf)) > 0; ) {
			o.write(buf, 0, n);
		}
		return JSON.parseObject(new String(o.toByteArray(), "UTF-8"));
	}

	/** The rows of a server table that belong to the child. */
	static List<JSONObject> rows(String table, String child) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (TestServer.get().store) {
			for (JSONObject row : TestServer.get().store.table(table).values()) {
				// Rows of other children, such as those from earlier tests, are left out.
				if (child.equals(row.getString("user_child_id"))) {
					out.add(row);
				}
			}
		}
		return out;
	}

	/** Every visible text under the view, in order. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Only the view's own visibility is checked, unlike isShown. An invisible or gone view
		// hides its whole subtree, and an empty text still adds [].
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append('[').append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The first view of the type under root, or null. */
	static <T extends View> T find(View root, Class<T> type) {
		// Depth-first in child order, with the root itself included.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
