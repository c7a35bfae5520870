/*
 * Shows the signed-in user's invite code page. When the network is up, onCreate requests the page
 * data for the account, and GeniusListCallback parses the reply and writes it straight into this
 * activity's fields, views, invited-user list and grid list. A local broadcast runs the same
 * request again, so another screen can refresh the page while it is open. Sharing starts from the
 * right button once a reply has set inviteCode. The share dialog then sends the chosen channel
 * either to the share library or to an SMS intent.
 */
package com.lorvalio.ui.invite_code;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.GeniusBean;
import com.lorvalio.bean.InviteCodeBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.GeniusListAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.EssayHightlightEntry;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.NetworkUtils;
import com.lorvalio.ui.widget.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteCodeActivity extends BaseActivity implements
		View.OnClickListener {

	ImageView leftButton;
	TextView rightButton;

	TextView bonusPromptView;
	TextView ownCodeView;
	TextView invitedSuccessView;
	TextView inviteMoreView;
	GridView geniusGrid;
	/**
	 * Created on the first successful reply and reused after that. Later replies only notify it,
	 * because geniusList is the same list instance it was given.
	 */
	GeniusListAdapter geniusAdapter;

	InvitedUsersDialog invitedUsersDialog;
	GeniusDialog geniusDialog;

	/**
	 * Null until a reply sets it. While it is empty the share button does nothing.
	 */
	String inviteCode;
	/**
	 * These three come from resources in initViews. invitedPersonsText and inviteMoreText are used
	 * as String.format patterns, each taking one string argument.
	 */
	String bonusPrompt;
	String invitedPersonsText;
	String inviteMoreText;

	Context context;
	/**
	 * Both lists are filled in place by the callback with clear then addAll, and are never
	 * reassigned. This matters because the adapter and the dialogs are handed these same
	 * instances.
	 */
	List<GeniusBean> geniusList = new ArrayList<GeniusBean>();
	List<InviteCodeBean.SimpleUserBean> invitedUsers = new ArrayList<InviteCodeBean.SimpleUserBean>();

	UpdateReceiver updateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_code);
		initViews(this);

		// Registered with the local broadcast manager, so only in-process broadcasts with this
		// exact action reach it. onDestroy unregisters this same instance.
		if(updateReceiver==null){
			updateReceiver = new UpdateReceiver();
			LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("BROADCAST_RECEIVER_UPDATE_GENE_LIST"));
		}

		// if network is working
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Without network, the include view replaces the scroll view and no request is sent.
			// After that, the only load is one started by the update broadcast.
			findViewById(R.id.include).setVisibility(View.GONE);
			findViewById(R.id.bmbscrollview).setVisibility(View.VISIBLE);
			loadGeniusList();

		} else {
			findViewById(R.id.include).setVisibility(View.VISIBLE);
			findViewById(R.id.bmbscrollview).setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Otherwise the broadcast manager would keep
		// holding the receiver, and through it the activity, after destruction.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
	}

	/**
	 * Must run before any request, because the callback writes directly into the views and format
	 * strings bound here.
	 */
	private void initViews(Context context) {
		this.context = context;

		leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(this);
		bonusPromptView = (TextView) findViewById(R.id.textview_bonus_prompt);
		bonusPrompt = getResources().getString(R.string.register_bonus);
		rightButton = (TextView) findViewById(R.id.right_btn);
		rightButton.setOnClickListener(this);

		ownCodeView = (TextView) findViewById(R.id.textview_own_code);

		invitedSuccessView = (TextView) findViewById(R.id.textview_invited_successfully);
		invitedPersonsText = getResources().getString(R.string.invited_persons);

		invitedSuccessView.setOnClickListener(this);

		inviteMoreView = (TextView) findViewById(R.id.textview_invite_more);
		inviteMoreText = getResources().getString(R.string.invite_more);

		geniusGrid = (GridView) findViewById(R.id.gridview_genius);
		geniusGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog gets the whole list and the tapped position, so it sees the list as
				// the latest reply left it.
				geniusDialog = new GeniusDialog(InviteCodeActivity.this,
						geniusList, position);
				geniusDialog.show();
			}
		});
	}

	/**
	 * Builds the request body from the signed-in account's id. If put throws, the key is only
	 * missing and the request is still sent. The reply arrives in GeniusListCallback.
	 */
	private void loadGeniusList() {
		GeniusListCallback callback = new GeniusListCallback(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity()
					.getUser_account_id());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ApiRequests.requestGeniusList(this, callback, obj);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Sharing is only possible after a reply has set inviteCode. Before that, tapping does
			// nothing. Example: with code AB12 the title is the use_invite_code text, a space,
			// then AB12.
			if(!TextUtils.isEmpty(inviteCode)){
				EssayHightlightEntry essay = new EssayHightlightEntry();
				essay.setTitle(getResources().getString(R.string.use_invite_code) + " "+inviteCode);
				essay.setShare_url("http://ad.honeyapp.example/");

				essay.setImage(LorvalioApplication.getApplication().getImageUrl(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getPortrait()));
				// Every tap builds a new share dialog, and shareDialog keeps the latest one.
				shareDialog = createShareDialog(SHARE_DIALOG_ID, essay);
				shareDialog.show();
			}
			break;
		case R.id.textview_invited_successfully:
			invitedUsersDialog = new InvitedUsersDialog(this, invitedUsers);
			invitedUsersDialog.show();
			break;

		default:
			break;
		}
	}

	private static final int SHARE_DIALOG_ID = 10001;
	Dialog shareDialog;
	private ShareAction shareAction;

	/**
	 * Returns null for any id other than SHARE_DIALOG_ID, so callers must pass that id before
	 * calling show on the result.
	 */
	protected Dialog createShareDialog(int id,final EssayHightlightEntry essay) {
		CustomDialog dialog = null;
		switch (id) {
		case SHARE_DIALOG_ID:

			dialog = new CustomDialog(context,
					R.style.default_custom_dialog,
					new CustomDialog.ShareCallBack() {
						@Override
						public void share(final int shareButtonId) {
							// The dialog passes the drawable id of the tapped icon. The essay is
							// captured from the createShareDialog call.
							shareByChannel(shareButtonId, essay);
						}
					});
			dialog.setShareMode(true);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	private void shareByChannel(int shareButtonId, final EssayHightlightEntry essay) {

		// Switches on drawable resource ids, so the dialog's icons must use exactly these
		// drawables; any other id does nothing. The SMS and link icons build the same text and
		// both open the SMS composer.
		switch (shareButtonId) {
			case R.drawable.icon_share_wx:
				shareToPlatform(SHARE_MEDIA.WEIXIN,essay);
				break;
			case R.drawable.ic_share_sms:
				// The text is share_content, the title, download_link, a comma, then share_url,
				// with spaces between them.
				shareBySms(getResources().getString(R.string.share_content)+" "+essay.getTitle()+" "+getResources().getString(R.string.download_link)+", "+getResources().getString(R.string.share_url));
				break;
			case R.drawable.icon_share_link:
				shareBySms(getResources().getString(R.string.share_content)+" "+essay.getTitle()+" "+getResources().getString(R.string.download_link)+", "+getResources().getString(R.string.share_url));
				break;
			case R.drawable.icon_share_moments:
				shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE,essay);
				break;
			case R.drawable.icon_share_qq:
				shareToPlatform(SHARE_MEDIA.QQ,essay);
				break;
			case R.drawable.icon_share_qq_room:
				shareToPlatform(SHARE_MEDIA.QZONE,essay);
				break;
			case R.drawable.icon_share_wb:
				shareToPlatform(SHARE_MEDIA.SINA,essay);
				break;
		}
	}

	private void shareToPlatform(final SHARE_MEDIA platform, final EssayHightlightEntry essay) {

		// The thumbnail is decoded from a bundled drawable on each share, so the portrait image
		// set on the essay is not used on this path.
		Bitmap thumb = BitmapFactory.decodeResource(
				getResources(), R.drawable.icon512_2);
		UMImage image = new UMImage(context, thumb);

		// Each share builds a new ShareAction. Outcomes come back through shareListener, and
		// results delivered as an activity result are forwarded in onActivityResult.
		shareAction = new ShareAction(InviteCodeActivity.this);
		shareAction
				.setPlatform(platform)
				.setCallback(shareListener)
				.withTitle(getResources().getString(R.string.share_title)+inviteCode)
				.withText(getTitle()+" "+getResources().getString(R.string.share_content))
				.withTargetUrl(getResources().getString(R.string.share_url))
				.withMedia(image)
				.share();


	}

	/**
	 * onStart shows nothing, and every other outcome shows one toast. Every error, whatever its
	 * cause, shows the install-app prompt.
	 */
	UMShareListener shareListener = new UMShareListener() {
		/**
		 * @descrption 分享开始的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		/**
		 * @descrption 分享成功的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {
			showToast(R.string.share_success);
		}

		/**
		 * @descrption 分享失败的回调
		 * @param platform 平台类型
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showToast(R.string.install_app_prompt);
		}

		/**
		 * @descrption 分享取消的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			showToast(R.string.operation_canceled);
		}
	};

	/**
	 * Opens the messaging composer with the text prefilled in sms_body and no recipient.
	 * startActivity throws ActivityNotFoundException when no app accepts this type.
	 */
	private void shareBySms(String shareContent) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", shareContent);
		intent.setType("vnd.android-dir/mms-sms");
		startActivity(intent);
	}

	/**
	 * Trims the text, puts it on the clipboard, then dismisses shareDialog, so shareDialog must
	 * already hold a dialog.
	 */
	private void copyToClipboard(String copyText){
		ClipboardManager cm = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
		// 将文本内容放到系统剪贴板里。
		cm.setPrimaryClip(ClipData.newPlainText("text", copyText.trim()));
		showToast(R.string.essay_copied);

		shareDialog.dismiss();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the share library so it can deliver the outcome to shareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	class UpdateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads on every broadcast with this action, without checking the network or reading
			// the intent.
			loadGeniusList();
		}

	}

	/**
	 * The invite-code page (data: an InviteCodeBean): own code, the invited users, the progress
	 * lines and the talent grid.
	 */
	static class GeniusListCallback extends BaseHttpClient {
		private final InviteCodeActivity activity;

		GeniusListCallback(InviteCodeActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			// bean stays null when the body is not JSON, has no data object, or data does not fit
			// InviteCodeBean. In each of these cases the page is left as it was and nothing is
			// shown.
			InviteCodeBean bean = null;
			try {
				JSONObject data = new JSONObject(responseString).optJSONObject("data");
				if (data != null) {
					bean = new Gson().fromJson(data.toString(), InviteCodeBean.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (bean == null) {
				return;
			}
			activity.inviteCode = bean.getOwn_code();
			activity.ownCodeView.setText(bean.getOwn_code());
			// Uses the register_bonus string when stimulate or its spea text is missing or empty.
			if (bean.getStimulate() != null && !TextUtils.isEmpty(bean.getStimulate().getSpea())) {
				activity.bonusPromptView.setText(bean.getStimulate().getSpea());
			} else {
				activity.bonusPromptView.setText(activity.bonusPrompt);
			}
			// Clearing before adding makes a reload replace the list instead of appending to it.
			activity.invitedUsers.clear();
			if (bean.getAccepts() != null) {
				activity.invitedUsers.addAll(bean.getAccepts());
			}
			InviteCodeBean.EpilogBean epilog = bean.getEpilog();
			// The server's counts win when present. Example: with no epilog and three accepted
			// users, inviteCount is 3 and deficCount is 0.
			String inviteCount = epilog == null || epilog.getInvite_count() == null
					? String.valueOf(activity.invitedUsers.size()) : epilog.getInvite_count();
			String deficCount = epilog == null || epilog.getDefic_count() == null ? "0" : epilog.getDefic_count();
			// Both counts are Strings, so the resource patterns must take a string argument such
			// as %s; a %d would throw.
			activity.invitedSuccessView.setText(String.format(activity.invitedPersonsText, inviteCount));
			activity.inviteMoreView.setText(String.format(activity.inviteMoreText, deficCount));
			activity.geniusList.clear();
			if (bean.getDetections() != null) {
				activity.geniusList.addAll(bean.getDetections());
			}
			if (activity.geniusAdapter == null) {
				activity.geniusAdapter = new GeniusListAdapter(activity, activity.geniusList);
				activity.geniusGrid.setAdapter(activity.geniusAdapter);
			} else {
				activity.geniusAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			// Shows the raw response text as a toast and leaves the page unchanged.
			activity.showToast(responseString);
		}
	}
}
