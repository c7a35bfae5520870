/*
 * Shows a child's growth calendars or albums in a grid, chosen by the "type" intent extra.
 * onCreate wires the buttons and title, and onResume reloads the matching list each time the
 * screen returns to the front, so albums edited in BabydiaryEditAlbumsActivity show up on return.
 * Both loaders request page 1 with a page size of 999. On success they either show the grid with a
 * new adapter, or hide it and show the empty-state scroll view with an add button. Only the albums
 * type leads anywhere from the add buttons or from item taps.
 */
package com.lorvalio.ui.babydiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.BabydiaryBookAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.BabydiaryBookEntry;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.BmbScrollView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 分类列表
 * 
 */
public class BabydiaryBookListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private GridView mGridView;
	private BabydiaryBookAdapter adapter;

	private String type;
	private TextView right_btn;
	private BmbScrollView bmbScrollView;

	private Button btn_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babydiary_book_list);

		findViewById(R.id.left_btn).setOnClickListener(this);

		right_btn = (TextView) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText("添加");
		right_btn.setOnClickListener(this);

		type = getIntent().getStringExtra("type");
		// Any type other than TYPE_CALENDARS, including null, gets the album title.
		if (BabydiaryBookEntry.TYPE_CALENDARS.equals(type)) {
			setTitleInfo("宝宝成长台历");
		} else {
			setTitleInfo("宝宝成长纪念册");
		}
		mGridView = (GridView) findViewById(R.id.asset_grid);
		mGridView.setOnItemClickListener(this);
		bmbScrollView = (BmbScrollView) findViewById(R.id.bmbScrollView);

		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A type matching neither constant loads nothing, so the views keep their layout defaults.
		if (BabydiaryBookEntry.TYPE_CALENDARS.equals(type)) {
			loadCalendarsList();
		} else if (BabydiaryBookEntry.TYPE_ALBUMS.equals(type)) {
			loadAlbumsList();
		}
	}

	/**
	 * 台历
	 */
	private void loadCalendarsList() {
		// Differs from the albums loader only in its endpoint, in leaving right_btn alone and in
		// skipping initImageView on an empty result.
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
					String data = new JSONObject(responseString).optString("data", "");
					ArrayList<BabydiaryBookEntry> tmpList = BabydiaryBookEntry
							.parseJsonByType(new JSONObject(data), "list");

					// A null or empty list switches to the empty-state view.
					if (tmpList != null && tmpList.size() > 0) {
						mGridView.setVisibility(View.VISIBLE);
						bmbScrollView.setVisibility(View.GONE);
						btn_add.setVisibility(View.GONE);
						// A new adapter is built for each response, so onItemClick always indexes
						// the latest list.
						adapter = new BabydiaryBookAdapter(BabydiaryBookListActivity.this, tmpList);
						mGridView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						mGridView.setVisibility(View.GONE);
						bmbScrollView.setVisibility(View.VISIBLE);
						btn_add.setVisibility(View.VISIBLE);
					}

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
			String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity()
					.getChild_id();

			json.put("user_child_id", user_child_id);
			json.put("pageindex", "1");
			// The size of 999 is meant to fit the whole list in one request; no further pages are
			// ever fetched.
			json.put("pagesize", "999");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BmbHttpTools.D19_requestCalendarList(BabydiaryBookListActivity.this, httpClient, json);
	}

	/**
	 * 纪念册
	 */
	private void loadAlbumsList() {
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
					String data = new JSONObject(responseString).optString("data", "");
					ArrayList<BabydiaryBookEntry> tmpList = BabydiaryBookEntry
							.parseJsonByType(new JSONObject(data), "list");

					if (tmpList != null && tmpList.size() > 0) {
						mGridView.setVisibility(View.VISIBLE);
						bmbScrollView.setVisibility(View.GONE);
						btn_add.setVisibility(View.GONE);
						// Unlike calendars, albums hides the top add button when the list is
						// empty, leaving btn_add as the only way to add.
						right_btn.setVisibility(View.VISIBLE);
						adapter = new BabydiaryBookAdapter(BabydiaryBookListActivity.this, tmpList);
						mGridView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						mGridView.setVisibility(View.GONE);
						bmbScrollView.setVisibility(View.VISIBLE);
						btn_add.setVisibility(View.VISIBLE);
						right_btn.setVisibility(View.GONE);
						initImageView();
					}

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
			String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity()
					.getChild_id();

			json.put("user_child_id", user_child_id);
			json.put("pageindex", "1");
			json.put("pagesize", "999");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BmbHttpTools.D12_requestAlbumList(BabydiaryBookListActivity.this, httpClient, json);
	}

	/**
	 * Sizes image_1 to the full screen width, with its height set in a 3814:1080 ratio to the
	 * width. For example, a width of 720 gives 720 × 3814 / 1080 = 2542.67, which the int cast
	 * truncates to 2542.
	 */
	private void initImageView() {
		ImageView image_1 = (ImageView) findViewById(R.id.image_1);

		float w = LorvalioApplication.getApplication().getDeviceManager().getScreen_width();
		LorvalioApplication.getApplication().getDeviceManager().getScreen_height();

		// The cast requires image_1's parent to be a RelativeLayout; any other parent throws
		// ClassCastException.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image_1.getLayoutParams();
		lp.width = (int) w;
		lp.height = (int) (w * 3814.0f / 1080.0f);
		image_1.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
		// Both add buttons open the album editor with no album_id, and only for the albums type;
		// for calendars the tap does nothing.
		case R.id.btn_add:
			if (BabydiaryBookEntry.TYPE_ALBUMS.equals(type)) {
				startActivity(this, BabydiaryEditAlbumsActivity.class);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id, not the position, is used as the adapter index.
		int p = (int) id;
		BabydiaryBookEntry entry = (BabydiaryBookEntry) adapter.getItem(p);

		if (BabydiaryBookEntry.TYPE_ALBUMS.equals(type)) {
			// An album tap opens the editor for that album; calendar taps are ignored.
			Intent intent = new Intent(this, BabydiaryEditAlbumsActivity.class);
			intent.putExtra("album_id", entry.getAlbum_id());
			startActivity(intent);

		}
	}
}
