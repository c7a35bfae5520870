/*
 * Shows one article's detail screen. It reads the article id from the launching intent, asks the
 * server for the article, fills the title, date, photo and collect button, and then loads a local
 * HTML page whose scripts can fetch the article body through a JavaScript bridge. The parsed entry
 * and the share scene are set only when the detail request succeeds. Sharing, collecting and the
 * bridge all read that shared state, so sharing and collecting do nothing until the request has
 * succeeded. Collecting flips the collect flag on the server and mirrors the flip locally.
 */
package com.lorvalio.ui.essay_highlight;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.model.EssayHightlightEntry;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.DrawableCenterTextView;
import com.lorvalio.ui.widget.SelectShareDialog;
import com.elbbbird.android.socialsdk.SocialSDK;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class EssayHightlightDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Managed dialog id used by showDialog, onCreateDialog and dismissDialog; it shares the value
     * 10001 with a share code in shareEssay, but the two switches are unrelated.
     */
    private static final int DIALOG_SHARE = 10001;

    /**
     * Article id taken from the "extral_id" extra; collect() reuses it as the article_id it sends.
     */
    private String id;
    private ImageLoader mImageLoader;
    /**
     * Null until requestDetail succeeds; read by ProxyBridge, shareEssay, collect and
     * updateCollectUI's callers.
     */
    private EssayHightlightEntry entry;

    private DrawableCenterTextView btn_collection;
    private DrawableCenterTextView btn_share;

    private ImageView iv_photo;
    private TextView tv_title;
    private TextView tv_date;

    /**
     * Share payload built in updateUI from the loaded entry; shareEssay refuses to run while it is
     * null.
     */
    private SocialShareScene scene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_essay_highlight_detail);

        findViewById(R.id.left_btn).setOnClickListener(this);

        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_date = (TextView) findViewById(R.id.tv_date);

        int width = (int) LorvalioApplication.getApplication().getDeviceManager().getScreen_width();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_photo.getLayoutParams();
        // Photo height is three quarters of the screen width, multiplied before dividing: width
        // 1080 gives 3240 / 4 = 810 px.
        lp.height = width * 3 / 4;
        iv_photo.setLayoutParams(lp);

        btn_collection = (DrawableCenterTextView) findViewById(R.id.btn_collection);
        btn_collection.setOnClickListener(this);
        btn_share = (DrawableCenterTextView) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // With no intent, id stays null and the request below is skipped.
            id = intent.getStringExtra("extral_id");
        }

        mImageLoader = LorvalioApplication.getApplication().getImageLoder();

        // A null or empty id leaves the screen on its layout defaults with entry null.
        if (!TextUtils.isEmpty(id)) {
            requestDetail(id);
        }
    }

    /**
     * 请求文章详情
     */
    private void requestDetail(String id) {
        // httpClient is an inherited field; collect() later replaces it with its own client.
        httpClient = new BaseHttpClient() {

            @Override
            public void onStart() {
                if (!EssayHightlightDetailActivity.this.isFinishing() && progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                onFinishedRefresh();
                // Errors while dismissing the progress dialog are swallowed so the callback always
                // completes.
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
                    // optString turns the "data" member into text, which is then parsed a second
                    // time. A missing "data" yields "", which throws JSONException, so entry keeps
                    // its old value.
                    String data = new JSONObject(responseString).optString("data", "");
                    JSONObject json = new JSONObject(data);
                    // entry is stored before updateUI, so the share scene and the WebView bridge
                    // see the new article.
                    entry = EssayHightlightEntry.parseJson(json);
                    updateUI(entry);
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
        // The current account id is sent with the article id, presumably so the response's collect
        // flag reflects this user.
        String user_account_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id();
        try {
            json.put("article_id", id);
            json.put("user_account_id", user_account_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BmbHttpTools.E2_requestArticleInfo(this, httpClient, json);
    }

    /**
     * 刷新界面
     */
    private void updateUI(EssayHightlightEntry entry) {

        // The article id must be numeric text, because it is parsed to an int for the share scene.
        scene = new SocialShareScene(Integer.parseInt(entry.getArticle_id()), "示例早教", 0,
                entry.getTitle(), entry.getOutline(), LorvalioApplication.getApplication().getQnImageUrl(entry.getImage()), entry.getShare_url());

        tv_title.setText(entry.getTitle());
        tv_date.setText(entry.getCreate_time());
        // A collect value of 1 shows the collected state; any other value shows the uncollected
        // one.
        updateCollectUI(entry.getCollect());

        // 显示文章图片
        mImageLoader.displayImage(LorvalioApplication.getApplication().getQnImageUrl(entry.getImage()), iv_photo,
                LorvalioApplication.getApplication().normalOptions(R.drawable.icon_head_male), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (view != null) {
                            // The shrink animation runs only after the bitmap has loaded; failure
                            // or cancel leaves the view unanimated.
                            Animation anim = AnimationUtils.loadAnimation(EssayHightlightDetailActivity.this, R.anim.big_2_small);
                            iv_photo.startAnimation(anim);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

        // The WebView is set up only after entry is assigned, so bridge calls from the page have
        // content to return.
        initWebView();
    }

    private void initWebView() {
        WebView wView = (WebView) findViewById(R.id.wv1);
        ProxyBridge pBridge = new ProxyBridge();
        // Page scripts reach the bridge under the name "AliansBridge". On API 17+ only methods
        // annotated @JavascriptInterface are callable.
        wView.addJavascriptInterface(pBridge, "AliansBridge");
        wView.getSettings().setJavaScriptEnabled(true);
        // The bridge is added and JavaScript enabled before loading, so scripts in the bundled
        // asset page can use the bridge from the first load.
        wView.loadUrl("file:///android_asset/index.html");
    }

    /**
     * Returns the article content string to page scripts. Bridge methods run on a WebView
     * background thread, not the UI thread.
     */
    public class ProxyBridge {
        @JavascriptInterface
        public String one() {
            return entry.getContent();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_SHARE:
                dialog = new SelectShareDialog(this, R.style.default_custom_dialog, new SelectShareDialog.OnItemClickListener() {
                    @Override
                    public void onItemClickListener(int id) {
                        // The item id chosen in SelectShareDialog is matched against the
                        // 10001–10006 codes in shareEssay.
                        shareEssay(id);
                    }
                });
                break;
            default:
                dialog = null;
        }

        return dialog;
    }

    private void shareEssay(int id) {
        // Before the detail has loaded, choosing a target does nothing and the dialog stays open.
        if (entry == null || scene == null) {
            return;
        }
        // Codes in order are WeChat timeline, WeChat chat, QQ, QZone, Weibo, then copy link; any
        // other code does nothing.
        switch (id) {
            case 10001:
                SocialSDK.shareToWeChatTimeline(this, getResources().getString(R.string.wechat_app_id), scene);
                break;
            case 10002:
                SocialSDK.shareToWeChat(this, getResources().getString(R.string.wechat_app_id), scene);
                break;
            case 10003:
                SocialSDK.shareToQQ(this, getResources().getString(R.string.qq_app_id), scene);
                break;
            case 10004:
                SocialSDK.shareToQZone(this, getResources().getString(R.string.qq_app_id), scene);
                break;
            case 10005:
                SocialSDK.shareToWeibo(this, getResources().getString(R.string.weibo_app_key), scene);
                break;
            case 10006:
                // Only the copy branch dismisses the share dialog, inside copy().
                copy(entry.getShare_url());
                break;
        }
    }

    private void copy(String content) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Surrounding whitespace is trimmed before the URL goes to the clipboard under the label
        // "text".
        ClipData myClip = ClipData.newPlainText("text", content.trim());
        cmb.setPrimaryClip(myClip);
        displayMsg("文章地址已复制到粘贴板！");
        dismissDialog(DIALOG_SHARE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_share:
                showDialog(DIALOG_SHARE);
                break;
            case R.id.btn_collection:
                // Collecting requires a logged-in user; otherwise the user is told to log in and
                // sent to LoginActivity.
                if (LorvalioApplication.getApplication().isLogin()) {
                    collect();
                } else {
                    displayMsg("请先登录！");
                    startActivity(this, LoginActivity.class);
                }
                break;
        }
    }

    /**
     * 收藏与取消收藏
     */
    private void collect() {
        // Without a loaded entry, there is no collect state to flip.
        if (entry == null) {
            return;
        }
        httpClient = new BaseHttpClient() {

            @Override
            public void onStart() {
                if (!EssayHightlightDetailActivity.this.isFinishing() && progressDialog != null) {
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
                // The new state comes from the local flag, not from the response body: 0 becomes 1
                // and 1 becomes 0, and any other value is left as is.
                if (entry.getCollect() == 0) {
                    entry.setCollect(1);
                    updateCollectUI(1);
                    displayMsg("收藏成功！");
                } else if (entry.getCollect() == 1) {
                    entry.setCollect(0);
                    updateCollectUI(0);
                    displayMsg("已取消收藏！");
                    // Only un-collecting sends a local broadcast, so in-process receivers of that
                    // action can refresh a collection list.
                    LocalBroadcastManager.getInstance(EssayHightlightDetailActivity.this).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH_COLLECTION"));
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                displayMsg(responseString);
            }
        };

        JSONObject json = new JSONObject();
        String user_account_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id();
        try {
            json.put("article_id", id);
            json.put("user_account_id", user_account_id);
            // The value sent is the state before the flip, as text: "0" when not yet collected,
            // "1" when collected.
            json.put("collect", entry.getCollect() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BmbHttpTools.E4_requestArticleCollect(this, httpClient, json);
    }

    /**
     * 收藏/取消收藏UI更新
     */
    private void updateCollectUI(int type) {
        // type: 0取消收藏 1收藏
        int resId;
        String text;

        // Any type other than 1 falls to the uncollected icon and text.
        if (type == 1) {
            resId = R.drawable.icon_collection_check;
            text = "已收藏";
        } else {
            resId = R.drawable.icon_collection;
            text = "收藏";
        }

        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized to
        // its minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_collection.setCompoundDrawables(drawable, null, null, null);
        btn_collection.setText(text);
    }
}
