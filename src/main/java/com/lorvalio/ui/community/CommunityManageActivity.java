/*
 * Lets a courtyard manager see the courtyard's name, cover and avatar, replace the cover or
 * avatar, and open the member, blacklist and resign screens. A tap on the avatar or the
 * change-background item sets coverMode and opens a photo dialog. Its listener starts the camera
 * or the gallery, and onActivityResult sends the picture to a crop screen. The cropped bitmap is
 * shown, written to a local file and uploaded: a token request comes first, then
 * ImageUploadHandler, cacheImage and ImageSaveCallback, which sends an update holding the new
 * cover or portrait. UpdateCommunityCallback then broadcasts a refresh, and RefreshReceiver
 * reloads the details into courtyard through GetDetailsCallBack.
 */
package com.lorvalio.ui.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.CourtyardBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.adapter.CmntImages;
import com.lorvalio.ui.community.widgets.BeautifulIconItemView;
import com.lorvalio.ui.manager.PathConfigManager;
import com.lorvalio.ui.manager.PathConfigManager.Module;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.BitmapUtil;
import com.lorvalio.ui.utils.FileUtils;
import com.lorvalio.ui.widget.SelectPhotoDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityManageActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * MIME type for the gallery pick intent in pickPhoto.
	 */
	public static final String IMAGE_TYPE = "image/*";
	ImageView coverView;
	ImageView avatarView;
	RelativeLayout avatarLayout;
	BeautifulIconItemView memberManagementItem;
	BeautifulIconItemView blacklistItem;
	BeautifulIconItemView resignManagerItem;
	BeautifulIconItemView changeBgItem;
	ImageLoader imageLoader;
	DisplayImageOptions coverDisplayOptions;
	DisplayImageOptions avatarDisplayOptions;
	/**
	 * The six request codes are distinct, so onActivityResult can tell the avatar flow (camera,
	 * gallery, crop) from the cover flow without any other state.
	 */
	private final int REQUEST_CAMERA = 10012;
	private final int REQUEST_GALLERY = 10022;
	private final int REQUEST_CROP_AVATAR = 10032;
	private final int REQUEST_CAMERA_COVER = 10033;
	private final int REQUEST_GALLERY_COVER = 10034;
	private final int REQUEST_CROP_COVER = 10035;
	/**
	 * Null until GetDetailsCallBack succeeds; saveAvatar, saveCover and ImageSaveCallback each
	 * check it before use.
	 */
	CourtyardBean courtyard;
	String courtyardName;
	String courtyardId;
	String courtyardUid;
	TextView nameView;
	RefreshReceiver refreshReceiver;
	String latitude;
	String longitude;
	boolean isManager;
	/**
	 * Set by pickPhoto only when the camera is chosen, and read back when REQUEST_CAMERA or
	 * REQUEST_CAMERA_COVER returns.
	 */
	String tempFilePath;

	/**
	 * Both dialogs set this to defaultPhotoName; while it is still null, saveAvatar and saveCover
	 * do nothing.
	 */
	private String photoName = null;

	private String defaultPhotoName = "account_head.jpg";

	PathConfigManager pathConfigManager = new PathConfigManager();
	private BitmapUtil bitmapUtil = new BitmapUtil();

	public boolean isCoverMode() {
		return coverMode;
	}

	public void setCoverMode(boolean coverMode) {
		this.coverMode = coverMode;
	}

	/**
	 * Read by ImageSaveCallback only when an upload completes, so the value at that moment decides
	 * whether the uploaded key is stored as the cover or as the portrait.
	 */
	boolean coverMode = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The camera writes its picture to tempFilePath. The activity may be destroyed while the
		// camera runs, so the path, photoName and whether the cover is being picked are saved here
		// and restored in onCreate. Without that, the camera result would build a File from null.
		outState.putString("tempfile", tempFilePath);
		outState.putString("photoName", photoName);
		outState.putBoolean("coverMode", coverMode);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_management);
		// courtyard_id goes into every request this screen makes; lat and lng are only passed on
		// to the details request.
		courtyardId = getIntent().getStringExtra("courtyard_id");
		courtyardUid = getIntent().getStringExtra("courtyard_uid");
		courtyardName = getIntent().getStringExtra("courtyard_name");
		findViewById(R.id.imageview_more).setVisibility(View.GONE);
		latitude = getIntent().getStringExtra("lat");
		longitude = getIntent().getStringExtra("lng");
		isManager = getIntent().getBooleanExtra("isManager", false);
		((TextView) findViewById(R.id.textview_title)).setText(getResources()
				.getString(R.string.community_manage));
		findViewById(R.id.imgbutton_back).setOnClickListener(this);
		findViewById(R.id.imageview_more).setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.textview_name);
		nameView.setText(courtyardName);
		coverView = (ImageView) findViewById(R.id.imageview_cover);
		avatarLayout = (RelativeLayout) findViewById(R.id.relativelayout_avatar);
		avatarLayout.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.imageview_avatar);
		changeBgItem = (BeautifulIconItemView) findViewById(R.id.beautifuliconitemview_change_bg);
		changeBgItem.setOnClickListener(this);
		memberManagementItem = (BeautifulIconItemView) findViewById(R.id.beautifuliconitemview_member_management);
		memberManagementItem.setOnClickListener(this);
		blacklistItem = (BeautifulIconItemView) findViewById(R.id.beautifuliconitemview_blacklist);
		blacklistItem.setOnClickListener(this);
		resignManagerItem = (BeautifulIconItemView) findViewById(R.id.beautifuliconitemview_resign_manager);
		resignManagerItem.setOnClickListener(this);
		// Restored here because on recreation onCreate runs before the pending onActivityResult,
		// which needs tempFilePath for camera results.
		if (savedInstanceState != null) {
			tempFilePath = savedInstanceState.getString("tempfile");
			photoName = savedInstanceState.getString("photoName");
			coverMode = savedInstanceState.getBoolean("coverMode", false);
		}
		imageLoader = LorvalioApplication.getApplication().getImageLoder();
		avatarDisplayOptions = LorvalioApplication.getApplication().circleOptions(
				R.drawable.head_default_small);
		coverDisplayOptions = LorvalioApplication.getApplication().normalOptions(
				R.drawable.bg_default_rectangle);
		loadCommunityDetails();
		// Listens for the refresh broadcast that UpdateCommunityCallback sends after a successful
		// update; onDestroy unregisters it.
		if (refreshReceiver == null) {
			refreshReceiver = new RefreshReceiver();

			LocalBroadcastManager.getInstance(this).registerReceiver(
					refreshReceiver,
					new IntentFilter("BROADCAST_RECEIVER_REFRESH_COMMUNITY_DETAILS"));

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				refreshReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbutton_back: {
			finish();
			break;
		}
		case R.id.relativelayout_avatar: {
			// The mode must be set before the dialog opens, because nothing else records whether
			// this pick is for the avatar or the cover.
			setCoverMode(false);
			showAvatarDialog();
			break;
		}
		case R.id.beautifuliconitemview_change_bg: {
			setCoverMode(true);
			changeBackground();
			break;
		}
		case R.id.beautifuliconitemview_member_management: {
			openMemberManagement();
			break;
		}
		case R.id.beautifuliconitemview_blacklist: {
			openBlacklist();
			break;
		}
		case R.id.beautifuliconitemview_resign_manager: {
			openResignManager();
			break;
		}
		}
	}

	public void changeBackground() {
		showCoverDialog();
	}

	/**
	 * Opens MemberManageActivity with member_type 0; openBlacklist opens the same screen with 1
	 * and otherwise the same extras.
	 */
	public void openMemberManagement() {
		Intent intent = new Intent(CommunityManageActivity.this,
				MemberManageActivity.class);
		intent.putExtra("member_type", 0);
		intent.putExtra("courtyard_id", courtyardId);
		intent.putExtra("isManager", isManager);
		startActivity(intent);
	}

	public void openBlacklist() {
		Intent intent = new Intent(CommunityManageActivity.this,
				MemberManageActivity.class);
		intent.putExtra("member_type", 1);
		intent.putExtra("courtyard_id", courtyardId);
		intent.putExtra("isManager", isManager);
		startActivity(intent);
	}

	public void openResignManager() {
		Intent intent = new Intent(CommunityManageActivity.this,
				ResignManagerActivity.class);
		intent.putExtra("courtyard_name", courtyardName);
		intent.putExtra("courtyard_id", courtyardId);
		intent.putExtra("isManager", isManager);
		startActivity(intent);
	}

	/**
	 * If the lat or lng extras were missing, put with a null value leaves that key out of the
	 * request body.
	 */
	private void loadCommunityDetails() {
		GetDetailsCallBack callback = new GetDetailsCallBack(
				CommunityManageActivity.this);
		JSONObject json = new JSONObject();
		try {
			json.put("longitude", longitude);
			json.put("latitude", latitude);
			json.put("courtyard_id", courtyardId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.getCourtyardDetails(CommunityManageActivity.this, callback, json);
	}

	/**
	 * Only non-empty fields are sent, so a bean carrying only a cover or only a portrait, as
	 * ImageSaveCallback builds, changes just that field.
	 */
	private void uploadCourtyardInfo(CourtyardBean bean) {
		UpdateCommunityCallback callback = new UpdateCommunityCallback(
				CommunityManageActivity.this);
		JSONObject json = new JSONObject();
		try {
			json.put("courtyard_id", bean.getCourtyard_id());
			if (!TextUtils.isEmpty(bean.getPortrait())) {
				json.put("portrait", bean.getPortrait());
			}
			if (!TextUtils.isEmpty(bean.getCover())) {
				json.put("cover", bean.getCover());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.updateCourtyard(CommunityManageActivity.this, callback, json);
	}

	public void showAvatarDialog() {
		// Resets the name so that the later saveAvatar call takes the preview-and-upload branch.
		photoName = defaultPhotoName;
		SelectPhotoDialog dialog = new SelectPhotoDialog(CommunityManageActivity.this,
				R.style.default_custom_dialog, new AvatarPhotoClickListener(this), 1);
		dialog.show();
	}

	public void showCoverDialog() {
		photoName = defaultPhotoName;
		SelectPhotoDialog dialog = new SelectPhotoDialog(CommunityManageActivity.this,
				R.style.default_custom_dialog, new CoverPhotoClickListener(this), 1);
		dialog.show();
	}

	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadCommunityDetails();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored. The checks are separate ifs, but at most one
		// request code can match.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				// The camera returns no data URI here; the picture was written to tempFilePath,
				// which pickPhoto passed as EXTRA_OUTPUT.
				Uri fileUri = Uri.fromFile(new File(tempFilePath));
				cropAvatar(fileUri);
			}
			if (requestCode == REQUEST_GALLERY) {
				Uri uri = data.getData();
				cropAvatar(uri);
			}
			if (requestCode == REQUEST_CROP_AVATAR) {
				// The crop screen returns the bitmap in the "data" extra because cropAvatar and
				// cropCover set return-data to true.
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				if (bitmap != null) {
					saveAvatar(bitmap);
				}
			}
			if (requestCode == REQUEST_CAMERA_COVER) {
				Uri fileUri = Uri.fromFile(new File(tempFilePath));
				cropCover(fileUri);
			}
			if (requestCode == REQUEST_GALLERY_COVER) {
				Uri uri = data.getData();
				cropCover(uri);
			}
			if (requestCode == REQUEST_CROP_COVER) {
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				if (bitmap != null) {
					saveCover(bitmap);
				}
			}
		}
	}

	public void cropAvatar(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("lorvalio.crop.aciton");
		intent.putExtra("photo_uri", uri);
		intent.putExtra("crop", "true");
		// Square crop: aspect 1:1 with a 320x320 output; cropCover uses 4:3 with 480x360, and 480
		// / 4 * 3 = 360 keeps the output at that ratio.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP_AVATAR);
	}

	public void cropCover(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("lorvalio.crop.aciton");
		intent.putExtra("photo_uri", uri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 360);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP_COVER);
	}

	private void saveAvatar(Bitmap bitmap) {
		if (photoName != null) {
			if (photoName.equals(defaultPhotoName)) {
				avatarView.setBackgroundDrawable(null);
				avatarView.setImageBitmap(bitmapUtil
						.toAvatarBitmap(bitmap));
			}
			// The path is built from the module and photoName. With the default name, the avatar
			// and the cover get the same file, so each new picture of either kind replaces the
			// last one.
			String directory = this.pathConfigManager.getSavePathFromModule(this,
					Module.CMNT_1, photoName);
			// The local path is stored on the bean before the write and upload, when the details
			// load has already set courtyard.
			if (courtyard != null) {
				courtyard.setPortrait(directory);
			}
			// saveBitmapToFile recycles the bitmap, so it must not be used after this call.
			saveBitmapToFile(bitmap, directory);
			if (photoName.equalsIgnoreCase(defaultPhotoName)) {
				// The upload starts after the write because the upload manager later reads the
				// picture from this path.
				uploadImage(directory);
			}
		}
	}

	private void saveCover(Bitmap bitmap) {
		if (photoName != null) {
			if (photoName.equals(defaultPhotoName)) {
				coverView.setBackgroundDrawable(null);
				coverView.setImageBitmap(Bitmap
						.createBitmap(bitmap));
			}
			String directory = this.pathConfigManager.getSavePathFromModule(this,
					Module.CMNT_1, photoName);
			// Same as in saveAvatar: the local path goes on the bean only once the details have
			// loaded.
			if (courtyard != null) {
				courtyard.setCover(directory);
			}
			saveBitmapToFile(bitmap, directory);
			if (photoName.equalsIgnoreCase(defaultPhotoName)) {
				uploadImage(directory);
			}
		}
	}

	private void uploadImage(final String path) {
		// Kept in requestHandler; its onSuccess carries the returned token and this path on to
		// cacheImage.
		requestHandler = new ImageUploadHandler(this, path);
		JSONObject json = new JSONObject();
		try {
			json.put("haha", "haha");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestImageUpload(
				CommunityManageActivity.this, requestHandler, json);

	}

	/**
	 * key is the token from ImageUploadHandler and filename is the local path. If the file is
	 * gone, the method returns without uploading, so no update follows.
	 */
	private void cacheImage(String key, String filename) {
		String value = "";
		try {
			File file = new File(filename);
			if (!file.exists()) {
				return;
			}
			// If encoding throws FileNotFoundException, value keeps its initial value and the
			// upload still goes ahead.
			value = FileUtils.encodeFile(file, FileUtils.ENCODE_MODE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The upload manager gets the local path, the encoded value and the token;
		// ImageSaveCallback handles completion.
		LorvalioApplication.getApplication().getUploadManager().put(filename, value,
				key, new ImageSaveCallback(this), null);
	}

	private void saveBitmapToFile(Bitmap bitmap, String dstPath) {
		// An existing file is deleted so the stream writes a fresh one. Otherwise the parent
		// directory is created, but mkdir adds only one missing level.
		File file = new File(dstPath);
		if (file.exists()) {
			file.delete();
		} else {
			// dstPath must contain "/": without one, lastIndexOf returns -1 and substring throws.
			String pathTemp = dstPath.substring(0, dstPath.lastIndexOf("/"));
			File tempDir = new File(pathTemp);
			if (!tempDir.exists()) {
				tempDir.mkdir();
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(dstPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fos != null) {
			// The picture is written as JPEG at quality 90; the boolean result of compress is not
			// checked.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The bitmap is recycled after writing, so callers own it no longer once this
				// method returns.
				if (bitmap != null && !bitmap.isRecycled()) {
					try {
						bitmap.recycle();
					} catch (Exception e) {
					}
				}
			}

		}
	}

	/** Set by uploadImage: the upload token request's handler. */
	BaseHttpClient requestHandler;

	/** Opens the camera (into tempFilePath) or the album for a new picture. */
	static void pickPhoto(CommunityManageActivity activity, int source, int cameraRequest, int galleryRequest) {
		if (source == SelectPhotoDialog.FROM_CAMERA) {
			// A timestamped name such as camera_<millis>.jpg keeps each capture separate from the
			// cropped file, which uses defaultPhotoName.
			activity.tempFilePath = activity.pathConfigManager.getSavePathFromModule(activity, Module.CMNT_1, "camera_" + System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set, the camera writes the full picture to this file instead of
			// returning it in the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.tempFilePath)));
			activity.startActivityForResult(intent, cameraRequest);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK);
			// ACTION_PICK filtered to images returns the chosen item's URI in the result intent's
			// data.
			intent.setType(IMAGE_TYPE);
			activity.startActivityForResult(intent, galleryRequest);
		}
	}

	/** The avatar's picture comes from the camera or the album, then is cropped square. */
	static class AvatarPhotoClickListener implements SelectPhotoDialog.OnPhotoSourceListener {
		private final CommunityManageActivity activity;

		AvatarPhotoClickListener(CommunityManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPhotoSource(int source) {
			// The nested class reads the activity's private request codes directly, so the avatar
			// listener always starts requests that end in cropAvatar.
			pickPhoto(activity, source, activity.REQUEST_CAMERA, activity.REQUEST_GALLERY);
		}
	}

	/** The cover's picture comes from the camera or the album, then is cropped 4:3. */
	static class CoverPhotoClickListener implements SelectPhotoDialog.OnPhotoSourceListener {
		private final CommunityManageActivity activity;

		CoverPhotoClickListener(CommunityManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPhotoSource(int source) {
			pickPhoto(activity, source, activity.REQUEST_CAMERA_COVER, activity.REQUEST_GALLERY_COVER);
		}
	}

	/** The courtyard's details: name, cover and portrait are shown and kept for later updates. */
	static class GetDetailsCallBack extends BaseHttpClient {
		private final CommunityManageActivity activity;

		GetDetailsCallBack(CommunityManageActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			// A response without a courtyard object returns here and leaves courtyard as it was,
			// possibly still null.
			com.alibaba.fastjson.JSONObject data = CmntJson.data(responseString).getJSONObject("courtyard");
			if (data == null) {
				return;
			}
			activity.courtyard = data.toJavaObject(CourtyardBean.class);
			// The intent's id is used when the response has none, because ImageSaveCallback copies
			// the id from this bean into the update.
			if (TextUtils.isEmpty(activity.courtyard.getCourtyard_id())) {
				activity.courtyard.setCourtyard_id(activity.courtyardId);
			}
			if (!TextUtils.isEmpty(activity.courtyard.getName())) {
				activity.courtyardName = activity.courtyard.getName();
				activity.nameView.setText(activity.courtyardName);
			}
			if (!TextUtils.isEmpty(activity.courtyard.getCover())) {
				// Stored cover and portrait values go through CmntImages.resolve before the image
				// loader displays them, each with its own default drawable.
				activity.imageLoader.displayImage(CmntImages.resolve(activity.courtyard.getCover()), activity.coverView, activity.coverDisplayOptions);
			}
			if (!TextUtils.isEmpty(activity.courtyard.getPortrait())) {
				activity.imageLoader.displayImage(CmntImages.resolve(activity.courtyard.getPortrait()), activity.avatarView, activity.avatarDisplayOptions);
			}
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			// The raw response string is shown as the toast text.
			Toast.makeText(activity, responseString, Toast.LENGTH_SHORT).show();
		}
	}

	/** Saved on the server: the details are loaded again. */
	static class UpdateCommunityCallback extends CmntCallbacks.ReportCallback {
		private final CommunityManageActivity activity;

		UpdateCommunityCallback(CommunityManageActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		void done(String responseString) {
			// A local broadcast is used rather than a direct call. RefreshReceiver reloads the
			// details, and onSuccess then replaces courtyard, including the local path that
			// saveAvatar or saveCover set.
			LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH_COMMUNITY_DETAILS"));
		}
	}

	/** With an upload token the saved picture goes to the image host. */
	static class ImageUploadHandler extends BaseHttpClient {
		private final CommunityManageActivity activity;
		private final String path;

		ImageUploadHandler(CommunityManageActivity activity, String path) {
			this.activity = activity;
			this.path = path;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			String token = "";
			try {
				// The token is the response's "data" field. On a parse error or a missing field it
				// stays an empty string and is still passed to cacheImage.
				token = new org.json.JSONObject(responseString).optString("data", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			activity.cacheImage(token, path);
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			Toast.makeText(activity, responseString, Toast.LENGTH_SHORT).show();
		}
	}

	/** The picture is on the image host: its key becomes the cover or the portrait, saved on the server. */
	static class ImageSaveCallback implements UpCompletionHandler {
		private final CommunityManageActivity activity;

		ImageSaveCallback(CommunityManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			// The upload fails here if the result is missing or not OK, or if the details never
			// loaded, since the courtyard id comes from courtyard.
			if (info == null || !info.isOK() || activity.courtyard == null) {
				Toast.makeText(activity, activity.getString(R.string.fail_get_data), Toast.LENGTH_SHORT).show();
				return;
			}
			// The key the host returns in the response is preferred; the key argument is the
			// fallback.
			String uploaded = response != null ? response.optString("key", key) : key;
			CourtyardBean bean = new CourtyardBean();
			bean.setCourtyard_id(activity.courtyard.getCourtyard_id());
			// A new bean with only the id and one image field is sent, so the other image stays
			// unchanged on the server.
			if (activity.isCoverMode()) {
				bean.setCover(uploaded);
			} else {
				bean.setPortrait(uploaded);
			}
			activity.uploadCourtyardInfo(bean);
		}
	}
}
