/*
 * Builds and sends a post that asks others to join an activity, using a form with four fields:
 * what to do, date and time, place, and details. Each field is edited in a dialog or picker whose
 * callback writes both the shown item view and a matching activity field (offerTag, offerTime,
 * offerPlace, content). Publishing checks the views in a fixed order and sends a JSON entry built
 * from those fields. On success, the tag is saved at the front of the user's own activity list.
 * Tags from that saved list and from a hot-activities request fill two wrapping layouts, and
 * tapping a tag fills "what to do". Leaving with any field filled asks for confirmation first.
 */
package com.lorvalio.ui.community;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.PostBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.widgets.BeautifulIconItemView;
import com.lorvalio.ui.community.widgets.LineWrapLayout;
import com.lorvalio.ui.dialog.EditDialog;
import com.lorvalio.ui.dialog.ShowToNeighborDialog;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.FileUtils;
import com.lorvalio.ui.utils.LoginUtils;
import com.lorvalio.ui.utils.PreferenceUtils;
import com.lorvalio.ui.widget.selector.ComplexDateTimeDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccompanyActivityPublishActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accompany_publish);
		// The courtyard id is read once here and sent unchanged with the publish request; it is
		// null if the extra is absent.
		courtyardId = getIntent().getStringExtra("courtyard_id");
		initViews(this);
	}

	private void initViews(Context context) {
		setTitleInfo(R.string.edit_content);
		findViewById(R.id.left_btn).setOnClickListener(this);

		// This list is the one PublishCallback saves under the same key; when it is empty, the
		// heading and divider for the user's own tags are hidden.
		myActivities = PreferenceUtils.getStringArray(context, "my_activitylist");
		if (myActivities.length > 0) {
			myActivityList.addAll(Arrays.asList(myActivities));
		} else {
			findViewById(R.id.textview_my_activity).setVisibility(View.GONE);
			findViewById(R.id.line_my_activity).setVisibility(View.GONE);
		}
		rightButton = (TextView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.release));
		rightButton.setOnClickListener(this);

		doWhatView = (BeautifulIconItemView) findViewById(R.id.beautifuliconcheckview_do_what);
		doWhatView.setOnClickListener(this);

		dateTimeView = (BeautifulIconItemView) findViewById(R.id.beautifuliconcheckview_date_time);
		dateTimeView.setOnClickListener(this);

		datePlaceView = (BeautifulIconItemView) findViewById(R.id.beautifuliconitemview_date_place);
		datePlaceView.setOnClickListener(this);

		optionView = (BeautifulIconItemView) findViewById(R.id.beautifuliconitemview_option);
		optionView.setOnClickListener(this);

		myActivityLayout = (LineWrapLayout) findViewById(R.id.linearlayout_my_activity);
		// The layout is bound to the list after it has been filled; the hot layout gets its data
		// and click listener only when the request below answers.
		myActivityLayout.setData(myActivityList);
		myActivityLayout.setOnItemClickListener(new MyActivityClickListener(this));

		hotActivityLayout = (LineWrapLayout) findViewById(R.id.linearlayout_hot_activity);

		loadHotActivities();
	}

	String[] myActivities;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			confirmExit();
			break;
		case R.id.right_btn:
			publish();
			break;
		case R.id.beautifuliconcheckview_do_what:
			// Each tap builds a new dialog and keeps it in editDialog. The current text is
			// prefilled, so reopening the dialog edits the value rather than replacing it blindly.
			editDialog = new EditDialog(this);
			editDialog.setTitle(getResources().getString(R.string.do_sth));
			editDialog.setHint(getResources().getString(R.string.no_do));
			editDialog.setLetterMaxCount(10);
			editDialog.setContent(doWhatView.getContent());
			editDialog.setOnEditCallback(new DoWhatCallback(this));
			editDialog.show();
			break;
		case R.id.beautifuliconcheckview_date_time:
			// The picker's answer reaches the form only through DateTimeCallback, which sets both
			// the shown date and offerTime.
			ComplexDateTimeDialog dateTimeDialog = new ComplexDateTimeDialog(this);
			dateTimeDialog.setOnConfirmListener(new DateTimeCallback(this));
			dateTimeDialog.show();
			break;
		case R.id.beautifuliconitemview_date_place:
			editDialog = new EditDialog(this);
			editDialog.setTitle(getResources().getString(R.string.date_place));
			editDialog.setHint(getResources().getString(R.string.no_place));
			editDialog.setLetterMaxCount(10);
			editDialog.setContent(datePlaceView.getContent());
			editDialog.setOnEditCallback(new DatePlaceCallback(this));
			editDialog.show();
			break;
		case R.id.beautifuliconitemview_option:
			editDialog = new EditDialog(this);
			editDialog.setTitle("约伴详情");
			editDialog.setHint("详细说明一下一起去干什么呗");
			// Details allow 100 letters, against 10 for the other text fields, and end up as the
			// post's content.
			editDialog.setLetterMaxCount(100);
			editDialog.setContent(optionView.getContent());
			editDialog.setOnEditCallback(new OptionCallback(this));
			editDialog.show();
		}
	}

	private void publish() {
		// The checks run in order and stop at the first failure; each failure dialog's confirm
		// button opens the field concerned.
		if (TextUtils.isEmpty(doWhatView.getContent().toString())) {
			createSimpleOkDialog(R.string.confirm, new FillDoWhatCallback(this), getResources().getString(R.string.no_do)).show();
		} else if (TextUtils.isEmpty(dateTimeView.getContent().toString())) {
			createSimpleOkDialog(R.string.confirm, new FillDateTimeCallback(this), getResources().getString(R.string.no_time)).show();
		} else if (!isFutureTime(offerTime)) {
			createSimpleOkDialog(R.string.confirm, new TimeErrCallback(this), getResources().getString(R.string.time_err)).show();
		} else if (TextUtils.isEmpty(datePlaceView.getContent().toString())) {
			createSimpleOkDialog(R.string.confirm, new FillPlaceCallback(this), getResources().getString(R.string.no_place)).show();
		} else {
			// The button is disabled before sending, so a second tap cannot post twice, and it is
			// passed to PublishCallback's base class along with the request.
			rightButton.setEnabled(false);
			PublishCallback publishCallback = new PublishCallback(this);
			JSONObject object = new JSONObject();
			try {
				object.put("courtyard_id", courtyardId);
				// Category "3" and the empty location fields are fixed; only the courtyard id, the
				// offer fields and the content vary between posts.
				object.put("category", "3");
				// Empty details are sent as a single space rather than as an empty or missing
				// value.
				object.put("content", TextUtils.isEmpty(content) ? " " : content);
				object.put("longitude", "");
				object.put("latitude", "");
				object.put("place", "");
				object.put("ip", "");
				object.put("offer_tag", offerTag);
				object.put("offer_time", offerTime);
				object.put("offer_place", offerPlace);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequests.publishEntry(this, publishCallback, object);
		}
	}

	/**
	 * Sends the courtyard and entry ids together. On success RemoveCallback broadcasts the list
	 * refresh and closes the screen; on failure it shows the server's text in a toast.
	 */
	private void removeEntry(String courtyardId, String entryId) {
		RemoveCallback removeCallback = new RemoveCallback(this);
		JSONObject object = new JSONObject();
		try {
			object.put("courtyard_id", courtyardId);
			object.put("entry_id", entryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.removeEntry(this, removeCallback, object);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed so that confirmExit decides whether to close; every
		// other key keeps the default handling.
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	private void confirmExit() {
		// The screen closes at once only when all four views are empty; if any one holds text, the
		// give-up dialog is shown.
		if (TextUtils.isEmpty(doWhatView.getContent().toString()) && TextUtils.isEmpty(dateTimeView.getContent().toString())
				&& TextUtils.isEmpty(datePlaceView.getContent().toString()) && TextUtils.isEmpty(optionView.getContent().toString())) {
			finish();
		} else {
			// OK finishes the activity; Cancel does nothing, so editing carries on.
			createSimpleOkCancelDialog(R.string.ok, new ConfirmExitOk(this), R.string.cancel, new ConfirmExitCancel(this), getString(R.string.give_up_editing), 0).show();
		}
	}

	private void loadHotActivities() {
		HotActivitiesCallback hotCallback = new HotActivitiesCallback(this);
		JSONObject object = new JSONObject();
		try {
			// The request body carries only the current account's id; the answer becomes the
			// hot-tag layout's data.
			object.put("account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.getHotActivities(this, hotCallback, object);
	}

	/**
	 * Puts each tag back in the unselected look: grey text on a dotted rounded frame.
	 */
	private void resetDateTags(List<TextView> dateTags) {
		for (int i = 0, size = dateTags.size(); i < size; i++) {
			dateTags.get(i).setTextColor(getResources().getColor(R.color.text_999));
			dateTags.get(i).setBackgroundResource(R.drawable.round_rect_dotted);
		}
	}

	/**
	 * Gives place tags the same reset as resetDateTags.
	 */
	private void resetPlaceTags(List<TextView> dateTags) {
		for (int i = 0, size = dateTags.size(); i < size; i++) {
			dateTags.get(i).setTextColor(getResources().getColor(R.color.text_999));
			dateTags.get(i).setBackgroundResource(R.drawable.round_rect_dotted);
		}
	}

	ShowToNeighborDialog neighborDialog;
	TextView rightButton;
	EditDialog editDialog;

	/**
	 * Filled once from preferences in initViews; PublishCallback reads it to build the new saved
	 * list.
	 */
	List<String> myActivityList = new ArrayList<String>();
	/**
	 * Used only by shareScreenshot to capture a layout into an image file.
	 */
	LoginUtils shotHelper = new LoginUtils();

	/**
	 * The details text; it stays null until the details dialog is confirmed or an entry is loaded,
	 * and publish then sends " " in its place.
	 */
	String content;

	private ShareAction shareAction;
	UMShareListener shareListener = new ShareCallback(this);

	LineWrapLayout myActivityLayout;
	LineWrapLayout hotActivityLayout;
	BeautifulIconItemView doWhatView;
	BeautifulIconItemView dateTimeView;
	BeautifulIconItemView datePlaceView;
	BeautifulIconItemView optionView;

	List<TextView> dateTags = new ArrayList<TextView>();
	List<TextView> placeTags = new ArrayList<TextView>();

	String courtyardId;
	/**
	 * Set from the publish response's entry object or from a loaded entry.
	 */
	String entryId;

	String offerTag;
	/**
	 * Holds "day time" as DateTimeCallback joins them; isFutureTime parses it with the pattern
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	String offerTime;
	String offerPlace;

	private boolean isFutureTime(String offerTime) {
		boolean rst = true;
		// The current time is formatted and parsed back with the same pattern, which drops
		// milliseconds. For example, now at 10:00:00.750 becomes 10:00:00.000, so an offer time of
		// 10:00:00 compares equal and counts as future.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar now = Calendar.getInstance();
		String cur = format.format(new Date(System.currentTimeMillis()));
		Calendar cal = Calendar.getInstance();
		try {
			now.setTime(format.parse(cur));
			cal.setTime(format.parse(offerTime));
		} catch (ParseException e) {
			System.err.println("格式不正确");
		}
		int result = now.compareTo(cal);
		// A result of zero or below means the offer time is not earlier than now.
		if (result == 0 || result < 0) {
			rst = true;
		} else {
			rst = false;
		}
		return rst;
	}

	/**
	 * 截图分享
	 */
	private void shareScreenshot(Dialog shotDialog, SHARE_MEDIA platform, String shareText) {
		LinearLayout shotLayout = (LinearLayout) shotDialog.findViewById(R.id.ll_shot);
		// An empty path means the capture gave no file, and then nothing is shared.
		String shotPath = shotHelper.takeScreenshot(this, shotLayout);
		if (!TextUtils.isEmpty(shotPath)) {
			UMImage shareImg = new UMImage(this, BitmapFactory.decodeFile(shotPath));
			shareAction = new ShareAction(this);
			shareAction.setPlatform(platform).setCallback(shareListener).withMedia(shareImg);
			// QZONE shares get a title, text and target link and SINA shares get a title and text;
			// any other platform gets the image only.
			if (platform == SHARE_MEDIA.QZONE) {
				shareAction.withTitle(getResources().getString(R.string.app_name));
				shareAction.withText(shareText);
				shareAction.withTargetUrl(getResources().getString(R.string.share_url));
			} else if (platform == SHARE_MEDIA.SINA) {
				shareAction.withTitle(getResources().getString(R.string.app_name));
				shareAction.withText(shareText);
			}
			shareAction.share();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also handed to the share library's handler, which uses it to finish
		// shares that open another app.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void requestDetail(String courtyardId, String entryId) {
		// The callback keeps both ids so it can fall back on them when the loaded entry lacks its
		// own.
		DetailCallback callback = new DetailCallback(this, courtyardId, entryId);
		JSONObject object = new JSONObject();
		try {
			object.put("haha", "haha");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.getEntryDetail(this, callback, object);
	}

	private void uploadImage(String filePath, String imagePath, String otitle) {
		String dataFile = "";
		try {
			File inFile = new File(imagePath);
			// A missing file ends the method without uploading; if encoding throws
			// FileNotFoundException, dataFile stays "" and the upload is still started.
			if (!inFile.exists()) {
				return;
			}
			dataFile = FileUtils.encode(inFile, FileUtils.ENCODE_FLAGS);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		LorvalioApplication.getApplication().getUploadManager().put(
				imagePath,
				dataFile,
				filePath,
				new UploadCallback(this, otitle),
				null
		);
	}

	/**
	 * Sends a body of the form {"file":[{"url":url}],"content":content}; UploadCallback passes the
	 * uploaded key as url.
	 */
	final void submitWithImage(String url, String content) {
		SubmitCallback submitCallback = new SubmitCallback(this);
		JSONObject object = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			JSONObject objectFile = new JSONObject();
			objectFile.put("url", url);
			array.put(objectFile);
			object.put("file", array);
			object.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.submitImageContent(this, submitCallback, object);
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when its activity is destroyed would leak its window, so it is
		// dismissed before super.onDestroy.
		if (neighborDialog != null && neighborDialog.isShowing()) {
			neighborDialog.dismiss();
		}
		super.onDestroy();
	}

	/** A tap on one of the user's own or the hot activities fills "what to do" with it. */
	static class MyActivityClickListener implements LineWrapLayout.OnItemClickListener {
		/**
		 * The nested classes are static and hold the activity only through this field, so each one
		 * lives as long as the dialog or request that owns it.
		 */
		private final AccompanyActivityPublishActivity activity;

		MyActivityClickListener(AccompanyActivityPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(View view) {
			// The tapped view is cast to TextView, and its text is used untrimmed, unlike text
			// that comes through a dialog.
			String text = ((TextView) view).getText().toString();
			activity.offerTag = text;
			activity.doWhatView.setContent(text);
		}
	}

	/** "What to do" entered. */
	static class DoWhatCallback implements EditDialog.OnEditCallback {
		private final AccompanyActivityPublishActivity activity;

		DoWhatCallback(AccompanyActivityPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(Dialog dialog, String name) {
			// Trimming turns a whitespace-only entry into "", which publish then treats as empty.
			activity.offerTag = name.trim();
			activity.doWhatView.setContent(activity.offerTag);
		}

		@Override
		public void onCancel(Dialog dialog) {
		}
	}

	/** The place entered. */
	static class DatePlaceCallback implements EditDialog.OnEditCallback {
		private final AccompanyActivityPublishActivity activity;

		DatePlaceCallback(AccompanyActivityPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(Dialog dialog, String name) {
			activity.offerPlace = name.trim();
			activity.datePlaceView.setContent(activity.offerPlace);
		}

		@Override
		public void onCancel(Dialog dialog) {
		}
	}

	/** The details entered; they are the post's text. */
	static class OptionCallback implements EditDialog.OnEditCallback {
		private final AccompanyActivityPublishActivity activity;

		OptionCallback(AccompanyActivityPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(Dialog dialog, String name) {
			activity.content = name.trim();
			activity.optionView.setContent(activity.content);
		}

		@Override
		public void onCancel(Dialog dialog) {
		}
	}

	/** The date and time picked: shown as the picker writes it, sent as "yyyy-MM-dd HH:mm:ss". */
	static class DateTimeCallback implements ComplexDateTimeDialog.OnConfirmListener {
		private final AccompanyActivityPublishActivity activity;

		DateTimeCallback(AccompanyActivityPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onConfirm(View view, String date, String day, String time) {
			// The sent value and the shown value differ: offerTime joins day and time with one
			// space, while the view shows the picker's date text.
			activity.offerTime = day + " " + time;
			activity.dateTimeView.setContent(date);
		}
	}

	/** A message about a missing or wrong field: confirming opens that field. */
	static class FieldOpener implements View.OnClickListener {
		private final View field;

		FieldOpener(View field) {
			this.field = field;
		}

		@Override
		public void onClick(View v) {
			// performClick goes through the activity's onClick, which reopens the dialog or picker
			// for that field.
			field.performClick();
		}
	}

	/** "Please say what to do": confirming opens that field. */
	static class FillDoWhatCallback extends FieldOpener {
		FillDoWhatCallback(AccompanyActivityPublishActivity activity) {
			super(activity.doWhatView);
		}
	}

	/** "Please pick a time": confirming opens the date and time picker. */
	static class FillDateTimeCallback extends FieldOpener {
		FillDateTimeCallback(AccompanyActivityPublishActivity activity) {
			super(activity.dateTimeView);
		}
	}

	/** "The time has passed": confirming opens the date and time picker again. */
	static class TimeErrCallback extends FieldOpener {
		TimeErrCallback(AccompanyActivityPublishActivity activity) {
			// Uses the same view as FillDateTimeCallback; only the message shown before it
			// differs.
			super(activity.dateTimeView);
		}
	}

	/** "Please say where": confirming opens that field. */
	static class FillPlaceCallback extends FieldOpener {
		FillPlaceCallback(AccompanyActivityPublishActivity activity) {
			super(activity.datePlaceView);
		}
	}

	/** Giving up the edit closes the screen. */
	static class ConfirmExitOk implements View.OnClickListener {
		private final AccompanyActivityPublishActivity activity;

		ConfirmExitOk(AccompanyActivityPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Keeps editing. */
	static class ConfirmExitCancel implements View.OnClickListener {
		private final AccompanyActivityPublishActivity activity;

		ConfirmExitCancel(AccompanyActivityPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
		}
	}

	/** The most published activities become tappable tags. */
	static class HotActivitiesCallback extends BaseHttpClient {
		private final AccompanyActivityPublishActivity activity;

		HotActivitiesCallback(AccompanyActivityPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			// The response is read as a list of strings, and the click listener is attached only
			// now, so hot tags can be tapped only after they have loaded.
			List<String> hot = CmntJson.list(responseString, String.class);
			activity.hotActivityLayout.setData(hot);
			activity.hotActivityLayout.setOnItemClickListener(new MyActivityClickListener(activity));
		}
	}

	/**
	 * Published: "what to do" joins the user's own activity tags, the list screen reloads and this
	 * screen closes.
	 */
	static class PublishCallback extends CmntCallbacks.PublishCallback {
		private final AccompanyActivityPublishActivity activity;

		PublishCallback(AccompanyActivityPublishActivity activity) {
			super(activity, activity.rightButton, "BROADCAST_RECEIVER_REFRESH_ACCOMPANY_LIST");
			this.activity = activity;
		}

		@Override
		void published(String responseString) {
			// The new entry's id is kept only when the response holds an "entry" object.
			com.alibaba.fastjson.JSONObject entry = CmntJson.data(responseString).getJSONObject("entry");
			if (entry != null) {
				activity.entryId = entry.getString("entry_id");
			}
			// The new tag goes first, then the older tags in order with duplicates dropped, up to
			// 10 in total. For example, a new tag "hike" with a saved list of run, hike and chess
			// is stored as hike, run, chess.
			List<String> mine = new ArrayList<String>();
			mine.add(activity.offerTag);
			for (String tag : activity.myActivityList) {
				if (!mine.contains(tag) && mine.size() < 10) {
					mine.add(tag);
				}
			}
			PreferenceUtils.putStringArray(activity, "my_activitylist", mine.toArray(new String[mine.size()]));
		}
	}

	/** Removed: the list screen reloads and this screen closes. */
	static class RemoveCallback extends BaseHttpClient {
		private final AccompanyActivityPublishActivity activity;

		RemoveCallback(AccompanyActivityPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			// Uses the same action name that PublishCallback is given, so one receiver reloads the
			// list after either change.
			LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH_ACCOMPANY_LIST"));
			activity.finish();
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			Toast.makeText(activity, responseString, Toast.LENGTH_SHORT).show();
		}
	}

	/** The published entry read back: its fields fill the form. */
	static class DetailCallback extends BaseHttpClient {
		private final AccompanyActivityPublishActivity activity;
		private final String courtyardId;
		private final String entryId;

		DetailCallback(AccompanyActivityPublishActivity activity, String courtyardId, String entryId) {
			this.activity = activity;
			this.courtyardId = courtyardId;
			this.entryId = entryId;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			PostBean post = new PostInfoParser(CmntJson.data(responseString).toJSONString()).getPost();
			// A response that parses to no post leaves the form unchanged.
			if (post == null) {
				return;
			}
			// Ids missing from the response fall back to the ones the request was made with.
			activity.courtyardId = post.getCourtyard_id() == null ? courtyardId : post.getCourtyard_id();
			activity.entryId = post.getEntry_id() == null ? entryId : post.getEntry_id();
			activity.offerTag = post.getOffer_tag();
			activity.offerTime = post.getOffer_time();
			activity.offerPlace = post.getOffer_place();
			activity.content = post.getContent();
			activity.doWhatView.setContent(post.getOffer_tag());
			// Here the time view shows the raw offer_time string, whereas the picker path shows
			// the picker's date text.
			activity.dateTimeView.setContent(post.getOffer_time());
			activity.datePlaceView.setContent(post.getOffer_place());
			activity.optionView.setContent(post.getContent());
		}
	}

	/** The screenshot is on the image host: it is shared with the text. */
	static class UploadCallback implements UpCompletionHandler {
		private final AccompanyActivityPublishActivity activity;
		private final String text;

		UploadCallback(AccompanyActivityPublishActivity activity, String text) {
			this.activity = activity;
			this.text = text;
		}

		@Override
		public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
			// Only a successful upload leads on to submitWithImage; any other outcome ends here
			// with nothing more done.
			if (info != null && info.isOK()) {
				activity.submitWithImage(key, text);
			}
		}
	}

	/** The share is recorded. */
	static class SubmitCallback extends CmntCallbacks.MessageCallback {
		SubmitCallback(AccompanyActivityPublishActivity activity) {
			super(activity);
		}
	}

	/** The share service's answer. */
	static class ShareCallback extends CmntCallbacks.ShareResult {
		ShareCallback(AccompanyActivityPublishActivity activity) {
			super(activity);
		}
	}
}
