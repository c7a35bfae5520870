/*
 * Lists the account's saved addresses and lets each be made default, edited or deleted; the right
 * title button opens an empty AddressModifyActivity to add a new one. loadAddresses asks for the
 * addresses of the current account id through ManageListCallback, which fills addressList, builds
 * the ManageAddressAdapter and receives the rows' actions. Each action goes back through this
 * activity to its own request and callback. The screen listens for
 * BROADCAST_RECEIVER_UPDATE_ADDR_LIST, so a save or default change sent through
 * AddressManager.broadcastAddressesChanged reloads it.
 */
package com.lorvalio.ui.invite_code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.AddressBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.BaseAddressAdapter;
import com.lorvalio.ui.adapter.ManageAddressAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.utils.ApiRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManageActivity extends BaseActivity implements View.OnClickListener {
	ListView addrListView;
	ManageAddressAdapter addrAdapter;
	AddressManageReceiver updateReceiver;
	/**
	 * Shared with ManageListCallback and the adapter; SetDefaultCallback rewrites its beans
	 * directly.
	 */
	List<AddressBean> addressList = new ArrayList<AddressBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr_management);
		setTitleInfo(getResources().getString(R.string.address_management));
		initViews(this);
		loadAddresses();
		// Registered for the activity's whole life, not only while visible, so a save made on
		// AddressModifyActivity reloads this list before the user returns.
		if(updateReceiver == null){
			updateReceiver = new AddressManageReceiver();
			LocalBroadcastManager.getInstance(this)
			.registerReceiver(updateReceiver, new IntentFilter(
					"BROADCAST_RECEIVER_UPDATE_ADDR_LIST"));
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
	}

	private void initViews(Context context) {
		addrListView = (ListView) findViewById(R.id.listview_addrs);
		((TextView) findViewById(R.id.right_btn)).setText(getResources().getString(R.string.add_new));
		findViewById(R.id.right_btn).setOnClickListener(this);
		findViewById(R.id.left_btn).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.right_btn:
			Intent intent = new Intent(this, AddressModifyActivity.class);
			startActivity(intent);
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}
	
	/**
	 * Replaces the inherited httpClient with a fresh ManageListCallback on each load; called from
	 * onCreate and by the receiver.
	 */
	final void loadAddresses(){
		httpClient = new ManageListCallback(this);
		JSONObject json = new JSONObject();
		try {
			json.put("account", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.fetchAccountAddresses(this, httpClient, json);
	}
	/**
	 * The callback keeps the bean so that, on success, the default mark can be moved to it
	 * locally.
	 */
	private void setDefaultAddress(AddressBean addr) {
		SetDefaultCallback callback = new SetDefaultCallback(this, addr);
		JSONObject json = new JSONObject();
		try {
			json.put("user_address_id", addr.getUser_address_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.setDefaultAddress(this, callback, json);
	}
	/**
	 * Only the address id is sent; the reply is handled by AddressCallbacks.DeleteCallback.
	 */
	private void deleteAddress(AddressBean addr) {
		ManageDeleteCallback callback = new ManageDeleteCallback(this);
		JSONObject json = new JSONObject();
		try {
			json.put("user_address_id", addr.getUser_address_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.deleteAddress(this, callback, json);
	}
	class AddressManageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			AddressManageActivity.this.loadAddresses();
		}
		
	}

	/**
	 * The account's addresses (data {list}); each row's actions go back to this screen.
	 */
	static class ManageListCallback extends AddressCallbacks.ListCallback {
		private final AddressManageActivity activity;

		ManageListCallback(AddressManageActivity activity) {
			super(activity, activity.addressList);
			this.activity = activity;
		}

		@Override
		BaseAddressAdapter adapter() {
			return activity.addrAdapter;
		}

		@Override
		void createAdapter() {
			activity.addrAdapter = new ManageAddressAdapter(activity, activity.addressList);
			// Setting this callback as the row listener routes each row's set-default, edit and
			// delete actions to the methods below.
			activity.addrAdapter.setActionListener(this);
			activity.addrListView.setAdapter(activity.addrAdapter);
		}

		@Override
		public void onSetDefault(AddressBean address) {
			activity.setDefaultAddress(address);
		}

		/**
		 * Passes the bean's fields under the extra keys AddressModifyActivity reads. A non-empty
		 * contacter, telephone or address gives that screen the edit title, and user_address_id is
		 * sent with its save.
		 */
		@Override
		public void onEdit(AddressBean address) {
			Intent intent = new Intent(activity, AddressModifyActivity.class);
			intent.putExtra("contacter", address.getContacter());
			intent.putExtra("telephone", address.getTelephone());
			intent.putExtra("address", address.getAddress());
			intent.putExtra("user_address_id", address.getUser_address_id());
			intent.putExtra("region", address.getRegion());
			intent.putExtra("region_id", address.getRegion_id());
			activity.startActivity(intent);
		}

		@Override
		public void onDelete(AddressBean address) {
			activity.deleteAddress(address);
		}
	}

	/**
	 * An address was deleted: every address screen reloads.
	 */
	static class ManageDeleteCallback extends AddressCallbacks.DeleteCallback {
		ManageDeleteCallback(AddressManageActivity activity) {
			super(activity);
		}
	}

	/**
	 * The address became the default one: it alone is marked here, and the other address screens
	 * reload.
	 */
	static class SetDefaultCallback extends BaseHttpClient {
		private final AddressManageActivity activity;
		private final AddressBean address;

		SetDefaultCallback(AddressManageActivity activity, AddressBean address) {
			this.activity = activity;
			this.address = address;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			// Every bean is rewritten, so only the bean with the chosen id is "1". For example,
			// with A default and B chosen, A becomes "0" and B becomes "1".
			for (AddressBean bean : activity.addressList) {
				bean.setIs_default(bean.getUser_address_id().equals(address.getUser_address_id()) ? "1" : "0");
			}
			if (activity.addrAdapter != null) {
				activity.addrAdapter.notifyDataSetChanged();
			}
			activity.showToast(activity.getString(R.string.addr_default_set));
			// The broadcast includes BROADCAST_RECEIVER_UPDATE_ADDR_LIST, which this activity's
			// own receiver hears, so this list is then also reloaded from the server.
			AddressManager.broadcastAddressesChanged(activity);
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			activity.showToast(responseString);
		}
	}
}
