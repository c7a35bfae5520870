/*
 * Provides the shared base for full-screen pages: on create it builds a reusable loading dialog,
 * registers the page with the application's activity stack and plays an enter animation, and on
 * destroy it removes the page from that stack again. The dialog builders return custom dialogs
 * whose buttons are wrapped in DialogButtonListener, which dismisses the dialog before running the
 * caller's listener. Pull-to-refresh and last-item callbacks check the network, then call the
 * empty refreshData and loadMoreData hooks that subclasses override. refreshDelayed starts that
 * same refresh path on listView after 500 ms. Subclasses assign listView and pageStatistics; this
 * class only reads them and skips its list and statistics work while they are null.
 */
package com.lorvalio.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.statistics.PageStatistics;
import com.lorvalio.common.logger.LogEvent;
import com.lorvalio.common.logger.Logger;
import com.lorvalio.ui.utils.LoginUtils;
import com.lorvalio.ui.utils.NetworkUtils;
import com.lorvalio.ui.utils.WebViewActivity;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.ref.WeakReference;

/**
 * 集合activity的通用应用（对话框，跳转，提示，loading圈圈，上下滑动等操作）
 */
public class BaseLandActivity extends AppCompatActivity implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener {
    /**
     * Page name passed to pageStatistics in onStop. It defaults to this base class, so a subclass
     * that wants its own name must reassign it.
     */
    protected String className = BaseLandActivity.class.getName();
    /**
     * Never assigned here, so while a subclass leaves it null, onStop reports nothing.
     */
    protected PageStatistics pageStatistics;//页面数据统计类
    /**
     * Created together with the activity. It refers back to the activity only weakly, so pending
     * messages do not keep a destroyed page alive.
     */
    protected Handler handler = new BaseLandHandler(this);

    /**
     * Built once in onCreate and shared by callers that show and hide it. It stays null if
     * building it failed.
     */
    public Dialog progressDialog;
    protected View contentView;// 内容区域View
    /**
     * Assigned by subclasses that host a pull-to-refresh list. refreshDelayed,
     * updateLastUpdatedLabel and DelayedRefreshTask all skip their work while it is null.
     */
    protected BmbListView listView;// 列表模板类
    public static final int RESULT_CODE_ONE = 11980,
            RESULT_CODE_TWO = 11981,RESULT_CODE_THREE = 11982;

    /**
     * 创建时默认操作
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the dialog, including running out of memory, is absorbed so
        // the page still opens, leaving progressDialog null.
        try {
            if (progressDialog == null) {
                // The dialog is built only when the field is null, so a subclass that assigns its
                // own dialog before calling super.onCreate keeps it.
                progressDialog = createLoadingDialog();
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        } catch (Throwable t) {
        }
        // Each page pushed here is popped again in onDestroy, which keeps the stack manager's list
        // matching the live pages.
        LorvalioApplication.getApplication().getStackManager().pushActivity(this);
        // This is the enter animation; finish applies the matching exit animation.
        overridePendingTransition(R.anim.slide_up, R.anim.do_nothing);
    }

    @Override
    public void setContentView(int resLayoutId) {
        super.setContentView(resLayoutId);
    }

    /**
     * 加载进度对话框
     * @return
     */
    private Dialog createLoadingDialog() {
        Dialog progressDialog = new Dialog(this, R.style.dlg_custom);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // Touches outside do not close it, so it goes away only when code dismisses it or the user
        // presses back, since a Dialog is cancelable by default.
        progressDialog.setCanceledOnTouchOutside(false);
        TextView dialogText = (TextView) progressDialog.findViewById(R.id.dialogText);
        // The text is always the loading string; to change it, find dialogText on progressDialog.
        dialogText.setText(R.string.loading);
        return progressDialog;
    }

    /**
     * 开始加载时默认操作
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Installs a fresh LogEvent each time the page becomes visible again, not only when it is
        // first created.
        logStart();
    }

    /**
     * 页面显示时默认操作
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 页面暂停时默认操作
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 停止加载时默认操作
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (pageStatistics != null) {
            pageStatistics.onPageStop(this, className);
        }
    }

    @Override
    public void finish(){
        super.finish();
        // This must run after super.finish so the exit animation replaces the default transition
        // for this close.
        overridePendingTransition(R.anim.do_nothing, R.anim.slide_down);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    /**
     * 销毁时默认操作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart of the push in onCreate; without it the stack manager would keep a destroyed
        // page in its list.
        LorvalioApplication.getApplication().getStackManager().popActivity(this);
    }

    /**
     * 拨打电话
     * @param phoneNum
     */
    protected void callPhone(String phoneNum) {
        Intent intent = new Intent();
        // ACTION_CALL places the call directly instead of only opening the dialer.
        intent.setAction(Intent.ACTION_CALL);
        // The number is used as given, so "12345" becomes the URI tel:12345.
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

    /**
     * 通过intent打开对应的activity
     * @param context
     * @param cls
     */
    protected void openActivity(Context context, Class<?> cls) {
        // context is used only to build the Intent, and the start always goes through this
        // activity.
        Intent intent = new Intent(context, cls);
        startActivity(intent);
    }

    /**
     * 通过WebUrl打开对应的webView
     * @param title
     * @param webUrl
     */
    protected void openWebView(int title, String webUrl) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // WebViewActivity must read these exact extra keys. The title is a string resource id
        // passed as an int, not text.
        intent.putExtra("extral_title", title);
        intent.putExtra("extral_web_url", webUrl);
        startActivity(intent);
    }

    /**
     * 弹出msg消息提示
     * @param context
     * @param msg
     */
    public void showMessage(Context context, String msg) {
        // Null, empty and whitespace-only messages are dropped, so "  " trims to empty and shows
        // nothing. A page that is finishing also shows nothing.
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.trim())) {
            if(!isFinishing()){
                LoginUtils.showToast(this, msg);
            }
        }
    }

    protected void printMessage(String msg) {
        // Writes to standard output rather than through the app Logger.
        System.out.println(msg);
    }

    /**
     * 弹出msg消息提示
     * @param msg
     */
    public void showToast(String msg) {
        // Uses the same filter as showMessage: blank text, or a page that is finishing, shows no
        // toast.
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.trim())) {
            if(!isFinishing()){
                LoginUtils.showToast(this, msg);
            }
        }
    }

    /**
     * 动态弹出消息、提示类型的msg
     * @param resource
     */
    protected void showToastResource(int resource){
        // Unlike showToast, there is no blank check, because the text comes from resources.
        if(!isFinishing()){
            LoginUtils.showToast(this, getResources().getString(resource));
        }
    }

    /**
     * 当错误code为-200时显示具体的msg信息，为其他code时显示网络错误提示
     * @param code
     * @param msg
     */
    protected void showErrorToast(int code,String msg){
        // -200 shows the caller's msg, so (-200, "name taken") shows that text, and a blank msg
        // then shows nothing. Any other code, such as 500, shows net_bad and ignores msg.
        if(code == -200){
            showToast(msg);
        }else{
            showToastResource(R.string.net_bad);
        }
    }

    /**
     * 在title_bar的中间显示提示信息
     * @param resource
     */
    protected void setCenterTitle(int resource) {
        // Needs a layout that contains center_title, so call it after setContentView. Otherwise
        // findViewById returns null and setText throws.
        TextView title = (TextView) findViewById(R.id.center_title);
        title.setText(resource);
    }

    /**
     * 在title_bar的中间显示提示信息
     * @param title
     */
    protected void setCenterTitle(String title) {
        // Has the same precondition as the resource-id version: center_title must be in the
        // current layout.
        TextView titleLabel = (TextView) findViewById(R.id.center_title);
        titleLabel.setText(title);
    }

    /**
     * 设置TitleBar右边的部分
     * @param strId
     */
    protected void setRightButtonText(int strId) {
        // Needs right_btn in the current layout. Only the text changes; the button's visibility
        // and listener stay as they were.
        TextView right_btn = (TextView) findViewById(R.id.right_btn);
        right_btn.setText(strId);
    }

    /**
     * 取消章清单中的activity
     * @param cls
     */
    protected void finishActivity(Class cls) {
        // Closing is done through the stack manager, not through this page's own finish.
        LorvalioApplication.getApplication().getStackManager().finishActivity(cls);
    }

    /**
     * 空的方法
     */
    protected void onReload() {

    }

    /**
     * 创建双button对话框并设置监听事件
     * @param rightText
     * @param rightListener
     * @param leftText
     * @param leftListener
     * @param text
     * @param title
     * @return
     */
    public Dialog createTwoButtonDialog(int rightText, View.OnClickListener rightListener, int leftText, View.OnClickListener leftListener, int text, int title) {
        // Returns the dialog unshown; the caller shows it. A title of 0 falls back to op_tip. A
        // button whose text id is 0 is hidden, so leftText 0 with rightText set gives a one-button
        // dialog.
        Dialog dialog = new Dialog(this, R.style.dlg_custom);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText(title == 0 ? R.string.op_tip : title);
        TextView dialogText = (TextView) dialog.findViewById(R.id.dialogText);
        dialogText.setText(text);

        TextView dialogLeftBtn = (TextView) dialog.findViewById(R.id.dialogLeftBtn);
        TextView dialogRightBtn = (TextView) dialog.findViewById(R.id.dialogRightBtn);
        // Both buttons use 16sp regardless of the size set in the layout.
        dialogLeftBtn.setTextSize(16f);
        dialogRightBtn.setTextSize(16f);
        // A hidden button gets no listener, so its listener argument is ignored and may be null.
        if (leftText == 0) {
            dialogLeftBtn.setVisibility(View.GONE);
        } else {
            dialogLeftBtn.setText(leftText);
            // The wrapper dismisses the dialog before calling leftListener, so the listener need
            // not dismiss it itself.
            dialogLeftBtn.setOnClickListener(new TwoButtonLeftListener(this, dialog, leftListener));
        }
        if (rightText == 0) {
            dialogRightBtn.setVisibility(View.GONE);
        } else {
            dialogRightBtn.setText(rightText);
            // The right button is wrapped the same way: the dialog is dismissed first, then
            // rightListener runs, and rightListener may be null.
            dialogRightBtn.setOnClickListener(new TwoButtonRightListener(this, dialog, rightListener));
        }
        return dialog;

    }

    /**
     * Follows the same layout and button rules as createTwoButtonDialog, but the body is literal
     * text instead of a resource id.
     */
    protected Dialog createTwoButtonTextDialog(int rightText, View.OnClickListener rightListener, int leftText, View.OnClickListener leftListener, String text, int title) {
        Dialog dialog = new Dialog(this, R.style.dlg_custom);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText(title == 0 ? R.string.op_tip : title);
        TextView dialogText = (TextView) dialog.findViewById(R.id.dialogText);
        dialogText.setText(text);

        TextView dialogLeftBtn = (TextView) dialog.findViewById(R.id.dialogLeftBtn);
        TextView dialogRightBtn = (TextView) dialog.findViewById(R.id.dialogRightBtn);
        dialogLeftBtn.setTextSize(16f);
        dialogRightBtn.setTextSize(16f);
        if (leftText == 0) {
            dialogLeftBtn.setVisibility(View.GONE);
        } else {
            dialogLeftBtn.setText(leftText);
            dialogLeftBtn.setOnClickListener(new TwoButtonTextLeftListener(this, dialog, leftListener));
        }
        if (rightText == 0) {
            dialogRightBtn.setVisibility(View.GONE);
        } else {
            dialogRightBtn.setText(rightText);
            dialogRightBtn.setOnClickListener(new TwoButtonTextRightListener(this, dialog, rightListener));
        }
        return dialog;

    }

    /**
     * 通过设置一个按钮来创建对话框并设置监听
     * @param buttonStr
     * @param listener
     * @param textId
     * @param title
     * @return
     */
    protected Dialog createSingleButtonDialog(int buttonStr, View.OnClickListener listener, int textId, int title) {
        // Returns the dialog unshown, and a title of 0 falls back to op_tip. The button is always
        // shown, because there is no zero check here.
        Dialog dialog = new Dialog(this, R.style.dlg_custom);
        dialog.setContentView(R.layout.custom_dialog_single);
        dialog.setCanceledOnTouchOutside(false);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText(title == 0 ? R.string.op_tip : title);
        TextView dialogText = (TextView) dialog.findViewById(R.id.dialogText);
        dialogText.setText(textId);
        TextView dialogLeftBtn = (TextView) dialog.findViewById(R.id.dialogLeftBtn);
        dialogLeftBtn.setTextSize(16f);
        dialogLeftBtn.setText(buttonStr);
        dialogLeftBtn.setOnClickListener(new SingleButtonListener(this, dialog, listener));
        // This builder is the only one that blocks the back key, so the user can leave the dialog
        // only through its button.
        dialog.setOnKeyListener(new DialogKeyListener(this));
        return dialog;
    }

    /**
     * Takes literal body text and installs no key listener, so back cancels this dialog without
     * running listener.
     */
    protected Dialog createSingleButtonTitledDialog(int buttonStr, View.OnClickListener listener, String text, int title) {
        Dialog dialog = new Dialog(this, R.style.dlg_custom);
        dialog.setContentView(R.layout.custom_dialog_single);
        dialog.setCanceledOnTouchOutside(false);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText(title == 0 ? R.string.op_tip : title);
        TextView dialogText = (TextView) dialog.findViewById(R.id.dialogText);
        dialogText.setText(text);
        TextView dialogLeftBtn = (TextView) dialog.findViewById(R.id.dialogLeftBtn);
        dialogLeftBtn.setTextSize(16f);
        dialogLeftBtn.setText(buttonStr);
        dialogLeftBtn.setOnClickListener(new SingleButtonTitledListener(this, dialog, listener));
        return dialog;
    }

    /**
     * 创建没有标题的单button对话框
     * @param buttonStr
     * @param listener
     * @param text
     * @return
     */
    public Dialog createSingleButtonNoTitleDialog(int buttonStr, View.OnClickListener listener, String text) {
        // Works like createSingleButtonTitledDialog except that the title view is GONE. Back also
        // cancels this dialog without running listener.
        Dialog dialog = new Dialog(this, R.style.dlg_custom);
        dialog.setContentView(R.layout.custom_dialog_single);
        dialog.setCanceledOnTouchOutside(false);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        View divider = dialog.findViewById(R.id.dialogDivider);
        dialogTitle.setVisibility(View.GONE);
        TextView dialogText = (TextView) dialog.findViewById(R.id.dialogText);
        dialogText.setText(text);
        TextView dialogLeftBtn = (TextView) dialog.findViewById(R.id.dialogLeftBtn);
        dialogLeftBtn.setTextSize(16f);
        dialogLeftBtn.setText(buttonStr);
        dialogLeftBtn.setOnClickListener(new SingleButtonNoTitleListener(this, dialog, listener));
        return dialog;
    }

    @Override
    public void onLastItemVisible() {
        // The network is checked on every last-item event, so reaching the end of the list while
        // offline shows net_bad each time instead of loading.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadMoreData();
        } else {
            showToastResource(R.string.net_bad);
        }
    }

    /**
     * 这里主要指下拉刷新
     * @param refreshBase
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshBase) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            refreshData();
        } else {
            showToastResource(R.string.net_bad);
            // When offline, the refresh is ended here so the pull indicator does not keep
            // spinning. On the online path, ending it is left to refreshData.
            refreshBase.onRefreshComplete();
        }
    }
    /**
     * 加载更多的内容
     */
    protected void loadMoreData(){
    }

    /**
     * 刷新
     */
    protected void refreshData(){}

    public void refreshDelayed() {
        if (listView != null) {
            // Posted on the list, so it runs on the UI thread after 500 ms. The task checks
            // listView and finishing again, because the page may close in that gap.
            listView.postDelayed(new DelayedRefreshTask(BaseLandActivity.this), 500);
        }
    }

    protected void updateLastUpdatedLabel() {
        if (listView != null) {
            // Formats the current time with date, time and abbreviated month and weekday names in
            // the device's locale.
            String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            // Update the LastUpdatedLabel
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        }
    }

    public void logStart() {
        // Replaces whatever LogEvent the Logger held before.
        Logger.setLogEvent(new LogEvent());
    }

    /**
     * Handler bound to the page; messages for a page that is gone are dropped.
     */
    static class BaseLandHandler extends Handler {
        private final WeakReference<BaseLandActivity> activityRef;

        BaseLandHandler(BaseLandActivity activity) {
            activityRef = new WeakReference<BaseLandActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is cleared once the activity is garbage-collected, so a late message
            // finds null and is ignored.
            BaseLandActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * A dialog button: closes the dialog, then runs the caller's listener (if any).
     */
    static class DialogButtonListener implements View.OnClickListener {
        /**
         * The activity is held strongly for as long as the dialog keeps this listener.
         */
        final BaseLandActivity activity;
        final Dialog dialog;
        final View.OnClickListener listener;

        DialogButtonListener(BaseLandActivity activity, Dialog dialog, View.OnClickListener listener) {
            this.activity = activity;
            this.dialog = dialog;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Dismissing a dialog whose window is gone can throw, so dismiss runs only while the
            // dialog shows and the page is not finishing. The listener runs in either case.
            if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }

    /**
     * These 7 subclasses add no behaviour; each one only names the dialog button it serves.
     */
    static class TwoButtonLeftListener extends DialogButtonListener {
        TwoButtonLeftListener(BaseLandActivity activity, Dialog dialog, View.OnClickListener listener) {
            super(activity, dialog, listener);
        }
    }

    static class TwoButtonRightListener extends DialogButtonListener {
        TwoButtonRightListener(BaseLandActivity activity, Dialog dialog, View.OnClickListener listener) {
            super(activity, dialog, listener);
        }
    }

    static class TwoButtonTextLeftListener extends DialogButtonListener {
        TwoButtonTextLeftListener(BaseLandActivity activity, Dialog dialog, View.OnClickListener listener) {
            super(activity, dialog, listener);
        }
    }

    static class TwoButtonTextRightListener extends DialogButtonListener {
        TwoButtonTextRightListener(BaseLandActivity activity, Dialog dialog, View.OnClickListener listener) {
            super(activity, dialog, listener);
        }
    }

    static class SingleButtonListener extends DialogButtonListener {
        SingleButtonListener(BaseLandActivity activity, Dialog dialog, View.OnClickListener listener) {
            super(activity, dialog, listener);
        }
    }

    static class SingleButtonTitledListener extends DialogButtonListener {
        SingleButtonTitledListener(BaseLandActivity activity, Dialog dialog, View.OnClickListener listener) {
            super(activity, dialog, listener);
        }
    }

    static class SingleButtonNoTitleListener extends DialogButtonListener {
        SingleButtonNoTitleListener(BaseLandActivity activity, Dialog dialog, View.OnClickListener listener) {
            super(activity, dialog, listener);
        }
    }

    /**
     * The single-button dialog can't be sent away with the back key: it is answered by its button.
     */
    static class DialogKeyListener implements DialogInterface.OnKeyListener {
        private final BaseLandActivity activity;

        DialogKeyListener(BaseLandActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the key, so back leaves the dialog open; both the key-down
            // and key-up events arrive here. Once the page is finishing it returns false, and back
            // falls through to the dialog's default cancel.
            return keyCode == KeyEvent.KEYCODE_BACK && !activity.isFinishing();
        }
    }

    /**
     * Starts the list's pull-to-refresh, which calls onRefresh and so refreshData.
     */
    static class DelayedRefreshTask implements Runnable {
        private final BaseLandActivity activity;

        DelayedRefreshTask(BaseLandActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Checked again because the page can close, or drop its list, during the 500 ms after
            // posting.
            if (activity.listView != null && !activity.isFinishing()) {
                activity.listView.setRefreshing(true);
            }
        }
    }
}
