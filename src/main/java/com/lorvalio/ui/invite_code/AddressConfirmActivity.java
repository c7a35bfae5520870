/*
 * Confirms where a prize is sent, either for a gift exchange (a gift_id extra) or for a talent
 * detection (a talent_detection_id extra). On creation the account's saved addresses are fetched.
 * If any exist, the list is shown and one is preselected; otherwise the typed form is shown
 * instead. userAddressId ties the two together: when set, confirming sends only that id, and when
 * empty the form is checked and sent in full. The region comes from the shared AddressManager
 * address, which onCreate seeds from the account, and a local broadcast reloads the list whenever
 * saved addresses change elsewhere.
 */
package com.lorvalio.ui.invite_code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.AddressBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.account.BeautifulTextview;
import com.lorvalio.ui.account.LocationProvinceActivity;
import com.lorvalio.ui.adapter.ConfirmAddressAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.presenthouse.GiftSwopCallback;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressConfirmActivity extends BaseActivity implements View.OnClickListener {

	ClearEditText receiverNameEdit;
	ClearEditText receiverPhoneEdit;
	TextView nameText;
	ClearEditText addressDetailsEdit;
	ImageView commodityImage;
	ListView existedAddrList;
	LinearLayout addressLayout;
	BeautifulTextview regionView;
	ConfirmAddressAdapter addrAdapter;
	Button confirmButton;
	TextView noticeText;
	TextView speaText;
	String picUrl;
	String giftId;
	String contacterName;
	String speaCost;
	String talentDetectionId;
	/**
	 * Listens for BROADCAST_RECEIVER_UPDATE_ADDR_DEFAULT, one of the actions
	 * AddressManager.broadcastAddressesChanged sends after an address is saved or made default;
	 * registered in onCreate and unregistered in onDestroy.
	 */
	AddressConfirmReceiver updateReceiver;
	/**
	 * Cleared and refilled in place by AddressListCallback; the same list object is passed to the
	 * adapter when it is first built.
	 */
	List<AddressBean> addressList = new ArrayList<AddressBean>();
	/**
	 * The saved address used on confirm; null or empty means the form fields are validated and
	 * sent instead. It is set by a row click or by AddressListCallback's preselection, and cleared
	 * when the list comes back empty.
	 */
	String userAddressId;
	/**
	 * The spea extra exists only on the gift path; when present, the cost line shows it next to
	 * the account's cached balance, and the notice and title change. The shared address's region
	 * is overwritten with the account's region each time this screen opens, and onResume then
	 * displays that name in the region view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_confirm);
		initViews(this);
		giftId = getIntent().getStringExtra("gift_id");
		picUrl = getIntent().getStringExtra("pic");
		contacterName = getIntent().getStringExtra("contacter");
		speaCost = getIntent().getStringExtra("spea");
		speaText = (TextView) findViewById(R.id.tv_spea);
		noticeText = (TextView) findViewById(R.id.tv_notice);
		if(!TextUtils.isEmpty(speaCost)){
			speaText.setVisibility(View.VISIBLE);
			String spea = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getSpea();
			speaText.setText("需花费棒棒糖："+speaCost+"，当前剩余："+spea);
			noticeText.setText("您还未填写过收货信息，完善收货信息才能收到兑换的礼物！");
			setTitleInfo("确认信息");
		}
		talentDetectionId = getIntent().getStringExtra("talent_detection_id");
		LorvalioApplication.getApplication().getAddressManager().getAddress().setPost_region_id(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getRegion_id());
		LorvalioApplication.getApplication().getAddressManager().getAddress().setPost_region_name(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getRegion_name());
		if(!TextUtils.isEmpty(picUrl))
			LorvalioApplication.getApplication().getImageLoder().displayImage(LorvalioApplication.getApplication().getImageUrl(picUrl),commodityImage);
		if(!TextUtils.isEmpty(contacterName))
			nameText.setText(contacterName);
		if(updateReceiver == null){
			updateReceiver = new AddressConfirmReceiver();
			LocalBroadcastManager.getInstance(this)
			.registerReceiver(updateReceiver, new IntentFilter(
					"BROADCAST_RECEIVER_UPDATE_ADDR_DEFAULT"));
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
	}
	/**
	 * Runs after onCreate and again whenever the screen comes back, such as after the region
	 * picker started in onClick, showing whatever region name the shared address now holds; an
	 * empty name leaves the view unchanged.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(!TextUtils.isEmpty(LorvalioApplication.getApplication().getAddressManager().getAddress().getPost_region_name())){
			regionView.showContent(LorvalioApplication.getApplication().getAddressManager().getAddress().getPost_region_name());
			LorvalioApplication.getApplication().getAddressManager().getAddress().setPost_region_id(LorvalioApplication.getApplication().getAddressManager().getAddress().getPost_region_id());
			LorvalioApplication.getApplication().getAddressManager().getAddress().setPost_region_name(LorvalioApplication.getApplication().getAddressManager().getAddress().getPost_region_name());
		}
	}
	/**
	 * The form starts hidden and the list visible; AddressListCallback swaps them when the fetch
	 * finds no saved address. The name field is capped at 5 characters and the details at 80,
	 * while the phone has no cap here and is checked for exactly 11 characters on submit.
	 */
	private void initViews(Context context) {
		commodityImage = (ImageView) findViewById(R.id.imageview_commodity);
		nameText = (TextView) findViewById(R.id.textview_name);
		receiverNameEdit = (ClearEditText) findViewById(R.id.edittext_receiver_name);
		receiverNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
		receiverPhoneEdit = (ClearEditText) findViewById(R.id.edittext_receiver_phone);
		addressDetailsEdit = (ClearEditText) findViewById(R.id.edittext_receiver_addr_details);
		addressDetailsEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
		addressLayout = (LinearLayout) findViewById(R.id.linearlayout_addr_receiver);
		addressLayout.setVisibility(View.GONE);
		existedAddrList = (ListView) findViewById(R.id.listview_existed_addrs);
		existedAddrList.setOnItemClickListener(new AddressItemClickListener(this));
		existedAddrList.setVisibility(View.VISIBLE);
		regionView = (BeautifulTextview) findViewById(R.id.beautifultextview_region);
		regionView.setOnClickListener(this);
		findViewById(R.id.left_btn).setOnClickListener(this);
		
		this.loadAddresses();
		
		confirmButton = (Button) findViewById(R.id.button_confirm);
		confirmButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_confirm:
			// Without a gift id the address is submitted for a talent detection
			if (TextUtils.isEmpty(giftId)) {
				submitTalentAddress();
			} else {
				submitExchange();
			}
			break;
		case R.id.beautifultextview_region:
			Intent intent=new Intent(this,LocationProvinceActivity.class);
			intent.putExtra("from_account_setting", 0);
			startActivity(intent);
			break;
			case R.id.left_btn:
				finish();
				break;
		}

	}
	/**
	 * Builds the exchange body in one of two shapes. With a saved address it is {gift_id,
	 * address:{user_address_id}}. Without one, each form field is checked in turn, and the first
	 * empty or bad field shows a toast and returns without sending a request. Otherwise {gift_id,
	 * address:{contacter, telephone, region_id, address}} is sent.
	 */
	private void submitExchange() {
		JSONObject json = new JSONObject();
		JSONObject jsRe = new JSONObject();
		if (TextUtils.isEmpty(userAddressId)) {
			// The trim makes whitespace-only input count as empty, and clearing the field shows
			// the user that it is empty.
			if (TextUtils.isEmpty(receiverNameEdit.getText().toString().trim())) {
				receiverNameEdit.setText("");
				showToast(getResources().getString(R.string.plz_input_name));
				return;
			}
			if (TextUtils.isEmpty(receiverPhoneEdit.getText().toString().trim())) {
				showToast(getResources().getString(R.string.plz_input_mobile));
				return;
			}
			// The trimmed phone must be exactly 11 characters, so a 10- or 12-character entry is
			// refused; the characters themselves are not checked.
			if(receiverPhoneEdit.getText().toString().trim().length()!=11){
				showToast(getResources().getString(R.string.eleven_number));
				return;
			}
			// The region is checked by what the region view shows, but the id sent below comes
			// from the shared AddressManager address.
			if(TextUtils.isEmpty(regionView.getText().toString().trim())){
				showToast(getResources().getString(R.string.plz_input_region_id));
				return;
			}
			if (TextUtils.isEmpty(addressDetailsEdit.getText().toString().trim())) {
				addressDetailsEdit.setText("");
				showToast(getResources().getString(R.string.plz_input_address));
				return;
			}
			try {
				json.put("contacter", receiverNameEdit.getText().toString().trim());
				json.put("telephone", receiverPhoneEdit.getText().toString().trim());
				json.put("region_id", LorvalioApplication.getApplication().getAddressManager().getAddress().getPost_region_id());
				json.put("address", addressDetailsEdit.getText().toString().trim());
				jsRe.put("gift_id", giftId);
				jsRe.put("address", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				json.put("user_address_id", userAddressId);
				jsRe.put("gift_id", giftId);
				jsRe.put("address", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// ApiRequests.exchangeGift sends the body, and AddressSubmitCallback, given the confirm
		// button, handles the reply.
		ApiRequests.exchangeGift(this, new AddressSubmitCallback(this), jsRe);
	}
	
	
	/**
	 * Stores a new callback in the inherited httpClient field and requests page "1" of the saved
	 * addresses. It is called from initViews and again by the receiver on each change broadcast,
	 * and every successful reply replaces the contents of addressList.
	 */
	public void loadAddresses(){
		httpClient = new AddressListCallback(this);
		JSONObject json = new JSONObject();
		try {
			json.put("current", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.fetchAddressList(this, httpClient, json);
	}
	
	/**
	 * Same checks and body shapes as submitExchange, but keyed by talent_detection_id instead of
	 * gift_id and sent through ApiRequests.submitTalentAddress.
	 */
	private void submitTalentAddress() {
		JSONObject json = new JSONObject();
		JSONObject jsRe = new JSONObject();
		if (TextUtils.isEmpty(userAddressId)) {
			if (TextUtils.isEmpty(receiverNameEdit.getText().toString().trim())) {
				receiverNameEdit.setText("");
				showToast(getResources().getString(R.string.plz_input_name));
				return;
			}
			if (TextUtils.isEmpty(receiverPhoneEdit.getText().toString().trim())) {
				showToast(getResources().getString(R.string.plz_input_mobile));
				return;
			}
			if(receiverPhoneEdit.getText().toString().trim().length()!=11){
				showToast(getResources().getString(R.string.eleven_number));
				return;
			}
			if(TextUtils.isEmpty(regionView.getText().toString().trim())){
				showToast(getResources().getString(R.string.plz_input_region_id));
				return;
			}
			if (TextUtils.isEmpty(addressDetailsEdit.getText().toString().trim())) {
				addressDetailsEdit.setText("");
				showToast(getResources().getString(R.string.plz_input_address));
				return;
			}
			try {
				json.put("contacter", receiverNameEdit.getText().toString().trim());
				json.put("telephone", receiverPhoneEdit.getText().toString().trim());
				json.put("region_id", LorvalioApplication.getApplication().getAddressManager().getAddress().getPost_region_id());
				json.put("address", addressDetailsEdit.getText().toString().trim());
				jsRe.put("talent_detection_id", talentDetectionId);
				jsRe.put("address", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				json.put("user_address_id", userAddressId);
				jsRe.put("talent_detection_id", talentDetectionId);
				jsRe.put("address", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ApiRequests.submitTalentAddress(this, new TalentSubmitCallback(this), jsRe);
	}
	
	class AddressConfirmReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads on a change broadcast; AddressListCallback keeps the current choice if that
			// address still exists.
			AddressConfirmActivity.this.loadAddresses();
		}
		
	}

	/**
	 * Choosing a saved address: the exchange will be sent with its user_address_id.
	 */
	static class AddressItemClickListener implements AdapterView.OnItemClickListener {
		private final AddressConfirmActivity activity;

		AddressItemClickListener(AddressConfirmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row id, not the position, indexes addressList, so the adapter's item ids must
			// equal list indices. The chosen id is also given to the adapter to mark the row.
			AddressBean address = activity.addressList.get((int) id);
			activity.userAddressId = address.getUser_address_id();
			activity.addrAdapter.setSelectedId(activity.userAddressId);
		}
	}

	/**
	 * The saved addresses (data {list}): with none, the form is shown instead of the list; with
	 * some, the default one (else the first) is chosen unless the user already chose one of them.
	 */
	static class AddressListCallback extends BaseHttpClient {
		private final AddressConfirmActivity activity;

		AddressListCallback(AddressConfirmActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			List<AddressBean> addresses = AddressCallbacks.parseList(responseString);
			// Refilled in place rather than replaced, because the adapter built below was given
			// this same list object.
			activity.addressList.clear();
			activity.addressList.addAll(addresses);
			// With no saved address, userAddressId is cleared so that confirming validates and
			// sends the form.
			if (activity.addressList.isEmpty()) {
				activity.userAddressId = null;
				activity.addressLayout.setVisibility(View.VISIBLE);
				activity.existedAddrList.setVisibility(View.GONE);
				return;
			}
			activity.addressLayout.setVisibility(View.GONE);
			activity.existedAddrList.setVisibility(View.VISIBLE);
			AddressBean chosen = null;
			for (AddressBean address : activity.addressList) {
				if (address.getUser_address_id().equals(activity.userAddressId)) {
					chosen = address;
					break;
				}
				// The chosen == null check keeps the first default when several are marked
				// default.
				if (chosen == null && address.isDefault()) {
					chosen = address;
				}
			}
			if (chosen == null) {
				chosen = activity.addressList.get(0);
			}
			activity.userAddressId = chosen.getUser_address_id();
			// The adapter is built only on the first non-empty reply; later replies reuse it and
			// only update the selected id.
			if (activity.addrAdapter == null) {
				activity.addrAdapter = new ConfirmAddressAdapter(activity, activity.addressList);
				activity.existedAddrList.setAdapter(activity.addrAdapter);
			}
			activity.addrAdapter.setSelectedId(activity.userAddressId);
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			activity.showToast(responseString);
			// Without the list the address can still be typed in.
			if (activity.addressList.isEmpty()) {
				activity.addressLayout.setVisibility(View.VISIBLE);
				activity.existedAddrList.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The exchange: on success the cached balance takes the server's new count (data {spea}) and
	 * the screen closes; a refusal (e.g. too few lollipops) shows the server's message.
	 */
	static class AddressSubmitCallback extends GiftSwopCallback {
		AddressSubmitCallback(AddressConfirmActivity activity) {
			super(activity, activity.confirmButton);
		}
	}

	/**
	 * The talent detection's address: on success the invite-code page reloads its talents and
	 * this screen closes.
	 */
	static class TalentSubmitCallback extends BaseHttpClient {
		private final AddressConfirmActivity activity;

		TalentSubmitCallback(AddressConfirmActivity activity) {
			this.activity = activity;
		}

		/**
		 * The confirm button stays disabled from the start of the request until onFinish
		 * re-enables it, so taps during the request cannot send the address again.
		 */
		@Override
		protected void onStart() {
			activity.confirmButton.setEnabled(false);
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			activity.showToast(activity.getString(R.string.talent_address_saved));
			LocalBroadcastManager.getInstance(activity).sendBroadcast(
					new Intent("BROADCAST_RECEIVER_UPDATE_GENE_LIST"));
			activity.finish();
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			activity.showToast(responseString);
		}

		@Override
		protected void onFinish() {
			activity.confirmButton.setEnabled(true);
		}
	}
}
