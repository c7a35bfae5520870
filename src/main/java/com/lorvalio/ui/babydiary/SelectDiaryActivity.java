/*
 * Paged diary picker for building an album. It requests diary entries ten per page into a
 * pull-to-refresh list, lets the user toggle items, and submits the chosen diary ids for the album
 * id it was started with. loadNewData asks for page 1 and loadMoreData for the page after
 * entities' current index; both pass the results to entities.addList and then post entities' state
 * to footerRefresher. Item taps update num and the title count, and the finish button calls
 * confirm, which needs at least 30 selections before submit posts them and broadcasts a refresh
 * for the returned album id.
 */
package com.lorvalio.ui.babydiary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.SelectdiaryAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.BabydiaryAllEntities;
import com.lorvalio.ui.model.BabydiaryAllEntry;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDiaryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private TextView right_btn;
	
	private SelectdiaryAdapter adapter;
	private String album_id;
	/**
	 * The adapter is built on entities.getEntity(), and each load calls notifyDataSetChanged after
	 * addList.
	 */
	private BabydiaryAllEntities entities = new BabydiaryAllEntities();
	/**
	 * Count returned by adapter.changeState on the latest tap; confirm checks it against 30.
	 */
	private int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or requestFeature
		// throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_diary);
		setTitleInfo("已选" + "0" +"张");
		findViewById(R.id.left_btn).setOnClickListener(this);
		album_id = getIntent().getStringExtra("album_id");
		
		right_btn = (TextView) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText("完成");
		right_btn.setOnClickListener(this);
		
		bmbListView = (BmbListView) findViewById(R.id.mylist);
        adapter = new SelectdiaryAdapter(this, entities.getEntity());
        bmbListView.setAdapter(adapter);
        bmbListView.setOnItemClickListener(this);
        bmbListView.setOnLastItemVisibleListener(this);
        bmbListView.setOnRefreshListener(this);
        // PULL_FROM_START allows only pull-down refresh; further pages come through the
        // last-item-visible listener.
        bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        bmbListView.setShowIndicator(false);
        footer = bmbListView.getFooterLoadingView();
        // The first page is requested as soon as the views are wired.
        loadNewData();
        
	}
	
	@Override
    protected void loadNewData() {
        // Each load replaces httpClient with a new set of callbacks.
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
                // Any exception from dismissing the dialog is ignored, so onFinish always
                // completes.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(int reason, String response) {
                try {
                    // The response is parsed twice: its "data" string is itself JSON holding the
                    // entries plus pagecount and pageindex. A missing data field gives an empty
                    // string, the inner parse throws JSONException, and the exception is only
                    // printed.
                    JSONObject jj = new JSONObject(response);
                    String data = jj.optString("data", "");
                    JSONObject j = new JSONObject(data);
                    ArrayList<BabydiaryAllEntry> tmpList = BabydiaryAllEntities.parseJson(j);

                    // A page count of 0 and an index of 1 are used when the server leaves the
                    // fields out.
                    int pageCount = j.optInt("pagecount", 0);
                    int currentPageIndex = j.optInt("pageindex", 1);

                    entities.addList(tmpList, pageCount, currentPageIndex);
                    adapter.notifyDataSetChanged();

                    // footerRefresher receives entities' state as the message's what value, so the
                    // footer follows the state after this page.
                    Message msg = footerRefresher.obtainMessage();
                    msg.what = entities.getCurrentStat();
                    footerRefresher.sendMessage(msg);
                    
                    onStartRefresh();
                } catch (JSONException e) {
                	e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorStatus, String response) {
                displayMsg(response);
            }
        };
        JSONObject json = new JSONObject();
        try {
            // Both ids come from the signed-in account entity; this first-page request sends
            // pageindex as a string, while loadMoreData sends it as a number.
            String user_account_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id();
            String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id();
            json.put("pageindex", "1");
            json.put("pagesize", "10");
            json.put("user_account_id", user_account_id);
            json.put("type", "1");
            json.put("user_child_id", user_child_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.D3_requestDiaryList(this, httpClient, json);
    }
	
	@Override
    protected void loadMoreData() {
		// State CURRENT_STAT_FULL from entities means no further request is made, so reaching the end of the
		// list does nothing.
		if (entities.getCurrentStat() == CURRENT_STAT_FULL) {

		} else {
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
	            public void onSuccess(int reason, String response) {
	                try {
	                    JSONObject jj = new JSONObject(response);
	                    String data = jj.optString("data", "");
	                    JSONObject j = new JSONObject(data);
	                    ArrayList<BabydiaryAllEntry> tmpList = BabydiaryAllEntities.parseJson(j);

	                    int pageCount = j.optInt("pagecount", 0);
	                    int currentPageIndex = j.optInt("pageindex", 1);

	                    entities.addList(tmpList, pageCount, currentPageIndex);
	                    adapter.notifyDataSetChanged();

	                    Message msg = footerRefresher.obtainMessage();
	                    msg.what = entities.getCurrentStat();
	                    footerRefresher.sendMessage(msg);
	                    
	                    onStartRefresh();
	                } catch (JSONException e) {
	                	e.printStackTrace();
	                }
	            }

	            @Override
	            public void onFailure(int errorStatus, String response) {
	                displayMsg(response);
	            }
	        };
	        
	        JSONObject json = new JSONObject();
	        try {
	            String user_account_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id();
	            String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id();
	            // The next page is one past the index entities recorded; after page 2 has loaded,
	            // for example, this asks for page 3.
	            int current = entities.getCurrentPageIndex() + 1;
	            
	            json.put("pageindex", current);
	            json.put("pagesize", "10");
	            json.put("user_account_id", user_account_id);
	            json.put("type", "1");
	            json.put("user_child_id", user_child_id);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        BmbHttpTools.D3_requestDiaryList(this, httpClient, json);
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			confirm();
			break;
		}
	}

	/**
	 * A null or empty selection shows a prompt. Otherwise num, the count from the last tap, must
	 * reach 30, so 29 selections are refused and 30 go on to submit.
	 */
	private void confirm() {
		ArrayList<String> list = adapter.getDiaryidList();
		if (list != null && list.size() > 0) {
			if (num < 30) {
				displayMsg("生成纪念册至少需要30张日记图片！");
			} else {
				submit(list);
			}
		} else {
			displayMsg("请选择要生成纪念册的日记图片！");
		}
	}
	
	private void submit(ArrayList<String> list) {
		// The selected ids are copied into a JSONArray and sent as diary_id with the child id and
		// the album_id received at launch.
		JSONArray arr = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			arr.put(list.get(i));
		}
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
            public void onSuccess(int reason, String response) {
                try {
                    JSONObject jj = new JSONObject(response);
                    String data = jj.optString("data", "");
                    JSONObject j = new JSONObject(data);
                    // The album id in the server's reply, not the one passed in, is broadcast; the
                    // picker then closes.
                    String album_id = j.optString("album_id", "");
                    sendRefresh(album_id);
                    displayMsg("批量生成完毕！");
                    finish();
                } catch (JSONException e) {
                	e.printStackTrace();
				}
            }

            @Override
            public void onFailure(int errorStatus, String response) {
                displayMsg(response);
            }
        };
        JSONObject json = new JSONObject();
        try {
            String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id();
            json.put("user_child_id", user_child_id);
            json.put("diary_id", arr);
            json.put("album_id", album_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.D7_requestAlbumAdd(this, httpClient, json);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position - 1 skips the pull-to-refresh header row
		num = adapter.changeState(90, position-1);
		setTitleInfo("已选" + num +"张");
	}
	
	/**
	 * Broadcasts with BabydiaryEditAlbumsActivity.FLAG_RECEIVER_REFRESH_ALBUMS as the action and
	 * the album id as an extra, for any receiver registered for that action.
	 */
	public void sendRefresh(String album_id) {
        Intent mIntent = new Intent();
        mIntent.putExtra("album_id", album_id);
        mIntent.setAction(BabydiaryEditAlbumsActivity.FLAG_RECEIVER_REFRESH_ALBUMS);
        sendBroadcast(mIntent);
    }
}
