/*
 * Shows one music/story card in a WebView and lets the user collect or share it. onCreate reads
 * the DutyMusicBean passed under "data" and builds a signed page address from its music type and
 * month. That address is loaded in the WebView, reloaded from the offline cover, and used as the
 * shared or copied link. Collecting posts the current collect flag and, on success, swaps the icon
 * and flips the flag. Opening the screen and each successful collect both broadcast the refresh
 * action that the list fragment listens for.
 */
package com.lorvalio.ui.duty_details;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.Constants;
import com.lorvalio.R;
import com.lorvalio.bean.DutyMusicBean;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.BaseStringRequestCallBack;
import com.lorvalio.ui.utils.Md5Utils;
import com.lorvalio.ui.utils.NetworkUtils;
import com.lorvalio.ui.widget.CustomDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

public class DutyMusicActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    TextView closeText;
    WebView webView;
    RelativeLayout answerLayout;
    View includeView;
    Button accomplishButton;
    ImageView collectIcon;

    String childId;//当前选中的宝宝的id

    DutyMusicBean musicBean;
    String musicStatisId;
    String musicType;
    String shaftMonthId;
    String collect;

    String shareUrl;
    private ShareAction shareAction;
    /**
     * This is the only id createShareDialog builds a dialog for; any other id gives null.
     */
    private static final int SHARE_DIALOG_ID = 10001;
    private Dialog shareDialog;

    /**
     * Returns "-1" when no child id has been set.
     */
    public String getChildId() {
        return childId != null ? childId : "-1";
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    /**
     * Same "-1" fallback; the collect request sends this value as music_statis_id.
     */
    public String getMusicStatisId() {
        return musicStatisId != null ? musicStatisId : "-1";
    }

    public void setMusicStatisId(String musicStatisId) {
        this.musicStatisId = musicStatisId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duty_detail);
        findViewById(R.id.imageview_title_like).setVisibility(View.GONE);
        findViewById(R.id.imageview_more).setVisibility(View.GONE);

        // The list screen sends the bean serialized under key "data". Music id, type, month and
        // collect flag are all taken from it.
        musicBean = (DutyMusicBean) getIntent().getSerializableExtra("data");
        if (musicBean != null) {
            setMusicStatisId(String.valueOf(musicBean.getMusic_statis_id()));
            musicType = musicBean.getMusic_type();
            ((TextView) findViewById(R.id.textview_title)).setText(musicBean.getMusic_type_name());
            shaftMonthId = musicBean.getShaft_month_id();
            collect = musicBean.getCollect();
        }

        // sign is the Md5Utils.md5 hash of music type, month id and a fixed suffix, joined in that
        // order. The query carries music_type, shaft_month_id and sign.
        String sign = Md5Utils.md5(musicType + shaftMonthId + "SIGN_SALT_PLACEHOLDER");
        String url = "?music_type=" + musicType + "&shaft_month_id=" + shaftMonthId + "&sign=" + sign;

        // shareUrl is Constants.jsAddress followed by the signed query. It is the page loaded, the
        // reload target and the link that is shared or copied.
        shareUrl = Constants.jsAddress + url;
        setChildId(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id());
        context = this;
        initViews(context);

        // collect "1" shows ic_title_collection and any other value shows
        // ic_title_collection_active. This matches the icons collectMusic sets after each toggle.
        if(collect.equals("1")){
            collectIcon.setBackgroundResource(R.drawable.ic_title_collection);
        }else{
            collectIcon.setBackgroundResource(R.drawable.ic_title_collection_active);
        }
        //刷新任务卡列表
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("BROADCAST_RECEIVER_DUTY_LIST_REFRESH_WHEN_SINGLE_DUTY_FINISH"));
    }

    private void initViews(Context context) {
        findViewById(R.id.back_btn).setOnClickListener(this);
        includeView = findViewById(R.id.include);
        // Taps on the include view go to reloadPage through onClick.
        includeView.setOnClickListener(this);
        // The offline cover is shown at start when there is no network. Tapping it hides it and
        // reloads shareUrl.
        if (!NetworkUtils.isNetworkAvailable(this))
            includeView.setVisibility(View.VISIBLE);
        else
            includeView.setVisibility(View.GONE);

        collectIcon = (ImageView) findViewById(R.id.imageview_collect);
        collectIcon.setOnClickListener(this);
        findViewById(R.id.imageview_share).setOnClickListener(this);

        accomplishButton = (Button) findViewById(R.id.button_accomplish_duty);
        accomplishButton.setVisibility(View.GONE);
        accomplishButton.setOnClickListener(this);

        closeText = (TextView) findViewById(R.id.textview_close);
        closeText.setOnClickListener(this);
        answerLayout = (RelativeLayout) findViewById(R.id.relativelayout_answer);
        answerLayout.setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.wv1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(shareUrl);
        // JavaScript is enabled before the load. shouldOverrideUrlLoading opens every followed
        // link inside this same WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                includeView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void reloadPage(){
        // The cover comes back through onReceivedError if this load fails too.
        includeView.setVisibility(View.GONE);
        webView.loadUrl(shareUrl);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            // A logged-in user sends the account id, music id and current collect flag. A
            // logged-out user is sent to LoginActivity and nothing is posted.
            case R.id.imageview_collect:
                if (LorvalioApplication.getApplication().isLogin()) {
                    try {
                        JSONObject map = new JSONObject();
                        map.put("user_account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
                        map.put("music_statis_id", getMusicStatisId());
                        map.put("collect", collect);
                        collectMusic(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.imageview_share:
                // A new dialog is built on every tap, and shareDialog keeps the latest one so
                // copyLink can dismiss it.
                shareDialog = createShareDialog(SHARE_DIALOG_ID, musicBean);
                shareDialog.show();
                break;
            case R.id.include:
                reloadPage();
                break;

            default:
                break;

        }
    }

    /**
     * 返回键关闭页面，其余按键照常处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On success the flag and icon flip: "0" becomes "1" with ic_title_collection, and any other
     * value becomes "0" with ic_title_collection_active. The list screen is then told to refresh.
     * A failed request leaves the flag and icon unchanged here.
     */
    private void collectMusic(JSONObject map) {
        ApiRequests.collectMusic(this, new BaseStringRequestCallBack(this) {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                showToast(R.string.success);
                if (collect.equals("0")) {
                    collectIcon.setBackgroundResource(R.drawable.ic_title_collection);
                    collect = "1";
                } else {
                    collectIcon.setBackgroundResource(R.drawable.ic_title_collection_active);
                    collect = "0";
                }
                //刷新任务卡列表
                LocalBroadcastManager.getInstance(DutyMusicActivity.this)
                        .sendBroadcast(new Intent("BROADCAST_RECEIVER_DUTY_LIST_REFRESH_WHEN_SINGLE_DUTY_FINISH"));
            }
        }, map);
    }

    //创建ShareDialog
    protected Dialog createShareDialog(int shareDialogId, final DutyMusicBean musicBean) {
        CustomDialog customDialog = null;
        switch (shareDialogId) {
            case SHARE_DIALOG_ID:
                // Hands the chosen item code to handleShareOption, along with the bean this dialog
                // was built for.
                customDialog = new CustomDialog(context, R.style.default_custom_dialog, new CustomDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int code) {
                        handleShareOption(code, musicBean);
                    }
                });
                break;
            default:
                break;
        }
        return customDialog;
    }

    private void handleShareOption(int code, DutyMusicBean musicBean) {
        // Item codes are drawable resource ids, one per share target. The link item copies
        // shareUrl, the others go through shareTo, and unknown codes do nothing.
        switch (code) {
            case R.drawable.icon_share_link://url分享
                copyLink(shareUrl);
                break;
            case R.drawable.icon_share_wx://微信好友
                shareTo(SHARE_MEDIA.WEIXIN, musicBean);
                break;
            case R.drawable.icon_share_moments://微信朋友圈
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE, musicBean);
                break;
            case R.drawable.icon_share_qq://QQ分享
                shareTo(SHARE_MEDIA.QQ, musicBean);
                break;
            case R.drawable.icon_share_qq_room://qq空间分享
                shareTo(SHARE_MEDIA.QZONE, musicBean);
                break;
            case R.drawable.icon_share_wb://新浪微博
                shareTo(SHARE_MEDIA.SINA, musicBean);
                break;
            default:
                break;
        }
    }

    //分享逻辑，SHARE_MEDIA表明分享到哪里去
    private void shareTo(SHARE_MEDIA shareType, DutyMusicBean musicBean) {

        // Every share uses the app icon as the image, the music type name as title and text, and
        // shareUrl as the target. Results come back through shareListener.
        UMImage image = new UMImage(context, BitmapFactory.decodeResource(getResources(), R.drawable.icon512_2));
        shareAction = new ShareAction(this);

        shareAction.setPlatform(shareType)
                .setCallback(shareListener)
                .withTitle(musicBean.getMusic_type_name())
                .withText(musicBean.getMusic_type_name())
                .withTargetUrl(shareUrl)
                .withMedia(image)
                .share();
    }

    //分享的结果回调监听接口
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        // Success, failure and cancel each show a long toast; onStart does nothing.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, getResources().getString(R.string.share_success), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, getResources().getString(R.string.share_fail), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, getResources().getString(R.string.share_cancel), Toast.LENGTH_LONG).show();
        }
    };

    private void copyLink(String url) {
        // Copies the trimmed url as plain text labelled "text", then closes the share dialog. The
        // dialog already exists here, because only its link item reaches this method.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("text", url.trim()));
        showToast(R.string.essay_copied);
        shareDialog.dismiss();
    }

    /**
     * @param requestCode 标识要跳转的界面
     * @param resultCode  处理结果
     * @param data        返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to UMShareAPI, which needs it to deliver share results to
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
