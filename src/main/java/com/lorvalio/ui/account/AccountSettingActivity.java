/*
 * Shows the signed-in account's profile (avatar, name, gender, region and bean count) and sends
 * edits back to the server. On create it restores any pending photo paths, binds the views and
 * fetches the account; the response is copied field by field into the application's shared account
 * entity, which then drives what is shown. Name, region and avatar edits all write into that same
 * entity first and then send it through requestAccountInfoModify, which broadcasts a refresh when
 * the server answers success. An avatar change runs as a chain: pick or capture, crop to 320x320,
 * save as JPEG, fetch an upload token, upload to Qiniu, store the returned key as the portrait,
 * then send the modify request.
 */
package com.lorvalio.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.dialog.EditDialog;
import com.lorvalio.ui.manager.PathConfigManager;
import com.lorvalio.ui.model.AccountEntity;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.utils.FileUtils;
import com.lorvalio.ui.utils.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Don't set any functional item here,Just for keep the account information updated	
 *
 */
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * View fields bound in initView; the gender row is made read-only there, so only avatar, name
	 * and region react to taps.
	 */
	RelativeLayout relativelayoutAvatar;
	ImageView imageviewAvatar;
	BeautifulTextview beautifulTextviewUserName;
	BeautifulTextview beautifulTextviewGender;
	BeautifulTextview beautifulTextviewRegion;
	BeautifulItemView beautifulItemviewSpea;

	private DisplayImageOptions option;
	private ImageLoader mImageLoadering;
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes for camera capture, gallery pick and crop result; onActivityResult routes each
	 * one, with the first two both leading into the crop step.
	 */
	private final int PHOTOHRAPH_HEAD = 10012;
	private final int PHOTOZOOM_HEAD = 10022;
	private final int PHOTORESOULT = 10032;
	/**
	 * Path the camera app writes its full image to; set to an empty string when the gallery is
	 * used, because that image comes back as a URI instead.
	 */
	private String tempfile;
	/**
	 * Target file name for the cropped bitmap; it stays null until the avatar row is tapped, and
	 * while it is null saveImageBitmap neither shows nor saves anything.
	 */
	private String photoName = null;
	private String tempPhotoName = "account_head.jpg";
	private PathConfigManager pathmag = new PathConfigManager();
	private ImageTools imageTools = new ImageTools();
	
	/**
	 * The camera or gallery app may cause this activity to be recreated before onActivityResult
	 * runs, so the output path and target name are saved here and read back in onCreate under the
	 * same keys.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("tempfile", tempfile);
		outState.putString("photoName", photoName);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Restored before initView and requestAccountInfo so a pending capture result can still
        // find its file.
        if (savedInstanceState != null) {
        	tempfile = savedInstanceState.getString("tempfile");
        	photoName = savedInstanceState.getString("photoName");
        }	
        
		setContentView(R.layout.activity_account_setting);
		
		setTitleInfo(getResources().getString(R.string.personal_info));
		initView();
		//get account
		requestAccountInfo();
		
	}

	@Override
	protected void onResume() {
		// when activity resumes check whether the region is updated
		super.onResume();
		// Any non-empty region name in the shared entity triggers a modify request, which includes
		// the first resume after onCreate and every return from the region picker.
		if(!TextUtils.isEmpty(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getRegion_name())){
			beautifulTextviewRegion.showContent(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getRegion_name());
			LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setRegion_name(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getRegion_name());
			LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setRegion_id(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getRegion_id());
	    	
			requestAccountInfoModify();		
			
		}
		
	}

	private void initView(){
		findViewById(R.id.left_btn).setOnClickListener(this);
		relativelayoutAvatar=(RelativeLayout)findViewById(R.id.relativelayout_avatar);
		relativelayoutAvatar.setOnClickListener(this);
		imageviewAvatar=(ImageView)findViewById(R.id.imageview_avatar);
		beautifulTextviewUserName=(BeautifulTextview)findViewById(R.id.beautifultextview_username);
		beautifulTextviewUserName.setOnClickListener(this);
		beautifulTextviewGender=(BeautifulTextview)findViewById(R.id.beautifultextview_gender);
		beautifulTextviewGender.setIsEditable(false);
		beautifulTextviewRegion=(BeautifulTextview)findViewById(R.id.beautifultextview_region);
		beautifulTextviewRegion.setOnClickListener(this);
		beautifulItemviewSpea=(BeautifulItemView)findViewById(R.id.beautifulitemview_bean);
		
		
	}
	
	/**
	 * Asks the server for the account by id only; the client is stored in the inherited httpClient
	 * field and its callbacks fill the views.
	 */
	private void  requestAccountInfo(){
		 JSONObject json=new JSONObject();
		 try {
			json.put("user_account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
		} catch (JSONException ex) {
		
			ex.printStackTrace();
			}
		 httpClient= new BaseHttpClient() {
				@Override
				protected void onStart() {
					
				}

				@Override
				protected void onFinish() {
					
				}

				@Override
				protected void onSuccess(int statusCode, String responseString) {
					try {
						JSONObject responseJsonObject = new JSONObject(responseString);							
						String data=responseJsonObject.optString("data", "");
						// A missing or empty data value leaves both the views and the cached
						// entity as they were.
						if(!TextUtils.isEmpty(data)){
							// The response is parsed with fastjson into a temporary entity and
							// only the listed fields are copied onto the shared instance, so other
							// screens holding that instance see the new values.
							AccountEntity tempEntry=com.alibaba.fastjson.JSONObject.parseObject(data, AccountEntity.class);
							AccountEntity entry=LorvalioApplication.getApplication().getAccountManager().getAccountEntity();
							entry.setUser_account_id(tempEntry.getUser_account_id());
							entry.setName(tempEntry.getName());
							entry.setPortrait(tempEntry.getPortrait());
							entry.setSex(tempEntry.getSex());
							entry.setSpea(tempEntry.getSpea());
							entry.setUser_rank_id(tempEntry.getUser_rank_id());
							entry.setRegion_id(tempEntry.getRegion_id());
							entry.setRegion_name(tempEntry.getRegion_name());
							LorvalioApplication.getApplication().getAccountManager().setAccountEntity(entry);//save to cache
							// A portrait containing "http:" is displayed as-is; anything else is
							// treated as an upload key and turned into a URL by getQnImageUrl,
							// which is the form uploadToQiNiu stores.
							if(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getPortrait().contains("http:")){
								LorvalioApplication.getApplication().getImageLoder().displayImage(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getPortrait(), imageviewAvatar,option);
							}else{
								LorvalioApplication.getApplication().getImageLoder().displayImage(LorvalioApplication.getApplication().getQnImageUrl(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getPortrait()), imageviewAvatar,option);
							}
							LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setPortrait(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getPortrait());
							beautifulTextviewUserName.showContent(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getName());
					        // Only the string "1" shows male; every other value, including an
					        // empty one, shows female.
					        if(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getSex().equals("1")){
					        	beautifulTextviewGender.showContent(getString(R.string.male));
					        }else{
					        	beautifulTextviewGender.showContent(getString(R.string.female));
					        }      
					         beautifulItemviewSpea.setBeanCount(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getSpea());//弄点绿豆
					         LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setSpea(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getSpea());//save
					         
					        beautifulTextviewRegion.showContent(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getRegion_name());
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}		
				
				}

				@Override
				protected void onFailure(int statusCode, String responseString) {
					
				}
			 };
			 BmbHttpTools.A12_requestAccountInfo(this,httpClient,json);//request account info by account_id
		
	}
	
	
	/**
	 * Sends id, name, portrait, sex and region id read from the shared entity, so callers must
	 * update the entity before calling; the bean count is not part of the request.
	 */
	private void requestAccountInfoModify(){
		 JSONObject json=new JSONObject();
		 try {
			json.put("user_account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
			json.put("name", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getName());
			json.put("portrait",LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getPortrait());
			json.put("sex",LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getSex());
			json.put("region_id",LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getRegion_id());
		} catch (JSONException ex) {
		
			ex.printStackTrace();
		}		 
		 BaseHttpClient httpClientModifyInfo= new BaseHttpClient() {
				@Override
				protected void onStart() {
					
				}

				@Override
				protected void onFinish() {
					
				}

				@Override
				protected void onSuccess(int statusCode, String responseString) {
					try {
						JSONObject responseJsonObject = new JSONObject(responseString);							
						String data=responseJsonObject.optString("data", "");
						// Only a data value of exactly "1" counts as success; the broadcast action
						// string must match what the refresh receivers register for.
						if(!TextUtils.isEmpty(data)&&data.equals("1")){
							LocalBroadcastManager.getInstance(AccountSettingActivity.this).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH_ACCOUNT"));
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}		
				
				}

				@Override
				protected void onFailure(int statusCode, String responseString) {
					
				}
			 };
			 BmbHttpTools.A7_requestModifyInfo(this,httpClientModifyInfo,json);//request modify info by account_id
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.relativelayout_avatar:
			// Setting photoName here is what later lets saveImageBitmap preview, save and upload
			// the cropped result.
			photoName = tempPhotoName;
			setHeadPhoto();
			break;
		case R.id.beautifultextview_username:
		    final EditDialog editDialog=new EditDialog(this);
			editDialog.setContent(beautifulTextviewUserName.getText());
			editDialog.setHint(getResources().getString(R.string.enter_name));
			editDialog.setLetterMaxCount(16);
			editDialog.setOKOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entity is updated before the request because requestAccountInfoModify
					// reads the name from it, not from the dialog.
					beautifulTextviewUserName.showContent(editDialog.getContent());
					LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setName(editDialog.getContent());
					requestAccountInfoModify();
					editDialog.cancel();
				}
			});
			editDialog.show();
			break;
		case R.id.beautifultextview_region:
			// No result is requested; the chosen region is read from the shared entity in onResume
			// when this screen comes back.
			Intent intent =new Intent(this,LocationProvinceActivity.class);
			startActivity(intent);
			
			break;
		default:
			break;
		}
		
	}
	
	private void setHeadPhoto() {
		try {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(AccountSettingActivity.this);
			mBuilder.setTitle("上传照片");
			mBuilder.setItems(new String[] { "选择本地图片", "拍照" }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index follows the item array order: 0 opens the gallery, 1 opens the
					// camera.
					switch (which) {
					case 0:
						try {
							tempfile = "";
							Intent intent_carema = new Intent(Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent_carema.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
							startActivityForResult(intent_carema, PHOTOZOOM_HEAD);
						} catch (Exception e) {
							e.printStackTrace();
							displayMsg("加载失败...");
						}

						break;
					case 1:
						try {
							// The camera is told to write to this file through the output extra,
							// so its result carries no image and onActivityResult rebuilds the URI
							// from tempfile.
							tempfile = pathmag.getSavePathFromModule(AccountSettingActivity.this, PathConfigManager.Module.BabyInfo,"acccount_headtemp.jpg");
							Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
							it.putExtra("output", Uri.fromFile(new File(tempfile)));
							startActivityForResult(it, PHOTOHRAPH_HEAD);
						} catch (Exception e) {
							e.printStackTrace();
							displayMsg("加载失败...");
						}
						break;
					default:
						break;
					}
				}
			});
			mBuilder.setNeutralButton("取消", null);
			mBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; for a gallery pick the image URI arrives in data, for a
		// capture it comes from tempfile.
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTOHRAPH_HEAD) {
				Uri uri = Uri.fromFile(new File(tempfile));
				startPhotoZoom(uri);
			}
			if (requestCode == PHOTOZOOM_HEAD) {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
			if (requestCode == PHOTORESOULT) {
				Bitmap bitmap = data.getParcelableExtra("data");
				if (bitmap != null) {
					saveImageBitmap(bitmap);
				}
			}
		}
	}
	
	public void startPhotoZoom(Uri uri) {
		// Starts the crop screen through an app-specific action, asking for a square crop scaled
		// to 320x320 and returned inline as a bitmap in the data extra, which arrives back as
		// PHOTORESOULT.
		Intent intent = new Intent("lorvalio.crop.aciton");
		intent.putExtra("photo_uri", uri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true); 
		startActivityForResult(intent, PHOTORESOULT);
	}
	
	
	private void saveImageBitmap(Bitmap bitmap) {
		// The round preview is made before saveBitmap runs, because saveBitmap recycles the bitmap
		// after writing it.
		if (photoName != null && photoName.equals(tempPhotoName)) {
			imageviewAvatar.setBackgroundDrawable(null);
			imageviewAvatar.setImageBitmap(imageTools.toRoundBitmap(bitmap));
		}

		String path = null;
		if (photoName != null) {
			// The square bitmap is written under photoName in the BabyInfo module directory, and
			// that saved file is what gets uploaded.
			path = pathmag.getSavePathFromModule(this, PathConfigManager.Module.BabyInfo, photoName);
			saveBitmap(bitmap, path);
			if (photoName.equalsIgnoreCase(tempPhotoName)) {
				requestToken(path);
			}
		}
	}
	
	/**
	 * Fetches an upload token; a progress dialog is shown on start and dismissed on finish, and a
	 * failure shows the server's response text.
	 */
	private void requestToken(final String path) {
		httpClient = new BaseHttpClient() {

			@Override
			public void onStart() {
				if (!isFinishing() && progressDialog != null) {
					progressDialog.show();
				}
			}

			@Override
			public void onFinish() {
				onFinishedRefresh();
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onSuccess(int statusCode, String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					String data = jsonObject.optString("data", "");
					// The data field holds a JSON object whose token field is passed with the
					// saved path to uploadToQiNiu.
					JSONObject jsonData = new JSONObject(data);
					String token = jsonData.optString("token", "");
					uploadToQiNiu(token, path);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String responseString) {
				displayMsg(responseString);
			}
		};

		JSONObject json = new JSONObject();
		try {
			json.put("haha", "haha");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BmbHttpTools.Global3_qiniuToken(this, httpClient, json);

	}
	
	/**
	 * The upload key is the MD5 of the saved file, so the same image always gets the same key; if
	 * the file is missing nothing is uploaded.
	 */
	private void uploadToQiNiu(String token, String path) {
		String key = "";

		try {
			File f = new File(path);
			
			if (!f.exists()) {
				return;
			}
			
			key = FileUtils.getMd5ByFile(f);//换意思了 给他用key方法保存md5值
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		LorvalioApplication.getApplication().getUploadManager().put(path, key, token, new UpCompletionHandler() {

			@Override
			public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
				// The returned key becomes the portrait and is sent to the server; because it has
				// no "http:", later displays go through getQnImageUrl.
				if (jsonObject != null) {
					String qnHeaderUrl = jsonObject.optString("key", "");
					LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setPortrait(qnHeaderUrl);
					requestAccountInfoModify();	
				}
			}
		}, null);
	}
	
	/**
	 * Replaces any existing file or, if none exists, creates the parent folder, then writes a JPEG
	 * at quality 90 and recycles the bitmap, so callers must not use the bitmap afterwards.
	 */
	private void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		if (file.exists())
			file.delete();
		else {
			// The parent is everything before the last slash, for example "/a/b/account_head.jpg"
			// gives "/a/b"; mkdir creates only that last level.
			String filepath = path.substring(0, path.lastIndexOf("/"));
			File saveFile = new File(filepath);
			if (!saveFile.exists())
				saveFile.mkdir();
		}
		FileOutputStream outStreamz = null;
		try {
			outStreamz = new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
		if (outStreamz != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStreamz);
			try {
				outStreamz.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (outStreamz != null) {
					try {
						outStreamz.close();
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				}
				if (bitmap != null && !bitmap.isRecycled()) {
					try {
						bitmap.recycle();
					} catch (Exception e) {
						
					}
				}
			}
		}
	}
	
	
}
