/*
 * Shares the HTTP answer handling of the address screens. parseList extracts the address list;
 * ListCallback copies it into the screen's list and then creates or refreshes the adapter.
 * DeleteCallback confirms a deletion and broadcasts a change so that screens reload. ListCallback
 * is also the adapter's row-action listener, with empty defaults that a screen overrides.
 */
package com.lorvalio.ui.invite_code;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvalio.R;
import com.lorvalio.bean.AddressBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.BaseAddressAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answers the address screens share: the account's address list and a deleted address.
 */
final class AddressCallbacks {

	/**
	 * Private so the class is never instantiated; only its static helpers and nested callbacks are
	 * used.
	 */
	private AddressCallbacks() {
	}

	/** The addresses of an answer's data {list}; none when it cannot be read. */
	static List<AddressBean> parseList(String responseString) {
		// Starts empty, so a missing data object or a parse error returns an empty list rather
		// than null.
		List<AddressBean> addresses = new ArrayList<AddressBean>();
		try {
			JSONObject data = new JSONObject(responseString).optJSONObject("data");
			if (data != null) {
				addresses = AddressBean.parseJson(data.optJSONArray("list"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addresses;
	}

	/** A short message, as the screens show it (nothing for an empty one). */
	static void toast(Context context, String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The account's addresses (data {list}) replace the screen's list; the first answer makes the
	 * screen's adapter, later ones refresh it. A row's actions come back to this callback; the ones
	 * a screen offers are overridden there.
	 */
	abstract static class ListCallback extends BaseHttpClient implements BaseAddressAdapter.AddressActionListener {
		private final Context context;
		/**
		 * The screen's own list, shared by reference with its adapter, so it is cleared and
		 * refilled in place rather than replaced.
		 */
		private final List<AddressBean> addresses;

		ListCallback(Context context, List<AddressBean> addresses) {
			this.context = context;
			this.addresses = addresses;
		}

		/** The screen's adapter, null before the first answer. */
		abstract BaseAddressAdapter adapter();

		/** Makes the screen's adapter over the addresses, with this as its action listener. */
		abstract void createAdapter();

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			// An unreadable answer parses to an empty list, so it also empties the screen's list
			// below.
			List<AddressBean> answered = parseList(responseString);
			addresses.clear();
			addresses.addAll(answered);
			// The first answer finds no adapter; createAdapter must build it over this same list,
			// and later answers only notify it.
			if (adapter() == null) {
				createAdapter();
			} else {
				adapter().notifyDataSetChanged();
			}
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			// The failure body is shown as the message; an empty body shows nothing.
			toast(context, responseString);
		}

		@Override
		public void onSetDefault(AddressBean address) {
		}

		@Override
		public void onEdit(AddressBean address) {
		}

		@Override
		public void onDelete(AddressBean address) {
		}
	}

	/**
	 * An address was deleted: every address screen reloads.
	 */
	static class DeleteCallback extends BaseHttpClient {
		private final Context context;

		DeleteCallback(Context context) {
			this.context = context;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			toast(context, context.getString(R.string.addr_deleted));
			// This callback does not change any list; screens reload after the broadcast.
			AddressManager.broadcastAddressesChanged(context);
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			toast(context, responseString);
		}
	}
}
