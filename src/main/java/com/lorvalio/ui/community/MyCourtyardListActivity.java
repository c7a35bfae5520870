/*
 * Lets the user pick courtyards they have joined and publish a post with one file to all of the
 * picked courtyards at once. The steps run one after another through handlers. The joined list
 * fills the adapter and enables the done button, and done asks for an upload token. The token
 * handler uploads the file, the upload callback publishes the post with the returned key, and the
 * publish handler broadcasts a refresh, sets RESULT_OK and closes. The filePath and content extras
 * are read once in onCreate and used at the upload and publish steps.
 */
package com.lorvalio.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.base.VillageEntry;
import com.lorvalio.ui.community.adapter.CourtyardAdapter;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.FileUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCourtyardListActivity extends BaseActivity implements View.OnClickListener{
	
	TextView rightButton;
	RecyclerView recyclerView;
	CourtyardAdapter courtyardAdapter;
	private RecyclerView.LayoutManager layoutManager;
	
	String filePath;
	private String content;
	
	RelativeLayout emptyLayout;
	
	/**
	 * Courtyards returned by the last list request; the adapter is built on this list.
	 */
	ArrayList<VillageEntry> villages = new ArrayList<VillageEntry>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around_list);
		setTitleInfo("选择小区发布");
		
		// A missing extra still leaves filePath or content null, since getStringExtra returns null
		// for an absent key.
		if(getIntent()!=null){
			filePath = getIntent().getStringExtra("filePath");
			content = getIntent().getStringExtra("content");
		}
		
		findViewById(R.id.left_btn).setOnClickListener(this);
		rightButton = (TextView)findViewById(R.id.right_btn);
		rightButton.setVisibility(View.VISIBLE);
		// Done stays disabled and grey until the courtyard list arrives with at least one entry,
		// and that same handler sets courtyardAdapter before enabling it, so confirmShare can read
		// the adapter.
		rightButton.setEnabled(false);
		rightButton.setTextColor(ContextCompat.getColor(this, R.color.text_999));
		rightButton.setText("完成");
		rightButton.setOnClickListener(this);
		
		emptyLayout		= (RelativeLayout)findViewById(R.id.relativelayout_empty);
		
		recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        
        loadCourtyards();
	}
	
	protected void loadCourtyards(){
		// Each step on this screen replaces httpClient with that step's handler.
		httpClient = new MyCourtyardsHandler(this);
		
		JSONObject params = new JSONObject();
		
		try {
			String account_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id();
			// Location and the account id are sent as strings; no index is sent, and count is
			// "999", so the screen makes a single request.
			params.put("latitude", ""+LorvalioApplication.getApplication().getLocation().getLatitude());
			params.put("longitude", ""+LorvalioApplication.getApplication().getLocation().getLongitude());
			params.put("mine_user_account_id", account_id);
			params.put("count", "999");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestMyCourtyards(this, httpClient, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			confirmShare();
			break;

		default:
			break;
		}
	}
	
	private void confirmShare(){
		// An empty selection only shows a toast, and nothing is sent.
		if(courtyardAdapter.getSelectedIds().size() == 0){
			showToast("请选择您要分享的社区！");
		}else{
			sendShareRequest();
		}
	}
	
	private void sendShareRequest(){
		httpClient = new UploadTokenHandler(this);
		
		JSONObject params = new JSONObject();
		
		try {
			params.put("haha", "haha");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestUploadToken(this, httpClient, params);
	}
	
	private void uploadFile(String key, String fPath){
    	String contents="";
		try {
			File f = new File(fPath);
			// A missing file returns here without starting the upload, so no later step runs.
			if(!f.exists()){
				return;
			}
			contents = FileUtils.readFileContents(f, FileUtils.DEFAULT_TYPE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	    LorvalioApplication.getApplication().getUploadManager().put(fPath, contents, key, new UploadCompleteHandler(this), null);
	}
	
	private void publishPost(String url){
		httpClient = new PublishPostHandler(this);
		
		JSONObject params = new JSONObject();
		
		try {
			List<String> courtyardIds = courtyardAdapter.getSelectedIds();
			// All selected courtyard ids go in one request, so a single call publishes the post to
			// each of them.
			params.put("courtyard_ids", new JSONArray(courtyardIds));
			// file is an array holding a single object whose url is the uploaded key.
			JSONArray array = new JSONArray();
			JSONObject object = new JSONObject();
			object.put("url", url);
			array.put(object);
			params.put("file", array);
			params.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestPublishPost(this, httpClient, params);
	}

	/**
	 * The joined courtyards to choose from (groups left out): the list shows them and the done
	 * button is enabled; none shows the empty view.
	 */
	static class MyCourtyardsHandler extends BaseHttpClient {
		private final MyCourtyardListActivity activity;

		MyCourtyardsHandler(MyCourtyardListActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			String data = CmntJson.dataText(responseString);
			activity.villages.clear();
			activity.villages.addAll(VillageEntry.parseEntriesSkipGroups(data));
			// A new adapter is built on every success, so earlier selections are not carried over.
			activity.courtyardAdapter = new CourtyardAdapter(activity, activity.villages);
			activity.recyclerView.setAdapter(activity.courtyardAdapter);
			if (activity.villages.isEmpty()) {
				activity.emptyLayout.setVisibility(View.VISIBLE);
			} else {
				activity.emptyLayout.setVisibility(View.GONE);
				activity.rightButton.setEnabled(true);
				activity.rightButton.setTextColor(ContextCompat.getColor(activity, R.color.text_333));
			}
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			activity.showToast(responseString);
			// On failure the empty layout shows and done stays disabled.
			activity.emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/** The upload token: the file goes up with it (the file's hash is its key). */
	static class UploadTokenHandler extends BaseHttpClient {
		private final MyCourtyardListActivity activity;

		UploadTokenHandler(MyCourtyardListActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onStart() {
			// Disabled before the request so a second tap cannot start another upload; the failure
			// handlers of this step and the later ones enable it again.
			activity.rightButton.setEnabled(false);
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			String token = "";
			try {
				JSONObject data = new JSONObject(responseString).optJSONObject("data");
				// Missing data or a missing token leaves an empty token, which is still passed on
				// to the upload.
				token = data == null ? "" : data.optString("token", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// uploadFile's first argument goes to the upload as its token.
			activity.uploadFile(token, activity.filePath);
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			activity.rightButton.setEnabled(true);
			activity.showToast(responseString);
		}
	}

	/** The file is up: the post is published with its key as the image address. */
	static class UploadCompleteHandler implements UpCompletionHandler {
		private final MyCourtyardListActivity activity;

		UploadCompleteHandler(MyCourtyardListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			// A null info counts as a failure, just as a non-OK one does.
			if (info != null && info.isOK()) {
				activity.publishPost(key);
			} else {
				activity.rightButton.setEnabled(true);
				activity.showToast(info == null ? "上传失败" : "上传失败：" + info.error);
			}
		}
	}

	/** Published in every chosen courtyard: the lists refresh and the screen closes. */
	static class PublishPostHandler extends BaseHttpClient {
		private final MyCourtyardListActivity activity;

		PublishPostHandler(MyCourtyardListActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			activity.showToast(activity.getString(R.string.publish_done));
			// MyFragment's RefreshReceiver listens for this action and loads its courtyard list
			// again.
			LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH"));
			// RESULT_OK tells the caller the post went out.
			activity.setResult(RESULT_OK);
			activity.finish();
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			activity.rightButton.setEnabled(true);
			activity.showToast(responseString);
		}
	}
}
