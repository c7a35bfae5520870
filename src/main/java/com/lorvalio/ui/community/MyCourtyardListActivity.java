package com.lorvalio.ui.community;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.base.VillageEntry;
import com.lorvalio.ui.community.adapter.CourtyardAdapter;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick one or more courtyards to publish the content and file passed in the intent.
 */
public class MyCourtyardListActivity extends BaseActivity implements View.OnClickListener{
	
	TextView rightButton;
	RecyclerView recyclerView;
	CourtyardAdapter courtyardAdapter;
	private RecyclerView.LayoutManager layoutManager;
	
	String filePath;
	private String content;
	
	RelativeLayout emptyLayout;
	
	ArrayList<VillageEntry> villages = new ArrayList<VillageEntry>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before super.onCreate and setContentView, otherwise
		// Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around_list);
		setTitleText("选择小区发布");
		
		if(getIntent()!=null){
			filePath = getIntent().getStringExtra("filePath");
			content = getIntent().getStringExtra("content");
		}
		
		findViewById(R.id.left_btn).setOnClickListener(this);
		rightButton = (TextView)findViewById(R.id.right_btn);
		rightButton.setVisibility(View.VISIBLE);
		// The done button starts disabled and grey. Something outside this method has to enable it
		// once courtyards load.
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
	
	@Override
	protected void loadCourtyards(){
		responseHandler = new MyCourtyardsHandler(this);
		
		JSONObject params = new JSONObject();
		
		try {
			String account_id = LorvalioApplication.getInstance().getAccountManager().getUser().getUser_account_id();
			// Coordinates are sent as strings. getLocation() must be non-null here, since no check
			// guards it.
			params.put("latitude", ""+LorvalioApplication.getInstance().getLocation().getLatitude());
			params.put("longitude", ""+LorvalioApplication.getInstance().getLocation().getLongitude());
			params.put("mine_user_account_id", account_id);
			// A count of "999" asks for all joined courtyards in a single page.
			params.put("count", "999");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestMyCourtyards(this, responseHandler, params);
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
		// courtyardAdapter is never assigned in this class. It must be set, presumably by the
		// response handler, before the done button is pressed.
		if(courtyardAdapter.getSelectedIds().size() == 0){
			showToast("请选择您要分享的社区！");
		}else{
			sendShareRequest();
		}
	}
	
	private void sendShareRequest(){
		// Sharing runs in steps: fetch an upload token, then upload the file, then publish with
		// the uploaded URL. Each handler is swapped into responseHandler in turn.
		responseHandler = new UploadTokenHandler(this);
		
		JSONObject params = new JSONObject();
		
		try {
			params.put("haha", "haha");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestUploadToken(this, responseHandler, params);
	}
	
	private void uploadFile(String key, String fPath){
    	String contents="";
		try {
			File f = new File(fPath);
			// A missing file returns silently, so the upload and publish steps never run and no
			// message is shown.
			if(!f.exists()){
				return;
			}
			// If reading fails, contents stays "" and the upload still goes ahead with an empty
			// string.
			contents = FileUtils.readFileContents(f, FileUtils.DEFAULT_TYPE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	    LorvalioApplication.getInstance().getUploadManager().put(fPath, contents, key, new UploadCompleteHandler(this), null);
	}
	
	private void publishPost(String url){
		responseHandler = new PublishPostHandler(this);
		
		JSONObject params = new JSONObject();
		
		try {
			List<String> courtyardIds = courtyardAdapter.getSelectedIds();
			// Every selected courtyard gets the same post. The file list always holds exactly one
			// entry, the uploaded URL.
			params.put("courtyard_ids", new JSONArray(courtyardIds));
			JSONArray array = new JSONArray();
			JSONObject object = new JSONObject();
			object.put("url", url);
			array.put(object);
			params.put("file", array);
			params.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestPublishPost(this, responseHandler, params);
	}
}
