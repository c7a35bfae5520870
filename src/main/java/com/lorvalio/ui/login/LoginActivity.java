/*
 * Runs a screen that switches between phone-number login and registration, and also starts WeChat,
 * QQ or Weibo sign-in. The state field decides which layout initState draws and which request
 * confirmSubmit sends. In login mode the phone and a twice-hashed password are posted to the
 * server. In registration mode an SMS code is requested and the flow moves on to
 * ConfirmSmsActivity. Third-party sign-in goes through SocialSDK: its results arrive on the Otto
 * bus in onOauthResult, which builds a platform profile for requestThirdLogin, while activity
 * results and new intents are passed back to SocialSDK so its callbacks fire.
 */
package com.lorvalio.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.SystemConfig;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.utils.Md5Utils;
import com.lorvalio.ui.utils.WebViewActivity;
import com.lorvalio.ui.widget.ClearEditText;
import com.elbbbird.android.socialsdk.SocialSDK;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elbbbird.android.socialsdk.model.SocialUser;
import com.elbbbird.android.socialsdk.otto.BusProvider;
import com.elbbbird.android.socialsdk.otto.SSOBusEvent;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.squareup.otto.Subscribe;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc : 登录界面 包含登录注册
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {
    private TextView reg_agree_info;
    private TextView tv_find_pwd;
    /**
     * Phone and password inputs, read when the form is validated and read again inside the SMS
     * success callback.
     */
    private ClearEditText et_acc, et_pwd;
    private LinearLayout ll_agreement;
    private RelativeLayout rl_1;
    private LinearLayout ll_1;
    private TextView reg_personal;
    private TextView right_btn;
    private Button btn_submit;
    private CheckBox reg_agree_tip;
    private ImageView iv_wx, iv_qq, iv_wb;
    /**
     * onResponse reuses this scene's type and id to tag the share events it posts.
     */
    private SocialShareScene scene = new SocialShareScene(0, "演技派",
            2,
            "Android 开源社会化登录 SDK，支持微信，微博，QQ",
            "像友盟， ShareSDK 等平台也提供类似的 SDK ，之所以造轮子是因为这些平台的 SDK 内部肯定会带有数据统计功能，不想给他们共享数据。",
            "http://avatar.example/share.png", "http://www.v2ex.com/t/238165");

    /**
     * These are the values of state, but initState switches on the literals 1 and 2, so changing
     * these numbers also means changing those cases.
     */
    private final int STATE_REGIST = 1;// 注册
    private final int STATE_LOGIN = 2;// 登录

    /**
     * Holds the current mode. onCreate sets it to login and the right title button toggles it. It
     * picks both the layout initState shows and the branch confirmSubmit takes.
     */
    private int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android rejects requestFeature once content has been added, so it has to come before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.left_btn).setOnClickListener(this);
        TAG = LoginActivity.class.getName();
        // Registers the @Subscribe methods below on the bus. It must be paired with the unregister
        // in onDestroy, or the bus keeps a reference to this activity.
        BusProvider.getInstance().register(this);
        right_btn = (TextView) findViewById(R.id.right_btn);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setOnClickListener(this);
        et_acc = (ClearEditText) findViewById(R.id.et_acc);
        et_pwd = (ClearEditText) findViewById(R.id.et_pwd);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_find_pwd = (TextView) findViewById(R.id.tv_find_pwd);
        tv_find_pwd.setOnClickListener(this);
        ll_agreement = (LinearLayout) findViewById(R.id.ll_agreement);
        reg_agree_tip = (CheckBox) findViewById(R.id.reg_agree_tip);
        reg_agree_info = (TextView) findViewById(R.id.reg_agree_info);
        reg_agree_info.setOnClickListener(this);

        reg_personal = (TextView) findViewById(R.id.reg_personal);
        reg_personal.setOnClickListener(this);
        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        rl_1 = (RelativeLayout) findViewById(R.id.rl_1);

        btn_submit.setOnClickListener(this);

        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        iv_wx.setOnClickListener(this);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_qq.setOnClickListener(this);

        iv_wb = (ImageView) findViewById(R.id.iv_wb);
        iv_wb.setOnClickListener(this);

        // The screen starts in login mode. initState has to run after every view above is found,
        // because it touches them.
        state = STATE_LOGIN;
        initState();

    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Lets the Weibo SDK read a share result delivered to this running activity. The SDK
        // reports back through onResponse.
        SocialSDK.shareToWeiboCallback(intent, this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops bus events from reaching an activity that is
        // being destroyed.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Redraws the title, both buttons and the agreement row for the current state. Registration
     * shows the agreement row and hides the find-password link, and login does the reverse. Any
     * value other than 1 or 2 leaves the views unchanged.
     */
    private void initState() {
        switch (state) {
        case 1:
            setTitleInfo(R.string.title_activity_regist);
            right_btn.setText("登录");
            ll_agreement.setVisibility(View.VISIBLE);
            tv_find_pwd.setVisibility(View.GONE);
            ll_1.setVisibility(View.VISIBLE);
            rl_1.setVisibility(View.VISIBLE);
            btn_submit.setText("注册");
            break;
        case 2:
            setTitleInfo(R.string.title_activity_login);
            right_btn.setText("注册");
            ll_agreement.setVisibility(View.GONE);
            tv_find_pwd.setVisibility(View.VISIBLE);
            ll_1.setVisibility(View.VISIBLE);
            rl_1.setVisibility(View.VISIBLE);
            btn_submit.setText("登录");
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:

            // Back revokes WeChat, Weibo and QQ authorisation and finishes, the same sequence the
            // left title button runs.
            SocialSDK.revokeWeChat(LoginActivity.this);
            SocialSDK.revokeWeibo(LoginActivity.this);
            SocialSDK.revokeQQ(LoginActivity.this);
            LoginActivity.this.finish();
            break;
        default:

            break;
        }
        // finish has already been requested above. The key is still passed to the base class, and
        // its return value is returned.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            SocialSDK.revokeWeChat(LoginActivity.this);
            SocialSDK.revokeWeibo(LoginActivity.this);
            SocialSDK.revokeQQ(LoginActivity.this);
            LoginActivity.this.finish();
            break;
        case R.id.right_btn:
            // Toggles the mode and then redraws: for example, state 2 (login) becomes 1
            // (registration), and 1 becomes 2.
            if (state == STATE_LOGIN)
                state = STATE_REGIST;
            else
                state = STATE_LOGIN;
            initState();
            break;
        case R.id.btn_submit:
            confirmSubmit();
            break;
        case R.id.tv_find_pwd:
            startActivity(this, FindPWDActivity.class);
            break;
        case R.id.reg_agree_info:
            // WebViewActivity takes its title and page address through these two extra keys. The
            // privacy page below uses the same keys.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("extral_title", "用户协议");
            intent.putExtra("extral_web_url", SystemConfig.URL_F1);
            startActivity(intent);
            break;
        case R.id.reg_personal:
            Intent intent2 = new Intent(this, WebViewActivity.class);
            intent2.putExtra("extral_title", "隐私政策");
            intent2.putExtra("extral_web_url", SystemConfig.URL_F2);
            startActivity(intent2);
            break;
        case R.id.iv_wx:
            /** 统计微信登录事件 */
            TCAgent.onEvent(LoginActivity.this, "EVENT" + "登录", "Label" + "微信");
            // Each platform is initialised with credentials from string resources just before its
            // OAuth call. The result comes back later as an SSOBusEvent, handled in onOauthResult.
            SocialSDK.setDebugMode(false);
            SocialSDK.initWeChat(getResources().getString(R.string.wechat_app_id),
            		getResources().getString(R.string.wechat_app_secret));
            SocialSDK.oauthWeChat(LoginActivity.this);
            break;
        case R.id.iv_qq:
            /** 统计QQ */
            TCAgent.onEvent(LoginActivity.this, "EVENT" + "登录", "Label" + "QQ");
            SocialSDK.setDebugMode(false);
            SocialSDK.initQQ(getResources().getString(R.string.qq_app_id));
            SocialSDK.oauthQQ(LoginActivity.this);
            break;
        case R.id.iv_wb:
            /** 统计微博事件 */
            TCAgent.onEvent(LoginActivity.this, "EVENT" + "登录", "Label" + "新浪微博");
            SocialSDK.setDebugMode(false);
            SocialSDK.initWeibo(getResources().getString(R.string.weibo_app_key),
            		getResources().getString(R.string.weibo_app_redirect_url));
            SocialSDK.oauthWeibo(LoginActivity.this);
            break;
        default:
            break;
        }
    }

    /**
     * 确认提交
     */
    private void confirmSubmit() {
        // Both fields are trimmed first, so surrounding spaces do not count toward the length
        // checks.
        String acc = et_acc.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();

        // The checks run in order and only the first failure shows a message. In registration the
        // agreement box must be ticked, then the phone must be exactly 11 characters, then the
        // password at least 6. For example, a 10-digit phone with a 4-character password shows
        // only the eleven-number message.
        if (state == STATE_REGIST && !reg_agree_tip.isChecked()) {
            displayMsg(getResources().getString(R.string.agree_agreement_first));
        } else if (acc.trim().length() != 11) {
            displayMsg(getResources().getString(R.string.eleven_number));
        } else if (pwd.length() < 6) {
            displayMsg(getResources().getString(R.string.pwd_at_least));
        } else if (confirmInput(acc, getResources().getString(R.string.mobile))
                && confirmInput(pwd, getResources().getString(R.string.pwd))) {
            if (state == STATE_LOGIN) {
                TCAgent.onEvent(this, "EVENT" + "登录", "Label" + "贝梦宝");
                requestLogin(acc, pwd);
            } else {
                TCAgent.onEvent(this, "EVENT" + "登录", "Label" + "注册");
                // Registration does not create the account here. It only requests an SMS code, and
                // ConfirmSmsActivity continues the flow.
                requestSendSms(acc, pwd);
            }
        }
    }

    /**
     * 效验输入框内容
     */
    private boolean confirmInput(String text, String title) {
        boolean b = true;
        // TextUtils.isEmpty is true for null or zero-length text, and those are the only inputs
        // that return false.
        if (TextUtils.isEmpty(text)) {
            displayMsg(this, title + "不能为空！");
            b = false;
        }
        return b;
    }

    /**
     * 发送验证码请求
     */
    private void requestSendSms(String acc, String pwd) {
        // Each request method replaces the shared httpClient field with its own callbacks, so the
        // field holds whichever request was started last.
        httpClient = new BaseHttpClient() {

            @Override
            public void onStart() {
                // The dialog is shown only while the activity is not finishing, because a dialog
                // cannot be shown on a closing window.
                if (!isFinishing() && null != progressDialog)
                    progressDialog.show();
            }

            @Override
            public void onFinish() {
                onFinishedRefresh();
                // Any exception thrown while dismissing is swallowed, so onFinish never throws
                // even if the window is already gone.
                try {
                    if (null != progressDialog && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {

                }

            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                // The phone and password are read from the fields again rather than from the
                // method's arguments. They are passed to ConfirmSmsActivity under the keys phone
                // and password.
                Intent intent = new Intent(LoginActivity.this, ConfirmSmsActivity.class);
                intent.putExtra("phone", et_acc.getText().toString().trim());
                // The password is hashed as MD5 of MD5 of the field's raw text, without the trim
                // applied in confirmSubmit.
                intent.putExtra("password", Md5Utils.md5(Md5Utils.md5(et_pwd.getText()
                        .toString())));
                startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                displayMsg(responseString);

            }
        };
        LorvalioApplication.getApplication().getDeviceManager().getUdid();
        // The SMS request body carries only the phone and type "1". The password is not sent at
        // this step.
        JSONObject json = new JSONObject();
        try {
            json.put("phone", et_acc.getText().toString().trim());
            json.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.A1_smsSend(this, httpClient, json);
    }

    /**
     * 请求登录接口
     */
    private void requestLogin(final String acc, final String pwd) {
        httpClient = new BaseHttpClient() {

            @Override
            public void onStart() {
                if (!isFinishing() && null != progressDialog)
                    progressDialog.show();
            }

            @Override
            public void onFinish() {
                onFinishedRefresh();
                try {
                    if (null != progressDialog && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {

                }

            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                try {
                    // The response's data member is read as a string and parsed a second time as
                    // its own JSON object. If data is missing or empty, nothing happens: no
                    // message and no navigation.
                    JSONObject jsonObject = new JSONObject(responseString);
                    String data = jsonObject.optString("data", "");
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        String token = obj.optString("token", "");
                        String user_account_id = obj.optString("user_account_id", "");
                        // Stores the account id, the trimmed phone, the trimmed plain password and
                        // the token. A missing token or id becomes an empty string.
                        LorvalioApplication.getApplication().getAccountManager()
                                .setAccountEntity(user_account_id, acc, pwd, token);
                        // getString throws JSONException when phone is absent. Control then lands
                        // in the catch after the account is already stored but before the success
                        // message.
                        LorvalioApplication.getApplication().getAccountManager().getAccountEntity()
                                .setPhone(obj.getString("phone"));
                        displayMsg("登录成功！");

                        Intent intent = new Intent();
                        // Checks whether an activity named just MainInterfaceActivity resolves in
                        // this package. If nothing resolves, MainInterfaceActivity is started by
                        // class; otherwise returnHomeActivity is called instead.
                        intent.setClassName(getPackageName(), "MainInterfaceActivity");
                        if (LoginActivity.this.getPackageManager().resolveActivity(intent, 0) == null) {
                            Intent intentMain = new Intent(LoginActivity.this,
                                    MainInterfaceActivity.class);

                            startActivity(intentMain);
                        } else {
                            // 源码中已经存在main，直接关闭即可
                            returnHomeActivity();
                        }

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
            json.put("phone", acc);
            // Sends MD5 of MD5 of the password, the same derivation the SMS success callback
            // passes to ConfirmSmsActivity.
            json.put("password", Md5Utils.md5(Md5Utils.md5(pwd)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.A2_requestLogin(this, httpClient, json);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the Weibo SDK first. The QQ login and QQ share callbacks
        // receive only their own request codes.
        SocialSDK.oauthWeiboCallback(this, requestCode, resultCode, data);

        if (requestCode == 11101 || requestCode == 10102) {
            SocialSDK.oauthQQCallback(requestCode, resultCode, data);// QQ登录回调
        }

        if ((requestCode == 10104 || requestCode == 10103)) {
            SocialSDK.shareToQCallback(requestCode, resultCode, data);// QQ分享回调
        }

    }

    /**
     * 第三方登录网络请求
     */
    public void requestThirdLogin(JSONObject jsonObject) {
        // Sends the platform profile built in onOauthResult through its own callbacks, which share
        // the dialog handling used by the phone login.
        httpClient = new BaseHttpClient() {

            @Override
            protected void onStart() {
                if (!isFinishing() && null != progressDialog)
                    progressDialog.show();
            }

            @Override
            protected void onFinish() {
                onFinishedRefresh();
                try {
                    if (null != progressDialog && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {

                }
            }

            @Override
            protected void onSuccess(int statusCode, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String data = jsonObject.optString("data", "");
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        String token = obj.optString("token", "");
                        String userId = obj.optString("user_account_id");// 接口返回的用户ID，可以唯一标示该用户
                        // 存储用户信息
                        LorvalioApplication.getApplication().getAccountManager()
                                .setAccountEntity(userId, "", "", token);
                        displayMsg(getResources().getString(R.string.login_success));

                        // 验证有效，进入主界面
                        Intent intent = new Intent(LoginActivity.this, MainInterfaceActivity.class);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(int statusCode, String responseString) {
                // Shows the generic login_failed string instead of the server text, then revokes
                // all third-party authorisation.
                displayMsg(getResources().getString(R.string.login_failed));
                SocialSDK.revoke(LoginActivity.this);
            }
        };

        BmbHttpTools.A10_requestThirdLogin(this, httpClient, jsonObject);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Maps the Weibo share response code to a ShareBusEvent type. Code 0 posts success with
        // the scene id, code 1 posts type 2, and code 2 posts type 1 with an exception;
        // onShareResult in this class receives the event.
        switch (baseResponse.errCode) {
        case 0:
            // 微博调态成功后，没有后续产生，所以会调用到这里，在这里直接触发事件处理的回调 to 主Activity
            BusProvider.getInstance().post(new ShareBusEvent(0, scene.getType(), scene.getId()));
            break;
        case 1:
            BusProvider.getInstance().post(new ShareBusEvent(2, scene.getType()));
            break;
        case 2:
            // 微博调态失败后，没有后续产生，所以会调用到这里，在这里直接触发事件处理的回调 to 主Activity
            BusProvider.getInstance().post(
                    new ShareBusEvent(1, scene.getType(), new Exception(
                            "WBConstants.ErrorCode.ERR_FAIL")));
            break;
        default:
            break;
        }
    }

    /**
     * 授权回调
     * 
     * @param event
     *            Event for OAuth result
     */
    @Subscribe
    public void onOauthResult(SSOBusEvent event) {
        // Types 0, 2 and 3 only log. Type 1 carries the user profile and is the only one that
        // continues sign-in with the server.
        switch (event.getType()) {
        case 0:
            /* Token 存储 */
            Log.i(TAG, "onOauthResult#BusEvent.TYPE_GET_TOKEN");
            break;
        case 1:
            /* 用户信息 */
            SocialUser user = event.getUser();
            Log.i(TAG, "onOauthResult#BusEvent.TYPE_GET_USER " + user.toString());
            JSONObject jsonObject = new JSONObject();
            try {
                // SocialUser types 2, 3 and 1 map to the platform names weixin, QQ and weibo. Any
                // other type sends the request without a platform field.
                if (user.getType() == 2) {
                    jsonObject.put("platform", "weixin");
                } else if (user.getType() == 3) {
                    jsonObject.put("platform", "QQ");
                } else if (user.getType() == 1) {
                    jsonObject.put("platform", "weibo");
                }

                jsonObject.put("key", user.getKey());// 第三方账号的唯一标示
                jsonObject.put("name", user.getName());// 第三方账号的名称
                jsonObject.put("portrait", user.getPortrait());// 第三方头像地址
                jsonObject.put("sex", user.getSex());// 第三方性别
                jsonObject.put("region_id", user.getRegion_id());// 地区
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // Runs even if a put above threw, sending whichever fields were added before the
            // exception.
            requestThirdLogin(jsonObject);
            break;
        case 2:
            /* 授权失败 */
            Exception e = event.getException();
            Log.i(TAG, "onOauthResult#BusEvent.TYPE_FAILURE " + e.toString());
            break;
        case 3:
            /* 取消授权 */
            Log.i(TAG, "onOauthResult#BusEvent.TYPE_CANCEL");
            break;
        }
    }

    /**
     * 分享回调
     * 
     * @param event
     *            Event for share result
     */
    @Subscribe
    public void onShareResult(ShareBusEvent event) {
        // Only logs the result: type 0 is success with the post id, 1 is failure and 2 is cancel,
        // matching what onResponse posts for Weibo.
        switch (event.getType()) {
        case 0:
            /* 分享成功 */
            Log.i(TAG, "onShareResult#ShareBusEvent.TYPE_SUCCESS " + event.getId());
            break;
        case 1:
            /* 分享失败 */
            Exception e = event.getException();
            Log.i(TAG, "onShareResult#ShareBusEvent.TYPE_FAILURE " + e.toString());
            break;
        case 2:
            /* 取消分享 */
            Log.i(TAG, "onShareResult#ShareBusEvent.TYPE_CANCEL");
            break;
        }
    }

}
