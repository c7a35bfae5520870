/*
 * A form for creating a new address or editing one passed in through extras, saved with
 * ApiRequests.modifyAddress. onCreate reads the extras before initViews because initViews fills
 * the fields from them. It also clears the shared AddressManager region, so only a region picked
 * on this screen counts. onResume shows a picked region name; on submit the picked id is used,
 * otherwise the edited address's region_id extra. ModifySubmitCallback disables the done button
 * during the request and closes the form after broadcasting.
 */
package com.lorvalio.ui.invite_code;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.account.BeautifulTextview;
import com.lorvalio.ui.account.LocationProvinceActivity;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressModifyActivity extends BaseActivity implements View.OnClickListener {
	ClearEditText nameEdit;
	ClearEditText phoneEdit;
	ClearEditText addressEdit;
	BeautifulTextview regionView;
	TextView confirmText;
	String contacterName;
	String telephone;
	String address;
	/**
	 * Set only when editing; sent with the save only when non-empty.
	 */
	String userAddressId;
	String region;
	String regionId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr_modity);
		contacterName = getIntent().getStringExtra("contacter");
		telephone = getIntent().getStringExtra("telephone");
		address = getIntent().getStringExtra("address");
		userAddressId = getIntent().getStringExtra("user_address_id");
		region = getIntent().getStringExtra("region");
		regionId = getIntent().getStringExtra("region_id");
		// Clearing both values stops a region left on the shared address by another screen, such
		// as the account region AddressConfirmActivity seeds, from being reused here.
		LorvalioApplication.getApplication().getAddressManager().getAddress().setPost_region_id("");
		LorvalioApplication.getApplication().getAddressManager().getAddress().setPost_region_name("");
		//判断是编辑还是新建
		if (TextUtils.isEmpty(this.contacterName) && TextUtils.isEmpty(telephone) && TextUtils.isEmpty(address)) {
			// All three extras empty, as when the screen is opened from an add button, means a new
			// address; any one of them set means an edit.
			setTitleInfo(getResources().getString(R.string.add_new_addr));
		} else {
			setTitleInfo(getString(R.string.modify_addr));
		}
		initViews(this);
		
		
	}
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
	 * The phone is capped at 11 characters, so together with the exact-length check in submit it
	 * must be filled to the cap. The name is capped at 5 and the details at 80. The region view
	 * starts with the region extra, which is absent for a new address.
	 */
	private void initViews(Context context) {
		findViewById(R.id.left_btn).setOnClickListener(this);
		nameEdit = (ClearEditText) findViewById(R.id.edittext_receiver_name);
		nameEdit.setText(contacterName);
		nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
		phoneEdit = (ClearEditText) findViewById(R.id.edittext_receiver_phone);
		phoneEdit.setText(telephone);
		phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		regionView = (BeautifulTextview) findViewById(R.id.beautifultextview_region);
		regionView.setOnClickListener(this);
		regionView.showContent(region);
		addressEdit = (ClearEditText) findViewById(R.id.edittext_receiver_addr_details);
		addressEdit.setText(address);
		addressEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
		confirmText = (TextView) findViewById(R.id.right_btn);
		confirmText.setVisibility(View.VISIBLE);
		confirmText.setText("完成");
		confirmText.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.right_btn://确认
			submit();
			break;
		case R.id.beautifultextview_region://选择地区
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
	 * Checks the name, phone presence, phone length, region and details in that order, stopping at
	 * the first failure with one toast; only when all pass is the body built and sent.
	 */
	private void submit() {
		//点击确认地址时提交请求
		JSONObject json = new JSONObject();
		if (TextUtils.isEmpty(nameEdit.getText().toString())) {
			showToast(getResources().getString(R.string.plz_input_name));
		} else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
			showToast(getResources().getString(R.string.plz_input_mobile));
		} else if (phoneEdit.getText().toString().trim().length()!=11) {
			showToast(getResources().getString(R.string.eleven_number));
		} else if (TextUtils.isEmpty(regionView.getText().toString())) {
			showToast(getResources().getString(R.string.plz_input_region_id));
		} else if (TextUtils.isEmpty(addressEdit.getText().toString())) {
			showToast(getResources().getString(R.string.plz_input_address));
		} else {
			try {
				json.put("contacter", nameEdit.getText().toString().trim());
				json.put("telephone", phoneEdit.getText().toString().trim());
				// A region picked on this screen wins; otherwise an edit keeps its original
				// region_id extra. For a new address regionId is null, so the id can only come
				// from the shared address.
				if (!TextUtils.isEmpty(LorvalioApplication.getApplication().getAddressManager().getAddress().getPost_region_id())) {
					json.put("region_id", LorvalioApplication.getApplication().getAddressManager().getAddress().getPost_region_id());
				} else {
					json.put("region_id", regionId);
				}
				json.put("address", addressEdit.getText().toString().trim());
				// user_address_id goes into the body only for an edit, which is all that separates
				// an update from a new address here.
				if (!TextUtils.isEmpty(userAddressId)) {
					json.put("user_address_id", userAddressId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ModifySubmitCallback callback = new ModifySubmitCallback(this);
			ApiRequests.modifyAddress(this, callback, json);
		}
	}

	/**
	 * The address was saved: every address screen reloads and the form closes.
	 */
	static class ModifySubmitCallback extends BaseHttpClient {
		private final AddressModifyActivity activity;

		ModifySubmitCallback(AddressModifyActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onStart() {
			activity.confirmText.setEnabled(false);
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			activity.showToast(activity.getString(R.string.addr_saved));
			AddressManager.broadcastAddressesChanged(activity);
			activity.finish();
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			activity.showToast(responseString);
		}

		@Override
		protected void onFinish() {
			activity.confirmText.setEnabled(true);
		}
	}
}
