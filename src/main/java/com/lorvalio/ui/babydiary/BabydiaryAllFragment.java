/*
 * Shows a paged list of the current child's diary entries. Page 1 is loaded when the view is
 * created and again whenever a FLAG_RECEIVER_REFRESH_LIST broadcast arrives; loadMoreData fetches
 * the page after the last one loaded. Both loaders send the account and child ids through
 * BmbHttpTools.D3_requestDiaryList, merge each response into the shared entities object that backs
 * the adapter, and post the entities' state to footerRefresher. Tapping an entry opens a notice
 * dialog for reminders (datatype 1), which can lead to the add screen, or the detail screen for
 * the user's own events (datatype 2). The receiver is registered in onCreateView and unregistered
 * in onDestroyView, so those two calls must stay paired.
 */
package com.lorvalio.ui.babydiary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.BabydiaryAllAdapter;
import com.lorvalio.ui.base.BaseFragment;
import com.lorvalio.ui.model.BabydiaryAllEntities;
import com.lorvalio.ui.model.BabydiaryAllEntry;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 育儿日记 - 全部列表
 */
public class BabydiaryAllFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * 广播 - 刷新列表
	 */
	public static final String FLAG_RECEIVER_REFRESH_LIST = "babydiaryallfragment.refresh";

	/**
	 * Holds every loaded row for the fragment's lifetime: onCreateView gives its getEntity()
	 * result to the adapter, and both loaders call addList on it before notifyDataSetChanged.
	 */
	private BabydiaryAllEntities entities = new BabydiaryAllEntities();
	private BabydiaryAllAdapter adapter;
	private NoticeDialogFragment dialog;
	private Button fab_add;

	/**
	 * Reloads from page 1 on each refresh broadcast, including the one sent by sendRefresh.
	 */
	private BroadcastReceiver recevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadNewData();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_babydiary_all, container, false);
		bmbListView = (BmbListView) view.findViewById(R.id.mylist);

		fab_add = (Button) view.findViewById(R.id.fab_add);
		fab_add.setOnClickListener(this);

		adapter = new BabydiaryAllAdapter(getActivity(), entities.getEntity());
		bmbListView.setAdapter(adapter);
		bmbListView.setOnItemClickListener(this);
		// Passing this compiles only because BaseFragment supplies the last-item-visible and
		// refresh listener interfaces, so those callbacks live there.
		bmbListView.setOnLastItemVisibleListener(this);
		bmbListView.setOnRefreshListener(this);
		bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		bmbListView.setShowIndicator(false);

		footer = bmbListView.getFooterLoadingView();

		// Built once and reused: showNoticeDialog replaces its arguments before every show.
		dialog = new NoticeDialogFragment();
		dialog.setStyle(0, R.style.dlg_custom);

		// The dialog's add action opens the add screen with the reminder's id, unlike the floating
		// button, which passes no id.
		dialog.setOnAddClickListener(new NoticeDialogFragment.AddBabyDiaryListener() {

			@Override
			public void onAddClickListener(String diary_remind_id) {
				Intent in = new Intent(getActivity(), BabydiaryAddActivity.class);
				in.putExtra("diary_remind_id", diary_remind_id);
				startActivity(in);
			}
		});
		// The first load is started before the receiver is registered, so a broadcast cannot race
		// the view setup.
		loadNewData();

		// unregisterReceiver in onDestroyView throws IllegalArgumentException if this registration
		// was skipped.
		IntentFilter filter = new IntentFilter(FLAG_RECEIVER_REFRESH_LIST);
		getActivity().registerReceiver(recevier, filter);

		return view;
	}

	@Override
	protected void loadNewData() {
		// Replaces the shared httpClient field; onStart shows the progress dialog only while the
		// activity is not finishing.
		httpClient = new BaseHttpClient() {
			@Override
			public void onStart() {
				if (!getActivity().isFinishing() && progressDialog != null) {
					progressDialog.show();
				}
			}

			@Override
			public void onFinish() {
				// Ends the pull-to-refresh state first, then dismisses the dialog; any exception
				// during dismiss is swallowed so onFinish always completes.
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
					// The page arrives as a string under "data"; if that key is missing, the ""
					// default makes the next line throw JSONException, and the list stays
					// unchanged.
					String data = new JSONObject(responseString).optString("data", "");
					JSONObject json = new JSONObject(data);
					ArrayList<BabydiaryAllEntry> tmpList = BabydiaryAllEntities.parseJson(json);
					// A response without paging fields counts as 0 pages, positioned at page 1.
					int pageCount = json.optInt("pagecount", 0);
					int currentPageIndex = json.optInt("pageindex", 1);

					entities.addList(tmpList, pageCount, currentPageIndex);
					adapter.notifyDataSetChanged();
					// The footer is told the entities' state after the merge, so it reflects the
					// page just added.
					Message msg = footerRefresher.obtainMessage();
					int currentStat = entities.getCurrentStat();
					msg.what = currentStat;
					footerRefresher.sendMessage(msg);
					onStartRefresh();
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
			String user_account_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity()
					.getUser_account_id();
			String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity()
					.getChild_id();

			// Always starts from page "1" with 10 rows, both sent as strings.
			json.put("pageindex", "1");
			json.put("pagesize", "10");
			json.put("user_account_id", user_account_id);
			json.put("user_child_id", user_child_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		BmbHttpTools.D3_requestDiaryList(getActivity(), httpClient, json);
	}

	@Override
	protected void loadMoreData() {

		// A current state of CURRENT_STAT_FULL blocks the request, so no further page is fetched while
		// entities report that value.
		if (entities.getCurrentStat() != CURRENT_STAT_FULL) {
			// The callbacks match those in loadNewData, so any change to response handling must be
			// made in both places.
			httpClient = new BaseHttpClient() {
				@Override
				public void onStart() {
					if (!getActivity().isFinishing() && progressDialog != null) {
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
						JSONObject json = new JSONObject(data);
						ArrayList<BabydiaryAllEntry> tmpList = BabydiaryAllEntities.parseJson(json);
						int pageCount = json.optInt("pagecount", 0);
						int currentPageIndex = json.optInt("pageindex", 1);

						entities.addList(tmpList, pageCount, currentPageIndex);
						adapter.notifyDataSetChanged();
						Message msg = footerRefresher.obtainMessage();
						int currentStat = entities.getCurrentStat();
						msg.what = currentStat;
						footerRefresher.sendMessage(msg);
						onStartRefresh();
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
				String user_account_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity()
						.getUser_account_id();
				String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity()
						.getChild_id();
				// Asks for the page after the last one merged; for example, after page 2 it
				// requests page 3. Unlike loadNewData, this sends pageindex as an int.
				int current = entities.getCurrentPageIndex() + 1;
				json.put("pageindex", current);
				json.put("pagesize", "10");
				json.put("user_account_id", user_account_id);
				json.put("user_child_id", user_child_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BmbHttpTools.D3_requestDiaryList(getActivity(), httpClient, json);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fab_add:
			// Opens the add screen with no diary_remind_id extra.
			startActivity(getActivity(), BabydiaryAddActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id, not the position, is used as the adapter index.
		int p = (int) id;

		BabydiaryAllEntry entry = (BabydiaryAllEntry) adapter.getItem(p);

		int datatype = entry.getDatatype();
		// Datatype values other than 1 and 2, and event types other than 1 and 2, do nothing on
		// tap.
		if (datatype == 1) {
			// 育儿提醒
			showNoticeDialog(entry);
		} else if (datatype == 2) {
			// 用户育儿的事件
			int type = entry.getType();
			if (type == 1) {
				// Both event types open the detail screen with the whole entry serialized under
				// "entry".
				Intent intent = new Intent(getActivity(), BabydiaryDetailActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("entry", entry);
				intent.putExtras(b);
				startActivity(intent);
			} else if (type == 2) {
				Intent intent = new Intent(getActivity(), BabydiaryDetailActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("entry", entry);
				intent.putExtras(b);
				startActivity(intent);
			}

		}

	}

	public void showNoticeDialog(BabydiaryAllEntry entry) {
		// The dialog reads the reminder id, title and content from these arguments.
		Bundle args = new Bundle();
		args.putString("diary_remind_id", entry.getDiary_remind_id());
		args.putString("title", entry.getTitle());
		args.putString("content", entry.getContent());
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), BabydiaryAllFragment.class.getName());
	}

	/**
	 * 发送刷新列表广播
	 */
	public void sendRefresh() {
		// Any receiver registered for this action reloads, including this fragment's own, which
		// restarts from page 1.
		Intent mIntent = new Intent();
		mIntent.setAction(FLAG_RECEIVER_REFRESH_LIST);
		getActivity().sendBroadcast(mIntent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(recevier);
	}

}
