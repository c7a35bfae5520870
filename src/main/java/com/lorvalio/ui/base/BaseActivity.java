package com.lorvalio.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.utils.NetUtils;
import com.lorvalio.ui.utils.WebViewActivity;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** Activity基类，所有的Activity都需要继承此Activity */
public class BaseActivity extends FragmentActivity implements PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener {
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

	/** 刷新控件 */
	protected BmbListView bmbListView;

	/**
	 * Subclasses may overwrite TAG; onStop cancels requests under this tag, so requests must be
	 * issued with the same value to be cancelled.
	 */
	protected String TAG = BaseActivity.class.getName();

	/**
	 * @description 设置页脚刷新状态<br>
	 *              msg.what: {@link #CURRENT_STAT_FULL}{@link #CURRENT_STAT_MORE}
	 *              {@link #CURRENT_STAT_EMPTY}
	 */
	protected Handler footerRefresher = new Handler() {
		// Runs on the thread that created the activity, so posting to it from a network callback
		// is the way to change the footer from another thread. footer must be set before any
		// message arrives, or this throws NullPointerException; unknown what values are ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// FULL and EMPTY both hide the footer; only MORE shows it, so the two states differ
			// only to the sender.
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
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏并设置容器背景
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before super.onCreate and before any content view is
		// set, otherwise requestFeature throws; keep these two calls first.
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.defalut_all_bg_drawable));

		super.onCreate(savedInstanceState);

		// Failure to build the progress dialog is swallowed in every form, including
		// OutOfMemoryError, so progressDialog can still be null after onCreate and callers must
		// check it.
		try {
			if (null == progressDialog) {
				progressDialog = createProgressDialog();
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		} catch (Throwable e) {
		}

		// Each activity registers itself with the application stack here and is removed in
		// onDestroy; returnHomeActivity relies on this stack being complete.
		LorvalioApplication.getApplication().getStackManager().pushActivity(this);
		// 切页动画
		overridePendingTransition(R.anim.slide_up, R.anim.do_nothing);

	}

	/**
	 * The dialog is built but not shown; callers decide when to show it. It cannot be dismissed by
	 * touching outside.
	 */
	private Dialog createProgressDialog() {
		Dialog dlg = new Dialog(this, R.style.dlg_custom);
		dlg.setContentView(R.layout.custom_progress_dialog);
		dlg.setCanceledOnTouchOutside(false);
		TextView tv = (TextView) dlg.findViewById(R.id.dialogText);
		tv.setText(R.string.loading);
		return dlg;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Requests are cancelled in onStop rather than onDestroy, so a response still in flight
		// when the activity is covered is dropped, and screens must reload data when they come
		// back.
		if (null != httpClient) {
			httpClient.cancelAllRequests(this, TAG);
		}
	}

	@Override
	public void finish() {
		// The transition must be overridden after finish so it replaces the default exit
		// animation; it mirrors the slide_up used on entry.
		super.finish();
		// 切页动画
		overridePendingTransition(R.anim.do_nothing, R.anim.slide_down);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with pushActivity in onCreate; skipping this leaves a destroyed activity on the
		// stack.
		LorvalioApplication.getApplication().getStackManager().popActivity(this);
	}

	/**
	 * @description 拨打电话
	 * @param @param mobile
	 * @return void
	 */
	protected void dialPhone(String mobile) {
		Intent intent = new Intent();
		// ACTION_CALL places the call directly instead of opening the dialer, so the CALL_PHONE
		// permission is required. mobile is appended as is; null becomes the text "null".
		intent.setAction("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:" + mobile));
		startActivity(intent);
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
	 * @description 跳转网页activity
	 * @param@param stringTitleId
	 * @param@param url
	 * @return void
	 */
	protected void startWebActivity(int stringTitleId, String url) {
		Intent intent = new Intent(this, WebViewActivity.class);
		// The extra keys are spelled "extral_" and must match what WebViewActivity reads; the
		// title is passed as a string resource id, not text.
		intent.putExtra("extral_title", stringTitleId);
		intent.putExtra("extral_web_url", url);
		startActivity(intent);
	}

	/**
	 * A dialog was cancelled: closes it.
	 */
	public void onCancel(Dialog dialog) {
		if (dialog != null && dialog.isShowing() && !isFinishing()) {
			dialog.dismiss();
		}
	}

	/**
	 * @description 简单显示消息
	 * @param @param msg
	 * @return void
	 */
	protected void displayMsg(Context packageContext, String msg) {
		Toast.makeText(packageContext, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * @description 仅仅是打印消息
	 * @param @param msg
	 * @return void
	 */
	protected void prientMsg(String msg) {
		System.out.println(msg);
	}

	/**
	 * @description 简单显示消息
	 * @param @param msg
	 * @return void
	 */
	protected void displayMsg(String msg) {
		// Null, empty and whitespace-only messages are dropped, and nothing is shown once the
		// activity is finishing.
		if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.trim())) {
			if (!isFinishing()) {
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * @description 简单显示消息通过消息的id
	 * @param@param msgId
	 * @return void
	 */
	protected void displayMsg(int msgId) {
		if (!isFinishing()) {
			Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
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
		// -200 is a status this app uses for a server-side failure whose body is meant for the
		// user; any other code, including real HTTP codes, shows the generic network message.
		if (statusCode == -200) {
			displayMsg(responseString);
		} else {
			displayMsg(R.string.net_bad);
		}
	}

	/**
	 * @description 设置标题信息
	 * @param @param titleStringID
	 * @return void
	 */
	protected void setTitleInfo(int titleStringID) {
		// Works only if the current layout contains center_title; otherwise findViewById returns
		// null and setText throws.
		TextView title = (TextView) findViewById(R.id.center_title);
		title.setText(titleStringID);
	}

	/**
	 * @description 设置标题
	 * @param titleString
	 */
	protected void setTitleInfo(String titleString) {
		TextView title = (TextView) findViewById(R.id.center_title);
		title.setText(titleString);
	}

	/**
	 * @description 设置标题右边按钮
	 * @param @param rightBtnID
	 * @return void
	 */
	protected void setTitleRightInfo(int rightBtnID) {
		TextView title = (TextView) findViewById(R.id.right_btn);
		title.setText(rightBtnID);
	}

	/**
	 * @description 返回主页面
	 * @return void
	 */
	protected void returnHomeActivity() {
		// Closes every activity on the stack except MainInterfaceActivity, relying on the push/pop
		// done in onCreate and onDestroy.
		LorvalioApplication.getApplication().getStackManager().popAllActivityExceptOne(MainInterfaceActivity.class);
	}

	/**
	 * @description 创建一个两个按钮支持的对话框
	 * @param @param right
	 * @param @param okListener
	 * @param @param left
	 * @param @param cancelListener
	 * @param @param content
	 * @param @param title
	 * @param @return
	 * @return Dialog
	 */
	protected Dialog createSimpleOkCancelDialog(int right, final View.OnClickListener okListener, int left,
			final View.OnClickListener cancelListener, int content, int title) {
		final Dialog dlg = new Dialog(this, R.style.dlg_custom);
		dlg.setContentView(R.layout.custom_dialog);
		dlg.setCanceledOnTouchOutside(false);
		// 标题
		TextView dialogTitle = (TextView) dlg.findViewById(R.id.dialogTitle);
		// A title id of 0 falls back to the default tip title.
		dialogTitle.setText(title == 0 ? R.string.op_tip : title);
		// 内容
		TextView tv = (TextView) dlg.findViewById(R.id.dialogText);
		tv.setText(content);
		// 按钮
		TextView dialogLeftBtn = (TextView) dlg.findViewById(R.id.dialogLeftBtn);
		TextView dialogRightBtn = (TextView) dlg.findViewById(R.id.dialogRightBtn);
		dialogLeftBtn.setTextSize(16);
		dialogRightBtn.setTextSize(16);
		// Passing 0 for a button label hides that button, giving a one-button dialog from the same
		// layout.
		if (0 == left) {
			dialogLeftBtn.setVisibility(View.GONE);
		} else {
			dialogLeftBtn.setText(left);
			dialogLeftBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click only acts while the dialog is showing, so a second fast tap after
					// dismissal does not run the listener twice. The dialog is dismissed before
					// the listener runs, so the listener may show another dialog.
					if (null != dlg && dlg.isShowing()) {
						dlg.dismiss();
						if (null != cancelListener) {
							cancelListener.onClick(v);
						}
					}
				}
			});
		}

		if (0 == right) {
			dialogRightBtn.setVisibility(View.GONE);
		} else {
			dialogRightBtn.setText(right);
			dialogRightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != dlg && dlg.isShowing()) {
						dlg.dismiss();
						if (null != okListener) {
							okListener.onClick(v);
						}
					}
				}
			});
		}

		return dlg;
	}

	/**
	 * @description 创建一个两个按钮支持的对话框
	 * @param @param right
	 * @param @param okListener
	 * @param @param left
	 * @param @param cancelListener
	 * @param @param content
	 * @param @param title
	 * @param @return
	 * @return Dialog
	 */
	protected Dialog createSimpleOkCancelDialog(int right, final View.OnClickListener okListener, int left,
			final View.OnClickListener cancelListener, String content, int title) {
		final Dialog dlg = new Dialog(this, R.style.dlg_custom);
		dlg.setContentView(R.layout.custom_dialog);
		dlg.setCanceledOnTouchOutside(false);
		// 标题
		TextView dialogTitle = (TextView) dlg.findViewById(R.id.dialogTitle);
		// Same as the resource-id overload except that content is literal text.
		dialogTitle.setText(title == 0 ? R.string.op_tip : title);
		// 内容
		TextView tv = (TextView) dlg.findViewById(R.id.dialogText);
		tv.setText(content);
		// 按钮
		TextView dialogLeftBtn = (TextView) dlg.findViewById(R.id.dialogLeftBtn);
		TextView dialogRightBtn = (TextView) dlg.findViewById(R.id.dialogRightBtn);
		dialogLeftBtn.setTextSize(16);
		dialogRightBtn.setTextSize(16);
		if (0 == left) {
			dialogLeftBtn.setVisibility(View.GONE);
		} else {
			dialogLeftBtn.setText(left);
			dialogLeftBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != dlg && dlg.isShowing()) {
						dlg.dismiss();
						if (null != cancelListener) {
							cancelListener.onClick(v);
						}
					}
				}
			});
		}

		if (0 == right) {
			dialogRightBtn.setVisibility(View.GONE);
		} else {
			dialogRightBtn.setText(right);
			dialogRightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != dlg && dlg.isShowing()) {
						dlg.dismiss();
						if (null != okListener) {
							okListener.onClick(v);
						}
					}
				}
			});
		}

		return dlg;
	}

	/**
	 * 创建一个单个确定按钮的悬浮提示对话框
	 * 
	 * @param right
	 *            ，按钮的消息ID
	 * @param okListener
	 *            ，监听器
	 * @param content
	 *            ，内容消息ID
	 * @param title
	 *            ，标题消息ID
	 * @return dlg，返回对话框，由外接口调用来显示
	 */
	protected Dialog createSimpleOkDialog(int right, final View.OnClickListener okListener, int content, int title) {
		final Dialog dlg = new Dialog(this, R.style.dlg_custom);
		dlg.setContentView(R.layout.custom_dialog_single);
		dlg.setCanceledOnTouchOutside(false);
		// 标题
		TextView dialogTitle = (TextView) dlg.findViewById(R.id.dialogTitle);
		dialogTitle.setText(title == 0 ? R.string.op_tip : title);
		// 内容
		TextView tv = (TextView) dlg.findViewById(R.id.dialogText);
		tv.setText(content);
		// 按钮
		TextView dialogLeftBtn = (TextView) dlg.findViewById(R.id.dialogLeftBtn);
		dialogLeftBtn.setTextSize(16);
		dialogLeftBtn.setText(right);
		dialogLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != dlg && dlg.isShowing()) {
					dlg.dismiss();
					if (null != okListener) {
						okListener.onClick(v);
					}
				}
			}
		});

		// 屏蔽返回键
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key is consumed so this dialog can only be closed with its button; the
				// String overloads below do not block back.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});

		return dlg;
	}

	/**
	 * 创建一个单个确定按钮的悬浮提示对话框
	 * 
	 * @param right
	 *            ，按钮的消息ID
	 * @param okListener
	 *            ，监听器
	 * @param content
	 *            ，内容消息
	 * @param title
	 *            ，标题消息ID
	 * @return dlg，返回对话框，由外接口调用来显示
	 */
	protected Dialog createSimpleOkDialog(int right, final View.OnClickListener okListener, String content, int title) {
		final Dialog dlg = new Dialog(this, R.style.dlg_custom);
		dlg.setContentView(R.layout.custom_dialog_single);
		dlg.setCanceledOnTouchOutside(false);
		// 标题
		TextView dialogTitle = (TextView) dlg.findViewById(R.id.dialogTitle);
		dialogTitle.setText(title == 0 ? R.string.op_tip : title);
		// 内容
		TextView tv = (TextView) dlg.findViewById(R.id.dialogText);
		tv.setText(content);
		// 按钮
		TextView dialogLeftBtn = (TextView) dlg.findViewById(R.id.dialogLeftBtn);
		dialogLeftBtn.setTextSize(16);
		dialogLeftBtn.setText(right);
		dialogLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != dlg && dlg.isShowing()) {
					dlg.dismiss();
					if (null != okListener) {
						okListener.onClick(v);
					}
				}
			}
		});

		return dlg;
	}

	/**
	 * 创建一个单个确定按钮的悬浮提示对话框，不显示标题
	 * 
	 * @param right
	 *            ，按钮的消息ID
	 * @param okListener
	 *            ，监听器
	 * @param content
	 *            ，内容消息
	 * @return dlg，返回对话框，由外接口调用来显示
	 */
	protected Dialog createSimpleOkDialog(int right, final View.OnClickListener okListener, String content) {
		final Dialog dlg = new Dialog(this, R.style.dlg_custom);
		dlg.setContentView(R.layout.custom_dialog_single);
		dlg.setCanceledOnTouchOutside(false);
		// 标题
		TextView dialogTitle = (TextView) dlg.findViewById(R.id.dialogTitle);
		View dialogDivider = dlg.findViewById(R.id.dialogDivider);
		// The divider is hidden with the title so no line is left above the content.
		dialogTitle.setVisibility(View.GONE);
		dialogDivider.setVisibility(View.GONE);

		// 内容
		TextView tv = (TextView) dlg.findViewById(R.id.dialogText);
		tv.setText(content);
		// 按钮
		TextView dialogLeftBtn = (TextView) dlg.findViewById(R.id.dialogLeftBtn);
		dialogLeftBtn.setTextSize(16);
		dialogLeftBtn.setText(right);
		dialogLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != dlg && dlg.isShowing()) {
					dlg.dismiss();
					if (null != okListener) {
						okListener.onClick(v);
					}
				}
			}
		});

		return dlg;
	}

	/**
	 * @description 滑动到最底部触发
	 * 
	 */
	@Override
	public void onLastItemVisible() {
		// Loading is skipped with no network; the subclass hook is not called at all in that case,
		// so any footer or loading state it set stays as it was.
		if (NetUtils.isConnect(this)) {
			loadMoreData();
		} else {
			displayMsg(R.string.net_bad);
		}
	}

	/**
	 * @description 刷新触发<br>
	 *              此刷新控件同时含括了显示头和加载更多<br>
	 *              显示头只能在listView的顶部显示<br>
	 *              加载更多只能在底部显示
	 * 
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Same connectivity guard for pull to refresh; without network the refresh header is
		// completed at once.
		if (NetUtils.isConnect(this)) {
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
		reloadData();
	}

	/** 刷新完成 */
	protected void onFinishedRefresh() {
		if (null != bmbListView) {
			// Completion is delayed by 500 ms, so a fast response still shows the refresh header
			// briefly instead of flashing.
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
		if (null != bmbListView) {
			// The label is the time refresh started, e.g. date and time in abbreviated form, shown
			// as the last-updated text.
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			bmbListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// region members the screens of the newer versions use (lists, handlers, titles, login)

	/** The list's footer that shows loading more. */
	protected BmbListView.FooterLoadingView footerLoadingView;

	/** Loads the screen's first page; pull to refresh comes here through {@link #reloadData()}. */
	protected void loadData() {
		loadFirstPage();
	}

	/** Loads the first page again (pull to refresh). */
	protected void reloadData() {
		loadData();
	}

	/** Loads the next page (the list's last item became visible). */
	protected void loadMore() {
		loadNextPage();
	}

	/** Ends the refresh header and the footer's loading state of the screen's list. */
	protected void onLoadComplete() {
		if (bmbListView != null) {
			bmbListView.onRefreshComplete();
		}
		if (footerLoadingView != null) {
			footerLoadingView.stopLoading();
		}
	}

	protected void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
	}

	protected boolean isLoggedIn() {
		return LorvalioApplication.getApplication().isLogin();
	}

	/** True when signed in; otherwise opens the login screen and answers false. */
	protected boolean isLoggedIn(Context context) {
		if (isLoggedIn()) {
			return true;
		}
		startActivity(new Intent(context, com.lorvalio.ui.login.LoginActivity.class));
		return false;
	}

	/** A message with one button; title 0 means no title. */
	protected Dialog createAlertDialog(int right, View.OnClickListener okListener, String content, int title) {
		if (title == 0) {
			return createSimpleOkDialog(right, okListener, content);
		}
		return createSimpleOkDialog(right, okListener, content, title);
	}


	/** Loads the first page of a paged screen (pull to refresh comes here). */
	protected void loadFirstPage() {
	}

	/** Loads the next page of a paged screen (the list's last item became visible). */
	protected void loadNextPage() {
	}

	// endregion

	// region community posts: two-button dialogs with DialogInterface listeners

	/** A message with two buttons whose listeners get the dialog (0 hides a button; title 0 is the default title). */
	public Dialog createTwoButtonDialog(int right, DialogInterface.OnClickListener rightListener, int left,
			DialogInterface.OnClickListener leftListener, int content, int title) {
		return createTwoButtonTextDialog(right, rightListener, left, leftListener, getString(content), title);
	}

	/** The same with the message as text. */
	protected Dialog createTwoButtonTextDialog(int right, final DialogInterface.OnClickListener rightListener, int left,
			final DialogInterface.OnClickListener leftListener, String content, int title) {
		final Dialog[] dialog = new Dialog[1];
		dialog[0] = createSimpleOkCancelDialog(right, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightListener != null) {
					rightListener.onClick(dialog[0], DialogInterface.BUTTON_POSITIVE);
				}
			}
		}, left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftListener != null) {
					leftListener.onClick(dialog[0], DialogInterface.BUTTON_NEGATIVE);
				}
			}
		}, content, title);
		return dialog[0];
	}

	// endregion

}
