/*
 * Shows one courtyard: a header with name, cover, notice and up to ten member portraits above a
 * pull-to-refresh list of its posts, plus buttons to join, manage, publish or contact the
 * courtyard's account. onCreate reads the courtyard from the intent extras. With an id it requests
 * the detail; otherwise it binds an empty header at once. The detail callback stores entry and
 * members and calls bindEntry, which derives joinState and, unless it is 0, loads the first page
 * of posts. Both click handlers and isJoined branch on joinState, paging follows lastEntryId until
 * the data store is full, and a local broadcast or a successful join reloads the detail.
 */
package com.lorvalio.ui.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.PostBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.BloggerPostAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.base.VillageEntry;
import com.lorvalio.ui.model.CommunityDataStore;
import com.lorvalio.ui.model.CourtyardDetailEntry;
import com.lorvalio.ui.model.MemberBean;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.BmbListView;
import com.lorvalio.ui.widget.ConfirmDialog;
import com.lorvalio.ui.widget.PublicNoticeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 院子详情
 * 
 */
public class CourtyardDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Adapter over the data store's entry list. The post callbacks change that list through the
	 * store and then notify this adapter.
	 */
	BloggerPostAdapter listAdapter;
	CommunityDataStore dataStore = new CommunityDataStore();

	/**
	 * Courtyard entry from the last successful detail response. It is null until one arrives, or
	 * when the response carries none; onClick and openChat read its type and user fields.
	 */
	VillageEntry entry;

	/**
	 * Request code for the administrator application screen; onActivityResult only acts on results
	 * carrying it.
	 */
	private final int requestCode = 9527;

	private LinearLayout headerLayout;
	private TextView nameView;
	private ImageView portraitView;
	private Button submitButton, optionButton;
	PublicNoticeView noticeView;
	private TextView shareView, discussView, meetView;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * Filled from the launching intent. courtyardName and courtyardUid are taken from the detail
	 * only while still empty, and courtyardId can be replaced by onNewIntent, a join answer or the
	 * administrator result.
	 */
	String courtyardId, courtyardUid, courtyardName, address;
	/**
	 * Courtyard coordinates from the intent, sent with join, manage and administrator requests;
	 * the detail request and the publish screens use the device location instead.
	 */
	double latitude, longitude;
	LinearLayout emptyLayout;
	View headerView;
	private boolean isSystem;
	/**
	 * Paging cursor: entry id of the last post received. Both post callbacks set it and loadMore
	 * sends it.
	 */
	String lastEntryId;

	/**
	 * Set by bindEntry: 0 not joined or no data, 1 under review, 2 the courtyard's account is the
	 * user's own, 3 joined with an account to chat to, 4 may join, 5 joined where the courtyard's
	 * account id is "0". A status or join value that no case matches leaves the previous value in
	 * place.
	 */
	int joinState;
	boolean isManager;
	/**
	 * Member list from the detail response, drawn by fillMemberPortraits.
	 */
	ArrayList<MemberBean> members;
	/**
	 * Header ImageView ids in display order; the array's length of ten caps how many member
	 * portraits are shown.
	 */
	private int[] portraitIds = new int[] { R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_5, R.id.iv_6,
			R.id.iv_7, R.id.iv_8, R.id.iv_9, R.id.iv_10 };
	private CourtyardRefreshReceiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courtyard_detail);
		findViewById(R.id.left_btn).setOnClickListener(this);

		if (getIntent() != null) {
			courtyardId = getIntent().getStringExtra("courtyard_id");
			courtyardUid = getIntent().getStringExtra("courtyard_uid");
			courtyardName = getIntent().getStringExtra("courtyard_name");
			address = getIntent().getStringExtra("address");
			// Missing extras fall back to false and 0.0.
			isSystem = getIntent().getBooleanExtra("system", false);
			latitude = getIntent().getDoubleExtra("lat", 0.0);
			longitude = getIntent().getDoubleExtra("lng", 0.0);
			isManager = getIntent().getBooleanExtra("isManager", false);
		}
		// System courtyards are titled with their own name; the others get the generic courtyard
		// title.
		if (isSystem) {
			setTitleInfo(courtyardName);
		} else {
			setTitleInfo(R.string.title_courtyard);
		}
		imageLoader = LorvalioApplication.getApplication().getImageLoder();
		displayOptions = LorvalioApplication.getApplication().normalOptions(R.drawable.head_default_small);

		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		bmbListView = (BmbListView) findViewById(R.id.mylist);
		// The adapter wraps the store's own list, so the store's page methods change what it
		// shows.
		listAdapter = new BloggerPostAdapter(this, dataStore.getEntries(), 10002, isSystem);
		bmbListView.setAdapter(listAdapter);
		bmbListView.setOnItemClickListener(itemClickListener);
		bmbListView.setOnLastItemVisibleListener(this);
		bmbListView.setOnRefreshListener(this);
		// Only pull-down refresh is enabled; further pages come through the last-item listener.
		bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		bmbListView.setShowIndicator(false);
		footerLoadingView = bmbListView.getFooterLoadingView();

		// Inflated without a parent, so the AbsListView layout params a list header needs are set
		// by hand below.
		headerView = LayoutInflater.from(this).inflate(R.layout.activity_courtyard_detail_top, null);
		headerLayout = (LinearLayout) headerView.findViewById(R.id.ll_header);
		headerLayout.setOnClickListener(this);
		emptyLayout = (LinearLayout) headerView.findViewById(R.id.ll_empty);
		optionButton = (Button) headerView.findViewById(R.id.btn_option);
		optionButton.setOnClickListener(this);
		portraitView = (ImageView) headerView.findViewById(R.id.iv_portrait);
		nameView = (TextView) headerView.findViewById(R.id.tv_name);

		shareView = (TextView) headerView.findViewById(R.id.tv_share);
		shareView.setOnClickListener(this);
		discussView = (TextView) headerView.findViewById(R.id.tv_discuss);
		discussView.setOnClickListener(this);
		meetView = (TextView) headerView.findViewById(R.id.tv_meet);
		meetView.setOnClickListener(this);
		noticeView = (PublicNoticeView) headerView.findViewById(R.id.publicNoticeView);

		AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(params);
		((ListView) bmbListView.getRefreshableView()).addHeaderView(headerView);

		// With an id the header waits for the detail response. Without one it binds the not-joined
		// state, which shows the empty block and loads no posts.
		if (!TextUtils.isEmpty(courtyardId)) {
			loadCourtyardDetail();
		} else {
			bindEntry(null);
		}

		// Local broadcasts on this action trigger reloadData; onDestroy removes the receiver.
		if (refreshReceiver == null) {
			refreshReceiver = new CourtyardRefreshReceiver();
			LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
					new IntentFilter("BROADCAST_RECEIVER_REFRESH_DETAIL"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the id is replaced and nothing is requested here, so the new id takes effect with
		// the next request.
		courtyardId = intent.getStringExtra("courtyard_id");
	}

	class CourtyardRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refresh broadcasts restart at the detail request, so joinState is derived again
			// before the posts reload.
			reloadData();
		}
	}

	/**
	 * Posts the courtyard id, the device's current location and a first window (index 0, count 10)
	 * to the detail service. With no id it only ends the loading state.
	 */
	private void loadCourtyardDetail() {
		if (TextUtils.isEmpty(courtyardId)) {
			onLoadComplete();
		} else {
			CourtyardDetailCallback detailCallback = new CourtyardDetailCallback(this);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("courtyard_id", courtyardId);
				double lat = LorvalioApplication.getApplication().getLocation().getLatitude();
				double lng = LorvalioApplication.getApplication().getLocation().getLongitude();
				jsonObject.put("latitude", lat);
				jsonObject.put("longitude", lng);
				jsonObject.put("courtyard_id", courtyardId);
				jsonObject.put("index", 0);
				jsonObject.put("count", "10");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequests.requestCourtyardDetail(this, detailCallback, jsonObject);
		}
	}

	/**
	 * Fills the portrait slots in order and hides the slots after the last member. For example, 3
	 * members show slots 1 to 3 and hide 4 to 10. A null list leaves every slot as it was, and an
	 * empty portrait path keeps that slot's previous image.
	 */
	private void fillMemberPortraits(ArrayList<MemberBean> members) {
		ArrayList<MemberBean> data = members;
		if (data != null) {
			for (int i = 0; i < portraitIds.length; i++) {
				ImageView portraitView = (ImageView) headerView.findViewById(portraitIds[i]);
				if (i < data.size()) {
					MemberBean item = data.get(i);
					portraitView.setVisibility(View.VISIBLE);
					String url = item.getPortrait();
					if (!TextUtils.isEmpty(url)) {
						// Absolute http(s) URLs are used as they are; other paths are turned into
						// full URLs by the application.
						if (url.startsWith("http://") || url.startsWith("https://")) {
							imageLoader.displayImage(url, portraitView, displayOptions);
						} else {
							imageLoader.displayImage(LorvalioApplication.getApplication().getImageUrl(url), portraitView,
									displayOptions);
						}
					}
				} else {
					portraitView.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Sets the name, cover and both buttons' texts from the entry and derives joinState. A null
	 * entry means not joined and hides the notice row. Then, if joinState is 0, it shows the empty
	 * block (which also ends paging); otherwise it asks for the first page of posts.
	 */
	private void bindEntry(VillageEntry item) {
		String url = null;
		// Hidden first; the empty state below or the first-page callback decides whether it shows
		// again.
		emptyLayout.setVisibility(View.GONE);
		if (item != null) {
			nameView.setText(item.getName());
			url = item.getCover();
			/*
			 * 根据status判断审核状态，2是正在审核中
			 */
			switch (item.getStatus()) {
			// Status 1 checks whether the logged-in account is the courtyard's account, and only
			// then looks at the join value.
			case 1:
				String myUserAccountId = LorvalioApplication.getApplication().getAccountManager().getAccountEntity()
						.getUser_account_id();
				if (!TextUtils.isEmpty(myUserAccountId) && myUserAccountId.equals(item.getUserAccountId())) {
					joinState = 2;
					optionButton.setText("管理");
					submitButton.setText(R.string.publish_my);
				} else {
					switch (item.getJoin()) {
					case 1:
						// With account id "0" the option button leads to applyAdministrator (state
						// 5); otherwise it opens a chat with that account (state 3).
						if ("0".equals(item.getUserAccountId())) {
							joinState = 5;
							optionButton.setText("我要做管理员");
							submitButton.setText(R.string.publish_my);
						} else {
							joinState = 3;
							optionButton.setText("找管理员");
							submitButton.setText(R.string.publish_my);
						}
						break;
					// Join values 2 and 4 both mean the user may join; system courtyards get their
					// own wording on the submit button.
					case 2:
					case 4:
						joinState = 4;
						optionButton.setText("加入");
						if (isSystem) {
							submitButton.setText(R.string.wanna_join_sys_community);
						} else {
							submitButton.setText(R.string.wanna_join_community);
						}
						break;
					default:
						break;
					}
				}
				break;
			case 2:
				joinState = 1;
				optionButton.setText("审核中");
				submitButton.setText(R.string.publish_my);
				break;
			case 0:
			case 3:
				joinState = 0;
				// Here the name comes from the intent, not from the entry.
				nameView.setText(courtyardName);
				optionButton.setText("加入");
				submitButton.setText(R.string.wanna_join_community);
				break;
			default:
				break;
			}
			// System courtyards and type 2 courtyards hide the ll_public section.
			if (isSystem || item.getType() == 2) {
				headerView.findViewById(R.id.ll_public).setVisibility(View.GONE);
			}

		} else {
			joinState = 0;
			nameView.setText(courtyardName);
			optionButton.setText("加入");
			submitButton.setText(R.string.wanna_join_community);
			headerView.findViewById(R.id.rl_notice).setVisibility(View.GONE);
		}
		if (joinState != 0) {
			loadPosts();
		} else {
			showEmptyState(R.string.text_no_data, R.drawable.img_community_default);
		}
		// Relative cover paths go through getThumbnailUrl with 720; absolute http(s) URLs are used
		// as they are.
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				imageLoader.displayImage(url, portraitView);
			} else {
				imageLoader.displayImage(LorvalioApplication.getApplication().getThumbnailUrl(url, 720), portraitView);
			}
		}
		// INVISIBLE rather than GONE keeps the button's space in the header while logged out.
		if (!LorvalioApplication.getApplication().isLogin()) {
			optionButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Fills the header's empty block with the given message and image and makes it visible. It is
	 * called for the not-joined state and for an empty first page.
	 */
	private void showEmptyState(int msg, int imgResId) {
		// STATE_FULL is the load state loadMore checks for to skip paging.
		dataStore.setLoadState(CommunityDataStore.STATE_FULL);
		emptyLayout.setVisibility(View.VISIBLE);
		((TextView) headerView.findViewById(R.id.tv_notice)).setText(getResources().getString(msg));
		((ImageView) headerView.findViewById(R.id.iv_notice)).setImageResource(imgResId);
	}

	/**
	 * Any reload starts from the detail request rather than the posts, since joinState decides
	 * whether posts are loaded at all.
	 */
	@Override
	protected void reloadData() {
		loadCourtyardDetail();
	}

	/**
	 * First page: cursor 0 and count 10; CourtyardEntriesCallback replaces the list with the
	 * answer.
	 */
	private void loadPosts() {
		httpClient = new CourtyardEntriesCallback(this);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("last_entry_id", 0);
			jsonObject.put("count", "10");
			jsonObject.put("courtyard_id", courtyardId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestEntryList(this, httpClient, jsonObject);
	}

	@Override
	protected void loadMore() {
		// 加载更多
		if (dataStore.getLoadState() != CommunityDataStore.STATE_FULL) {
			httpClient = new CourtyardMoreEntriesCallback(this);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("curent", "10");
				jsonObject.put("last_entry_id", lastEntryId);
				jsonObject.put("courtyard_id", courtyardId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequests.requestEntryList(this, httpClient, jsonObject);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_submit:
			if (isLoggedIn(this)) {
				switch (joinState) {
				// States 0 and 4 join; states 1, 2, 3 and 5 publish.
				case 0:
					joinCommunity();
					break;
				case 1:
				case 2:
				case 3:
				case 5:
					// System and type 2 courtyards open the experience publisher straight away.
					// The others show the publish choice dialog, whose answer goes to openPublish.
					if (isSystem || entry.getType() == 2) {
						// 系统院落或type为2的院落不弹出对话框
						double lat = LorvalioApplication.getApplication().getLocation().getLatitude();
						double lng = LorvalioApplication.getApplication().getLocation().getLongitude();
						String place = LorvalioApplication.getApplication().getLocation().getAddress();
						Intent publishIntent = new Intent(this, ExperiencePublishActivity.class);
						publishIntent.putExtra("courtyard_id", courtyardId);
						// Coordinates travel as strings built from the doubles, for example "" +
						// 30.5 gives "30.5".
						publishIntent.putExtra("longitude", "" + lng);
						publishIntent.putExtra("latitude", "" + lat);
						publishIntent.putExtra("system", isSystem);
						publishIntent.putExtra("place", place);
						startActivity(publishIntent);
					} else {
						new ConfirmDialog(this, R.style.dlg_custom, new ConfirmJoinListener(this)).show();
					}
					break;
				case 4:
					joinCommunity();
					break;
				}

			}
			break;
		// No login check here; when logged out, bindEntry has already made this button invisible.
		case R.id.btn_option:
			switch (joinState) {
			case 0:
			case 4:
				joinCommunity();
				break;
			case 2:
				openManage();
				break;
			case 5:
				applyAdministrator();
				break;
			case 3:
				openChat();
				break;
			case 1:
				showReviewingDialog();
				break;
			}
			break;
		case R.id.ll_header:
			Intent memberManagerIntent = new Intent(this, MemberManageActivity.class);
			memberManagerIntent.putExtra("courtyard_id", courtyardId);
			// Manager rights for the member screen are granted only in state 2.
			memberManagerIntent.putExtra("isManager", joinState == 2 ? true : false);
			memberManagerIntent.putExtra("member_type", 0);
			startActivity(memberManagerIntent);
			break;
		// The share, discuss and meet screens each get isJoined, so they can offer joining instead
		// of publishing.
		case R.id.tv_share:
			Intent shareIntent = new Intent(this, CommodityShareActivity.class);
			shareIntent.putExtra("isJoin", isJoined());
			shareIntent.putExtra("courtyard_id", courtyardId);
			startActivity(shareIntent);
			break;
		case R.id.tv_discuss:
			Intent discussIntent = new Intent(this, ExperienceActivity.class);
			discussIntent.putExtra("isJoin", isJoined());
			discussIntent.putExtra("courtyard_id", courtyardId);
			startActivity(discussIntent);
			break;
		case R.id.tv_meet:
			Intent meetIntent = new Intent(this, AccompanyActivity.class);
			meetIntent.putExtra("isJoin", isJoined());
			meetIntent.putExtra("courtyard_id", courtyardId);
			startActivity(meetIntent);
			break;
		}
	}

	/**
	 * States 0 and 4 are the not-joined ones. For example, state 1 (under review) counts as
	 * joined.
	 */
	private boolean isJoined() {
		return joinState != 0 && joinState != 4;
	}

	/**
	 * The type comes from the confirm dialog: 1, 2 and 3 open the share, experience and accompany
	 * publish screens, and any other value opens nothing. Each screen gets the device's current
	 * coordinates as strings and its address.
	 */
	private void openPublish(int type) {
		double lat = LorvalioApplication.getApplication().getLocation().getLatitude();
		double lng = LorvalioApplication.getApplication().getLocation().getLongitude();
		String place = LorvalioApplication.getApplication().getLocation().getAddress();
		switch (type)
		{
		case 1:
			Intent intentShare = new Intent(this, CommoditySharePublishActivity.class);
			intentShare.putExtra("courtyard_id", courtyardId);
			intentShare.putExtra("longitude", "" + lng);
			intentShare.putExtra("latitude", "" + lat);
			intentShare.putExtra("place", place);
			startActivity(intentShare);
			break;
		case 2:
			Intent intentCommunity = new Intent(this, ExperiencePublishActivity.class);
			intentCommunity.putExtra("courtyard_id", courtyardId);
			intentCommunity.putExtra("longitude", "" + lng);
			intentCommunity.putExtra("latitude", "" + lat);
			intentCommunity.putExtra("place", place);
			startActivity(intentCommunity);
			break;
		case 3:
			Intent accompanyIntent = new Intent(this, AccompanyActivityPublishActivity.class);
			accompanyIntent.putExtra("courtyard_id", courtyardId);
			accompanyIntent.putExtra("longitude", "" + lng);
			accompanyIntent.putExtra("latitude", "" + lat);
			accompanyIntent.putExtra("place", place);
			startActivity(accompanyIntent);
			break;
		}
	}

	/**
	 * Opens a conversation with the courtyard's account as named in the detail entry.
	 */
	private void openChat() {
		Intent openChatIntent = new Intent(this, ConversationActivity.class);
		openChatIntent.putExtra("user_name", entry.getUserName());
		openChatIntent.putExtra("user_account_id", entry.getUserAccountId());
		openChatIntent.putExtra("portrait", entry.getUserPortrait());
		startActivity(openChatIntent);
	}

	/**
	 * A field initializer runs when the activity is constructed, before onCreate, so the listener
	 * already exists when the list is set up.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new MemberItemClickListener(this);

	/**
	 * Sends the intent's courtyard data with coordinates as strings. If the answer carries a
	 * courtyard_id, JoinCommunityCallback stores it before the detail is loaded again.
	 */
	private void joinCommunity() {
		httpClient = new JoinCommunityCallback(this);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("courtyard_id", courtyardId);
			jsonObject.put("courtyard_uid", courtyardUid);
			jsonObject.put("name", courtyardName);
			jsonObject.put("latitude", latitude + "");
			jsonObject.put("longitude", longitude + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestJoinCourtyard(this, httpClient, jsonObject);
	}

	private void openManage() {
		Intent intent = new Intent(this, CommunityManageActivity.class);
		intent.putExtra("courtyard_id", courtyardId);
		intent.putExtra("lat", latitude + "");
		intent.putExtra("lng", longitude + "");
		intent.putExtra("courtyard_uid", courtyardUid);
		intent.putExtra("courtyard_name", courtyardName);
		intent.putExtra("isManager", true);
		startActivity(intent);
	}

	/**
	 * The only button's listener does nothing, so the dialog just shows the under-review message.
	 */
	private void showReviewingDialog() {
		createAlertDialog(R.string.ok, new ReviewDialogListener(this), "正在审核中请耐心等待", 0).show();
	}

	/**
	 * Opened for a result; a returned courtyard_id replaces the current one.
	 */
	private void applyAdministrator() {
		Intent intent = new Intent(this, AdministratorApplyActivity.class);
		intent.putExtra("courtyard_id", courtyardId);
		intent.putExtra("courtyard_uid", courtyardUid);
		intent.putExtra("courtyard_name", courtyardName);
		intent.putExtra("lat", latitude + "");
		intent.putExtra("lng", longitude + "");
		intent.putExtra("address", address);
		intent.putExtra("isManager", isManager);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode) {
			if (resultCode == RESULT_OK) {
				courtyardId = data.getStringExtra("courtyard_id");
			}
		}
	}

	/**
	 * The courtyard's detail: binds the header (name, cover, join state), the notice and the
	 * member portraits; the posts load from bindEntry.
	 */
	static class CourtyardDetailCallback extends BaseHttpClient {
		private final CourtyardDetailActivity activity;

		CourtyardDetailCallback(CourtyardDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			String data = "";
			String notice = "";
			try {
				data = new JSONObject(responseString).optString("data", "");
				JSONObject info = new JSONObject(data).optJSONObject("info");
				notice = info == null ? "" : info.optString("notice");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CourtyardDetailEntry detail = CourtyardDetailEntry.parseToObject(data);
			activity.entry = detail.getVillageEntry();
			if (activity.entry != null) {
				// Intent values win: name and uid are taken from the entry only when the intent
				// left them empty.
				if (TextUtils.isEmpty(activity.courtyardName)) {
					activity.courtyardName = activity.entry.getName();
				}
				if (TextUtils.isEmpty(activity.courtyardUid)) {
					activity.courtyardUid = activity.entry.getCourtyardUid();
				}
			}
			activity.members = detail.getMemberBeanList();
			activity.noticeView.setNotice(notice);
			activity.bindEntry(activity.entry);
			activity.fillMemberPortraits(activity.members);
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			// After the message the header falls back to the not-joined state, which loads no
			// posts.
			activity.displayMsg(responseString);
			activity.bindEntry(null);
		}

		@Override
		protected void onFinish() {
			// Runs after success and failure alike, so the refresh indicator always stops.
			activity.onLoadComplete();
		}
	}

	/** First page of the courtyard's posts: replaces the list. */
	static class CourtyardEntriesCallback extends BaseHttpClient {
		private final CourtyardDetailActivity activity;

		CourtyardEntriesCallback(CourtyardDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			// takeFirstPage gives the new first page. An empty one shows the empty block and marks
			// the store full, so no next page is asked for.
			List<PostBean> posts = activity.dataStore.takeFirstPage(responseString);
			if (posts.size() > 0) {
				activity.lastEntryId = posts.get(posts.size() - 1).getEntry_id();
				activity.emptyLayout.setVisibility(View.GONE);
			} else {
				activity.showEmptyState(R.string.text_no_data, R.drawable.img_community_default);
			}
			activity.listAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			activity.displayMsg(responseString);
		}

		@Override
		protected void onFinish() {
			activity.onLoadComplete();
		}
	}

	/** A further page of the courtyard's posts: appended; a short page ends the paging. */
	static class CourtyardMoreEntriesCallback extends BaseHttpClient {
		private final CourtyardDetailActivity activity;

		CourtyardMoreEntriesCallback(CourtyardDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onStart() {
			// The footer shows loading only for further pages, not for the first.
			if (activity.footerLoadingView != null) {
				activity.footerLoadingView.startLoading();
			}
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			List<PostBean> posts = activity.dataStore.takeNextPage(responseString);
			if (posts.size() > 0) {
				// An empty page leaves the cursor where it was.
				activity.lastEntryId = posts.get(posts.size() - 1).getEntry_id();
			}
			activity.listAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			activity.displayMsg(responseString);
		}

		@Override
		protected void onFinish() {
			activity.onLoadComplete();
		}
	}

	/**
	 * Joined (or asked to join): the server's message is shown, the detail is loaded again with the
	 * courtyard's id (a courtyard started here gets one now) and the courtyard lists refresh.
	 */
	static class JoinCommunityCallback extends BaseHttpClient {
		private final CourtyardDetailActivity activity;

		JoinCommunityCallback(CourtyardDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onStart() {
			// The progress dialog is shown only while the activity is still alive.
			if (!activity.isFinishing() && activity.progressDialog != null) {
				activity.progressDialog.show();
			}
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			String msg = "";
			try {
				JSONObject answer = new JSONObject(responseString);
				// The top-level msg is preferred; data.message is used only when msg is empty.
				msg = answer.optString("msg");
				JSONObject data = answer.optJSONObject("data");
				if (data != null && !TextUtils.isEmpty(data.optString("courtyard_id"))) {
					activity.courtyardId = data.optString("courtyard_id");
				}
				if (data != null && TextUtils.isEmpty(msg)) {
					msg = data.optString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			activity.displayMsg(msg);
			// Other courtyard lists are told to refresh, then reloadData derives joinState again
			// with the possibly new id.
			LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH"));
			activity.reloadData();
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			activity.displayMsg(responseString);
		}

		@Override
		protected void onFinish() {
			// Any exception from dismissing is dropped, so a dialog whose window is already gone
			// cannot end the callback with a crash.
			try {
				if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}
	}

	/** The publish choice: opens the chosen publish screen. */
	static class ConfirmJoinListener implements ConfirmDialog.OnConfirmListener {
		private final CourtyardDetailActivity activity;

		ConfirmJoinListener(CourtyardDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onConfirm(int type) {
			// The chosen type goes straight to openPublish; unknown types open nothing there.
			activity.openPublish(type);
		}
	}

	/**
	 * A post of the list: opens its detail screen by category (1 shared good, 3 activity, others
	 * an experience). Positions count the pull header and the courtyard header first.
	 */
	static class MemberItemClickListener implements AdapterView.OnItemClickListener {
		private final CourtyardDetailActivity activity;

		MemberItemClickListener(CourtyardDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// For example, with two header views, position 2 is the first post. Rows outside the
			// adapter's range, such as the headers, are ignored.
			int index = position - ((ListView) activity.bmbListView.getRefreshableView()).getHeaderViewsCount();
			if (index < 0 || index >= activity.listAdapter.getCount()) {
				return;
			}
			Object item = activity.listAdapter.getItem(index);
			if (!(item instanceof PostBean)) {
				return;
			}
			PostBean post = (PostBean) item;
			Class<?> target;
			if ("1".equals(post.getCategory())) {
				target = CommodityShareDetailActivity.class;
			} else if ("3".equals(post.getCategory())) {
				target = AccompanyActivityDetailActivity.class;
			} else {
				target = ExperienceDetailActivity.class;
			}
			Intent intent = new Intent(activity, target);
			Bundle bundle = new Bundle();
			// The whole post travels as a Serializable under "data".
			bundle.putSerializable("data", post);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}

	/** The under-review notice needs nothing more than closing. */
	static class ReviewDialogListener implements View.OnClickListener {
		private final CourtyardDetailActivity activity;

		ReviewDialogListener(CourtyardDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
		}
	}

}
