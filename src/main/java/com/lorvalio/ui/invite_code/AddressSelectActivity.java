/*
 * Lets the user pick one of the account's saved addresses and hands it back to the caller through
 * the activity result. The list comes from the same account request as AddressManageActivity and
 * is filled by SelectListCallback, whose rows can also delete an address. The title button opens
 * AddressManageActivity and the new-address button opens an empty AddressModifyActivity. Changes
 * made there reach this screen through BROADCAST_RECEIVER_UPDATE_ADDR_SELECT_LIST, which reloads
 * the list.
 */
package com.lorvalio.ui.invite_code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.AddressBean;
import com.lorvalio.ui.adapter.BaseAddressAdapter;
import com.lorvalio.ui.adapter.SelectAddressAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.utils.ApiRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressSelectActivity extends BaseActivity implements View.OnClickListener {

	ListView addrListView;
	SelectAddressAdapter addrAdapter;
	Button newAddrButton;
	AddressSelectReceiver updateReceiver;
	/**
	 * Refilled by SelectListCallback and read by the item click listener, using the row id as the
	 * index.
	 */
	List<AddressBean> addressList = new ArrayList<AddressBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_selection);
		setTitleInfo(getResources().getString(R.string.addr_selection));

		((TextView) findViewById(R.id.right_btn)).setText(getResources().getString(R.string.management));
		findViewById(R.id.right_btn).setOnClickListener(this);

		initViews(this);
		loadAddresses();
		// Registered in onCreate and removed in onDestroy, so edits made on the management or form
		// screens opened from here reload this list while it waits underneath.
		if(updateReceiver == null){
			updateReceiver = new AddressSelectReceiver();
			LocalBroadcastManager.getInstance(this)
			.registerReceiver(updateReceiver, new IntentFilter(
					"BROADCAST_RECEIVER_UPDATE_ADDR_SELECT_LIST"));
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
	}
	private void initViews(Context context) {
		addrListView = (ListView) findViewById(R.id.listview_addrs);
		addrListView.setOnItemClickListener(new SelectItemClickListener(this));
		newAddrButton = (Button) findViewById(R.id.button_new_addr);
		newAddrButton.setOnClickListener(this);
		findViewById(R.id.left_btn).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.right_btn:
			Intent intent = new Intent(this, AddressManageActivity.class);
			startActivity(intent);
			break;
		case R.id.button_new_addr:
			Intent i = new Intent(this, AddressModifyActivity.class);
			startActivity(i);
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}
	/**
	 * A new SelectListCallback replaces the inherited httpClient on every load, including reloads
	 * triggered by the receiver.
	 */
	private void loadAddresses(){
		httpClient = new SelectListCallback(this);
		JSONObject json = new JSONObject();
		try {
			json.put("account", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.fetchAccountAddresses(this, httpClient, json);
	}
	/**
	 * Same request as AddressManageActivity.deleteAddress, with SelectDeleteCallback handling the
	 * reply.
	 */
	private void deleteAddress(AddressBean addr) {
		SelectDeleteCallback callback = new SelectDeleteCallback(this);
		JSONObject json = new JSONObject();
		try {
			json.put("user_address_id", addr.getUser_address_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.deleteAddress(this, callback, json);
	}
	class AddressSelectReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			AddressSelectActivity.this.loadAddresses();
			
		}
		
	}

	/**
	 * Choosing an address: it is handed back to the caller (RESULT_OK with its fields) and the
	 * screen closes.
	 */
	static class SelectItemClickListener implements AdapterView.OnItemClickListener {
		private final AddressSelectActivity activity;

		SelectItemClickListener(AddressSelectActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row id indexes addressList, so the adapter's item ids must equal list indices.
			AddressBean address = activity.addressList.get((int) id);
			Intent data = new Intent();
			data.putExtra("user_address_id", address.getUser_address_id());
			data.putExtra("contacter", address.getContacter());
			data.putExtra("telephone", address.getTelephone());
			data.putExtra("region", address.getRegion());
			data.putExtra("region_id", address.getRegion_id());
			data.putExtra("address", address.getAddress());
			// The extras use the same keys AddressModifyActivity reads. Leaving through left_btn
			// finishes without setResult, so the caller then sees RESULT_CANCELED.
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}

	/**
	 * The account's addresses (data {list}); a row's delete goes back to this screen.
	 */
	static class SelectListCallback extends AddressCallbacks.ListCallback {
		private final AddressSelectActivity activity;

		SelectListCallback(AddressSelectActivity activity) {
			super(activity, activity.addressList);
			this.activity = activity;
		}

		@Override
		BaseAddressAdapter adapter() {
			return activity.addrAdapter;
		}

		@Override
		void createAdapter() {
			activity.addrAdapter = new SelectAddressAdapter(activity, activity.addressList);
			activity.addrAdapter.setActionListener(this);
			activity.addrListView.setAdapter(activity.addrAdapter);
		}

		/**
		 * Of the row listener's actions, only onDelete is handled by this class.
		 */
		@Override
		public void onDelete(AddressBean address) {
			activity.deleteAddress(address);
		}
	}

	/**
	 * An address was deleted: every address screen reloads.
	 */
	static class SelectDeleteCallback extends AddressCallbacks.DeleteCallback {
		SelectDeleteCallback(AddressSelectActivity activity) {
			super(activity);
		}
	}
}
