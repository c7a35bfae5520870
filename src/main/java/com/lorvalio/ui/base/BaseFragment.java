package com.lorvalio.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.utils.NetUtils;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** 所有Fragment的基类 */
public class BaseFragment extends Fragment implements PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener {

	/**
	 * Not final, so any code can change this shared value.
	 */
	public static int WHAT_CLOSE = 99999;

	/** 有内容可以显示 */
	public static final int CURRENT_STAT_FULL = 11980;
	/** 有更多的内容可以显示 */
	public static final int CURRENT_STAT_MORE = 11981;
	/** 没有内容可以显示 */
	public static final int CURRENT_STAT_EMPTY = 11982;

	/** 进度框 */
	protected Dialog progressDialog;

	/** 网络请求统一入口 */
	protected BaseHttpClient httpClient;

	/** 底部显示 */
	protected View footer;

	/** 刷新控件通用 */
	protected BmbListView bmbListView;

	/**
	 * Subclasses may overwrite TAG; onStop cancels requests under this tag, so requests must use
	 * the same value.
	 */
	protected String TAG = BaseFragment.class.getName();

	/**
	 * @description 设置页脚刷新状态<br>
	 *              msg.what: {@link #CURRENT_STAT_FULL}{@link #CURRENT_STAT_MORE}
	 *              {@link #CURRENT_STAT_EMPTY}
	 */
	protected Handler footerRefresher = new Handler() {
		// footer must be set by the subclass before any message is sent, or this throws
		// NullPointerException.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CURRENT_STAT_FULL:
				footer.setVisibility(View.GONE);
				break;

			case CURRENT_STAT_MORE:
				footer.setVisibility(View.VISIBLE);
				break;

			case CURRENT_STAT_EMPTY:
				footer.setVisibility(View.GONE);
				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the view exists; getActivity is attached at this point. Any failure,
		// including OutOfMemoryError, leaves progressDialog null.
		try {
			if (null == progressDialog) {
				progressDialog = createProgressDialog();
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		} catch (Throwable e) {
		}
	}

	private Dialog createProgressDialog() {
		Dialog dlg = new Dialog(getActivity(), R.style.dlg_custom);
		dlg.setContentView(R.layout.custom_progress_dialog);
		dlg.setCanceledOnTouchOutside(false);
		TextView tv = (TextView) dlg.findViewById(R.id.dialogText);
		tv.setText(R.string.loading);
		return dlg;
	}

	/**
	 * @description 设置标题信息
	 * @param @param titleStringID
	 * @return void
	 */
	public void setTitleInfo(View v, int titleStringID) {
		// v must be the fragment's own root view containing center_title; the lookup is not done
		// on the activity.
		TextView title = (TextView) v.findViewById(R.id.center_title);
		title.setText(titleStringID);
	}

	/**
	 * @description 设置标题信息
	 * @param v
	 * @param titleStringID
	 */
	public void setTitleInfo(View v, String titleStringID) {
		TextView title = (TextView) v.findViewById(R.id.center_title);
		title.setText(titleStringID);
	}

	/**
	 * @description 设置标题右边按钮
	 * @param @param titleRightID
	 * @return void
	 */
	public void setTitleRightInfo(View v, int titleRightID) {
		TextView title = (TextView) v.findViewById(R.id.right_btn);
		title.setText(titleRightID);
	}

	/**
	 * @description 跳转activity
	 * @param @param packageContext
	 * @param @param cls
	 * @return void
	 */
	protected void startActivity(Context packageContext, Class<?> cls) {
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
	}

	/**
	 * @description 简单显示消息
	 * @param msg
	 */
	protected void displayMsg(String msg) {
		// Also dropped when the fragment is detached, since getActivity then returns null.
		if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.trim())) {
			FragmentActivity activity = getActivity();
			if (null != activity) {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * @description 失败判断
	 * @param @param statusCode<br>
	 *            自定义-200时显示返回的消息<br>
	 * @param @param responseString
	 * @return void
	 */
	protected void dispFailMsg(int statusCode, String responseString) {
		// -200 shows the server message; every other status shows the generic network message.
		if (statusCode == -200) {
			displayMsg(responseString);
		} else {
			displayMsg(R.string.net_bad);
		}
	}

	/**
	 * @description 简单显示消息通过消息的id
	 * @param@param msgId
	 * @return void
	 */
	protected void displayMsg(int msgId) {
		FragmentActivity activity = getActivity();
		if (null != activity) {
			Toast.makeText(activity, msgId, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @description 滑动到最底部触发<br>
	 *              {@link #loadMoreData()}
	 */
	@Override
	public void onLastItemVisible() {
		// NetUtils receives getActivity directly, which is null when detached.
		if (NetUtils.isConnect(getActivity())) {
			loadMoreData();
		} else {
			displayMsg(R.string.net_bad);
		}
	}

	/**
	 * @description 刷新触发<br>
	 *              此刷新控件同时含括了显示头和加载更多<br>
	 *              显示头只能在listView的顶部显示<br>
	 *              加载更多只能在底部显示<br>
	 *              {@link #loadNewData()}
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if (NetUtils.isConnect(getActivity())) {
			loadNewData();
		} else {
			displayMsg(R.string.net_bad);
			refreshView.onRefreshComplete();
		}
	}

	/** 加载更多数据 */
	protected void loadMoreData() {
		loadMore();
	}

	/** 加载最新数据 */
	protected void loadNewData() {
		refreshData();
	}

	/** 刷新完成 */
	protected void onFinishedRefresh() {
		if (null != bmbListView) {
			bmbListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					bmbListView.onRefreshComplete();
				}
			}, 500);
		}
	}

	/** 设置刷新标签时间 */
	protected void onStartRefresh() {
		// Both the list and the activity are checked, since the fragment may be detached when this
		// runs.
		if (null != bmbListView && null != getActivity()) {
			String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			bmbListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		}
	}

	// region members the fragments of the newer versions use (lists, handlers, loading)

	/** The list's footer that shows loading more. */
	protected BmbListView.FooterLoadingView footerLoadingView;

	/** Loads the fragment's first page. */
	protected void loadData() {
		loadFirstPage();
	}

	/** Loads the first page (the collection fragments' name for it). */
	protected void loadFirstPage() {
	}

	/** Loads the next page (the list's last item became visible). */
	protected void loadMore() {
	}

	protected boolean isLoggedIn() {
		return com.lorvalio.LorvalioApplication.getApplication().isLogin();
	}

	/** Loads the first page again (pull to refresh). */
	protected void refreshData() {
		loadData();
	}

	/** Ends the refresh header and the footer's loading state of the fragment's list. */
	protected void stopLoading() {
		if (bmbListView != null) {
			bmbListView.onRefreshComplete();
		}
		if (footerLoadingView != null) {
			footerLoadingView.stopLoading();
		}
	}

	/** A short message, when the fragment is attached. */
	protected void showToast(String msg) {
		if (!TextUtils.isEmpty(msg) && getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	// endregion

	@Override
	public void onStop() {
		super.onStop();
		if (null != httpClient) {
			// Cancelling uses the host activity as context; requests must be tagged with this
			// fragment's TAG to be cancelled here.
			httpClient.cancelAllRequests(getActivity(), TAG);
		}

	}
}
