/*
 * Shows chat rooms near the user's current position and opens one as a conversation. onCreate
 * builds the views and calls requestRongyunToken, which sends a user who is not logged in to
 * LoginActivity; otherwise it starts a single AMap location and requests a chat token at the same
 * time. When a fix arrives, its latitude and longitude are posted through requestChatroomList,
 * whose response fills the list, the banner image and activity_href. Tapping a row starts
 * ConversationActivity with ry_token, which holds "-1" until the token response has been parsed.
 */
package com.lorvalio.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.ChatroomBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.account.AccountSettingActivity;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.utils.BmbHttpTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityActivity extends BaseActivity implements View.OnClickListener{
	ImageView imageViewBack;
	TextView textViewAddress;
	RelativeLayout relativeLayoutActivity;
	RelativeLayout relativeLayoutNoActivity;
	LinearLayout linearLayoutLocating;
	ListView listViewDistrict;
	ChatroomAdapter chatroomAdapter;
	JSONObject jsonObjectChatroom;
	List<ChatroomBean> listChatroom=new ArrayList<ChatroomBean>();
	public AMapLocationClient mLocationClient = null;
	public AMapLocationListener mLocationListener = null;
	public AMapLocationClientOption mLocationOption = null;
	ImageView imageViewBanner;
	/**
	 * Stays "-1" until the token request succeeds, so a row tapped before then passes "-1" to the
	 * conversation.
	 */
	String ry_token="-1";
	/**
	 * Banner link from the chat room response; while empty, tapping the banner does nothing.
	 */
	String activity_href="";
	
	/**
	 * Creates the location client, its listener and its options, then starts locating; it is
	 * reached only for logged-in users, and a successful fix in the listener is what triggers the
	 * chat room request.
	 */
	private void initLocation(){
		//初始化client
		mLocationClient= new AMapLocationClient(this.getApplicationContext());
		mLocationListener=new AMapLocationListener(){

			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				if (null != aMapLocation) {
					
					// An error code of 0 is the success branch; any other code is only logged, so
					// no chat room request is made and the address label is left unchanged.
					if(aMapLocation.getErrorCode() == 0){
						aMapLocation.getLocationType();
						aMapLocation.getAccuracy();

						//获取定位时间
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = new Date(aMapLocation.getTime());
						df.format(date);

						aMapLocation.getAddress();
						aMapLocation.getCountry();
						aMapLocation.getProvince();
						aMapLocation.getCity();
						aMapLocation.getDistrict();
						aMapLocation.getStreet();
						aMapLocation.getStreetNum();
						aMapLocation.getCityCode();
						aMapLocation.getAdCode();
						
						try {
							// A fresh request body holding only latitude and longitude is built
							// for each fix and kept in jsonObjectChatroom.
							jsonObjectChatroom=new JSONObject();
							jsonObjectChatroom.put("latitude", aMapLocation.getLatitude());
							jsonObjectChatroom.put("longitude", aMapLocation.getLongitude());
							requestChatroomList(jsonObjectChatroom);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The address label joins province, city, district and street with no
						// separators between them.
						textViewAddress.setText(aMapLocation.getProvince()+aMapLocation.getCity()+aMapLocation.getDistrict()+aMapLocation.getStreet());
					} else {
						Log.e("AmapError","location Error, ErrCode:"
								+ aMapLocation.getErrorCode() + ", errInfo:"
								+ aMapLocation.getErrorInfo());
					}
				}
			}
			
		};
		
		//设置监听
		mLocationClient.setLocationListener(mLocationListener);
		//初始化定位参数
		mLocationOption=new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Address lookup is switched on so the province, city, district and street read in the
		// listener can be filled in.
		mLocationOption.setNeedAddress(true);
		mLocationOption.setOnceLocation(true);
        //设置是否强制刷新WIFI
		mLocationOption.setWifiActiveScan(false);
		//设置是否允许模拟位置
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		//给定位客户端赋值
		mLocationClient.setLocationOption(mLocationOption);
		
		//开始定位
		mLocationClient.startLocation();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		initView(this);
		
		requestRongyunToken();
		
	}
	private void initView(Context context){
		imageViewBack=(ImageView) findViewById(R.id.imageview_back);
		imageViewBack.setOnClickListener(this);
		
		textViewAddress=(TextView) findViewById(R.id.textview_address);
		relativeLayoutNoActivity=(RelativeLayout) findViewById(R.id.relativelayout_no_activity);
		linearLayoutLocating=(LinearLayout) findViewById(R.id.linearlayout_locating);
		listViewDistrict=(ListView) findViewById(R.id.listview_districts);
		// No chat rooms near the user (or no fix yet): the empty view shows instead of the list.
		listViewDistrict.setEmptyView(relativeLayoutNoActivity);
		// Row clicks index listChatroom directly, so it must be the list the adapter shows;
		// requestChatroomList keeps the two in step by building each new adapter from the newly
		// parsed list.
		listViewDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent(CommunityActivity.this,ConversationActivity.class);
				intent.putExtra("token",ry_token);
				intent.putExtra("chatroom", listChatroom.get(position).getChatroom());
				intent.putExtra("chatroom_id", listChatroom.get(position).getChatroom_id());
				startActivity(intent);
			}
			
		});
		imageViewBanner=(ImageView) findViewById(R.id.imageview_banner);
		imageViewBanner.setOnClickListener(this);
		
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Location updates stop once the activity is no longer visible; the client itself is
		// released in onDestroy.
		if(mLocationClient!=null){
			mLocationClient.stopLocation();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mLocationClient!=null){
			mLocationClient.onDestroy();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageview_back:
			finish();
			break;
		case R.id.imageview_banner:
			// The banner opens a web page only after a chat room response has supplied a non-empty
			// href.
			if(!TextUtils.isEmpty(activity_href)){
				startWebActivity(R.string.app_name, activity_href);
			}
			break;
		}
		
	}
	
	
	private void requestRongyunToken(){
		// Location and the token request start only for a logged-in user; otherwise LoginActivity
		// is started and this screen is finished, so no location or list request happens.
		if(LorvalioApplication.getApplication().isLogin()){
			initLocation();
			JSONObject jsonObjectRongyun=new JSONObject();
			try {
				jsonObjectRongyun.put("user_account_id",LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			BaseHttpClient httpClient=new BaseHttpClient(){
				@Override
				protected void onStart() {
					
				}

				@Override
				protected void onFinish() {
					
				}

				@Override
				protected void onSuccess(int statusCode, String responseString) {
					try {
						// The token sits inside the "data" member: optString returns it as text,
						// which is parsed again; a missing or empty data leaves ry_token at "-1",
						// and a parse error is only printed.
						String data = new JSONObject(responseString).optString("data", "");
						if (!TextUtils.isEmpty(data)) {
							JSONObject obj = new JSONObject(data);
							ry_token= obj.getString("token");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onFailure(int statusCode, String responseString) {
					// A failure whose text carries the server's incomplete-profile message shows a
					// notice, opens AccountSettingActivity and closes this screen; all other
					// failures are ignored.
					if(responseString.contains("用户个人资料不全")){
						displayMsg(getResources().getString(R.string.info_not_complete));
							Intent intent=new Intent(CommunityActivity.this,AccountSettingActivity.class);
							startActivity(intent);
							finish();
					}
				}
				
			};
			BmbHttpTools.Global2_gettoken(CommunityActivity.this,httpClient, jsonObjectRongyun);
		}else{
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
		
	}

	private void requestChatroomList(JSONObject json) {
		// The progress dialog is shown only while the activity is not finishing, and onFinish
		// dismisses it inside a catch-all so an exception from dismissing cannot escape the
		// callback after onFinishedRefresh has run.
		httpClient=new BaseHttpClient(){
			@Override
			public void onStart() {
				if(!isFinishing()&&progressDialog!=null){
					progressDialog.show();
				}
			}
			@Override
			public void onFinish() {
				onFinishedRefresh();
				try {
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}
			}

			@Override
			protected void onSuccess(int statusCode, String responseString) {
				System.out.println(responseString);
				try {
					// On success the "data" text is mapped with fastjson to a ChatroomBean holding
					// the chat room list and a banner; each response builds a new adapter over
					// that list, replacing the previous one on the ListView.
					String data = new JSONObject(responseString).optString("data", "");
					if (!TextUtils.isEmpty(data)) {
						ChatroomBean chatroomBean=com.alibaba.fastjson.JSONObject.parseObject(data,ChatroomBean.class);
						listChatroom=chatroomBean.getChatrooms();
						
						//加载banner
						LorvalioApplication.getApplication().getImageLoder().displayImage(chatroomBean.getBanner().getImage(),imageViewBanner);
						activity_href = chatroomBean.getBanner().getHref();
						chatroomAdapter=new ChatroomAdapter(CommunityActivity.this,listChatroom);
						listViewDistrict.setAdapter(chatroomAdapter);
						chatroomAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFailure(int statusCode, String responseString) {
					
			}
			
		};
		BmbHttpTools.C1_requestCommunityList(CommunityActivity.this,httpClient, json);
	}
	
	
}
