/*
 * Collects an application to manage a courtyard. The courtyard's details arrive as intent extras
 * and are sent back unchanged with the applicant's name, mobile number and QQ number, each entered
 * through a dialog. Submitting validates the fields in order, shows a toast for the first problem,
 * and requires the agreement box to be ticked. On success, the result carries a courtyard id back
 * to the caller. Each resume sends the user to log in if the login has expired.
 */
package com.lorvalio.ui.community;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.widgets.BeautifulIconItemView;
import com.lorvalio.ui.dialog.EditDialog;
import com.lorvalio.ui.utils.LoginUtils;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.WebViewActivity;
import com.gc.materialdesign.views.CheckBox;

import org.json.JSONException;
import org.json.JSONObject;

public class AdministratorApplyActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_administrator_apply);
		setTitleInfo(R.string.title_administrator_apply);
		if (getIntent() != null)
		{
			// Extras that are absent stay null and are later put into the JSON body as they are.
			courtyardId = getIntent().getStringExtra("courtyard_id");
			courtyardUid = getIntent().getStringExtra("courtyard_uid");
			courtyardName = getIntent().getStringExtra("courtyard_name");
			latitude = getIntent().getStringExtra("lat");
			longitude = getIntent().getStringExtra("lng");
			address = getIntent().getStringExtra("address");
		}
		initViews(this);
	}

	private void initViews(Context ctx) {
		findViewById(R.id.left_btn).setOnClickListener(this);

		submitButton = (TextView) findViewById(R.id.right_btn);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText(R.string.submit);
		submitButton.setOnClickListener(this);

		descText = (TextView) findViewById(R.id.textview_desc);
		// The courtyard_name extra must be present, because its length sets where the red
		// highlight ends.
		String desc = String.format(getResources().getString(R.string.apply_desc), courtyardName);
		SpannableStringBuilder builder = new SpannableStringBuilder(desc);
		// The span covers the first place the name appears in the formatted text, with opaque red
		// (alpha FF) applied to it.
		int start = desc.indexOf(courtyardName);
		int end = start + courtyardName.length();
		ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF0000);
		builder.setSpan(redSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		descText.setText(builder);

		nameItem = (BeautifulIconItemView) findViewById(R.id.beautifuliconitemview_name);
		nameItem.setOnClickListener(this);

		mobileItem = (BeautifulIconItemView) findViewById(R.id.beautifuliconitemview_mobile);
		mobileItem.setOnClickListener(this);

		qqItem = (BeautifulIconItemView) findViewById(R.id.beautifuliconitemview_qq);
		qqItem.setOnClickListener(this);
		agreeCheckBox = (CheckBox) findViewById(R.id.reg_agree_tip);

		agreeInfoText = (TextView) findViewById(R.id.reg_agree_info);
		agreeInfoText.setOnClickListener(this);
		personalText = (TextView) findViewById(R.id.reg_personal);
		personalText.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This check runs on every resume, including after returning from the protocol page or
		// from login itself.
		if (LoginUtils.isLoginExpired(this)) {
			LoginUtils.toLogin(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbutton_back:
			finish();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			publish();
			break;
		case R.id.beautifuliconitemview_name:
			editDialog = new EditDialog(this);
			editDialog.setTitle(getResources().getString(R.string.real_name));
			editDialog.setHint(getResources().getString(R.string.enter_real_name));
			editDialog.setLetterMaxCount(10);
			// The current value is prefilled only when there is one, so the hint shows for an
			// empty field.
			if (!TextUtils.isEmpty(nameItem.getContent())) {
				editDialog.setContent(nameItem.getContent());
			}
			editDialog.setOnEditCallback(new NameCallback(this));
			editDialog.show();
			break;
		case R.id.beautifuliconitemview_mobile:
			editDialog = new EditDialog(this);
			editDialog.setTitle(getResources().getString(R.string.seize_mobile_num));
			if (!TextUtils.isEmpty(mobileItem.getContent())) {
				editDialog.setContent(mobileItem.getContent());
			}
			// The dialog limits input to 11 digits with a number keyboard, and publish separately
			// requires exactly 11.
			editDialog.setLetterMaxCount(11);
			editDialog.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
			editDialog.setHint(getResources().getString(R.string.enter_phone));
			editDialog.setOnEditCallback(new MobileCallback(this));
			editDialog.show();
			break;
		case R.id.beautifuliconitemview_qq:
			editDialog = new EditDialog(this);
			editDialog.setTitle(getResources().getString(R.string.QQ));
			if (!TextUtils.isEmpty(qqItem.getContent())) {
				editDialog.setContent(qqItem.getContent());
			}
			editDialog.setHint(getResources().getString(R.string.enter_qq));
			editDialog.setInputType(EditorInfo.TYPE_CLASS_NUMBER);

			editDialog.setOnEditCallback(new QqCallback(this));
			// The limit is set before show, so its place after the callback makes no difference.
			editDialog.setLetterMaxCount(13);
			editDialog.show();
			break;
		case R.id.reg_agree_info:
			Intent intentProtocol = new Intent(this, WebViewActivity.class);
			// Opens the management protocol in the web view screen, with the user protocol string
			// as its title.
			intentProtocol.putExtra("extral_title", getResources().getString(R.string.user_protocol));
			intentProtocol.putExtra("extral_web_url", "http://www.app.example/m/protocol/yardmanage");
			startActivity(intentProtocol);
			break;
		}
	}

	EditDialog editDialog;
	TextView submitButton;
	private TextView descText;
	BeautifulIconItemView nameItem;
	BeautifulIconItemView mobileItem;
	BeautifulIconItemView qqItem;
	private CheckBox agreeCheckBox;
	private TextView agreeInfoText;
	private TextView personalText;

	private String courtyardId;
	private String courtyardUid;
	private String courtyardName;
	private String latitude;
	private String longitude;
	private String address;

	private void publish() {
		// The checks run in order and stop at the first failure; for example, a 10-digit mobile
		// entry passes the empty check and stops at invalid_mobile.
		if (TextUtils.isEmpty(nameItem.getContent().trim())) {
			showToast(getResources().getString(R.string.no_name));
		} else if (TextUtils.isEmpty(mobileItem.getContent().trim())) {
			showToast(getResources().getString(R.string.no_mobile));
		} else if (mobileItem.getContent().trim().length() != 11) {
			showToast(getResources().getString(R.string.invalid_mobile));
		} else if (TextUtils.isEmpty(qqItem.getContent().trim())) {
			showToast(getResources().getString(R.string.no_qq));
		} else if (!agreeCheckBox.isCheck()) {
			showToast(getResources().getString(R.string.agree_agreement_first));
		} else {
			ApplySubmitCallback applyCallback = new ApplySubmitCallback(this);
			JSONObject object = new JSONObject();
			try {
				object.put("courtyard_id", courtyardId);
				object.put("courtyard_uid", courtyardUid);
				// "name" carries the courtyard's name, while the applicant's own name goes in
				// "user_name".
				object.put("name", courtyardName);
				object.put("latitude", latitude);
				object.put("longitude", longitude);
				object.put("address", address);
				// These values were already trimmed by the dialog callbacks.
				object.put("user_name", nameItem.getContent());
				object.put("phone", mobileItem.getContent());
				object.put("qq", qqItem.getContent());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequests.applyAdministrator(this, applyCallback, object);
		}
	}

	/** The applicant's real name entered. */
	static class NameCallback implements EditDialog.OnEditCallback {
		private final AdministratorApplyActivity activity;

		NameCallback(AdministratorApplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(Dialog dialog, String name) {
			// Trimming here means whitespace-only input is stored as "", which publish rejects
			// with no_name.
			activity.nameItem.setContent(name.trim());
		}

		@Override
		public void onCancel(Dialog dialog) {
		}
	}

	/** The applicant's mobile number entered. */
	static class MobileCallback implements EditDialog.OnEditCallback {
		private final AdministratorApplyActivity activity;

		MobileCallback(AdministratorApplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(Dialog dialog, String name) {
			// The number is stored trimmed, so the 11-digit length check in publish counts no
			// spaces.
			activity.mobileItem.setContent(name.trim());
		}

		@Override
		public void onCancel(Dialog dialog) {
		}
	}

	/** The applicant's QQ number entered. */
	static class QqCallback implements EditDialog.OnEditCallback {
		private final AdministratorApplyActivity activity;

		QqCallback(AdministratorApplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(Dialog dialog, String name) {
			activity.qqItem.setContent(name.trim());
		}

		@Override
		public void onCancel(Dialog dialog) {
		}
	}

	/**
	 * The application is in: the server's message is shown and the screen closes, giving the
	 * courtyard's id back (a place without a courtyard got one).
	 */
	static class ApplySubmitCallback extends CmntCallbacks.ReportCallback {
		private final AdministratorApplyActivity activity;

		ApplySubmitCallback(AdministratorApplyActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		void done(String responseString) {
			// An empty or missing courtyard_id in the response falls back to the id this screen
			// was opened with; otherwise the server's id is returned, such as one newly given to a
			// place that had none.
			String courtyardId = CmntJson.data(responseString).getString("courtyard_id");
			activity.setResult(RESULT_OK, new Intent().putExtra("courtyard_id",
					TextUtils.isEmpty(courtyardId) ? activity.courtyardId : courtyardId));
			activity.finish();
		}
	}
}
