/*
 * Settings screen that shows and clears the app's cache, logs the user out and marks which
 * third-party accounts are bound. onCreate wires the views, then initCacheSize sums six
 * directories into textview_cache and requestSetting asks the server for the account's bound
 * logins. The cache row and the submit button each open a confirm dialog. Confirming runs either
 * clearCache, which deletes the same six locations and measures again, or the logout sequence. The
 * directories listed in initCacheSize and clearCache must stay in step, or the size shown would
 * not match what is cleared.
 */
package com.lorvalio.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.SettingBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.manager.PathConfigManager;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.utils.GetFileSizeUtil;
import com.lorvalio.utils.DataCleanManager;
import com.elbbbird.android.socialsdk.SocialSDK;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_submit;
    private TextView textview_cache;
    private RelativeLayout rl_cache;
    /**
     * Resolves the save directories of the BabyDiary, Update, Vedio and Recored modules, which are
     * measured and cleared along with the two cache directories.
     */
    private PathConfigManager pcm = new PathConfigManager();
    /**
     * Labels for the three third-party logins; requestSetting only switches them to the bound text
     * and colour and never resets them.
     */
    TextView textViewWechat,textViewQQ,textViewWeibo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitleInfo(R.string.title_activity_setting);
        findViewById(R.id.left_btn).setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        textview_cache = (TextView) findViewById(R.id.textview_cache);
        rl_cache = (RelativeLayout) findViewById(R.id.rl_cache);
        rl_cache.setOnClickListener(this);
        textViewWechat = (TextView)findViewById(R.id.textview_wechat);
        textViewQQ = (TextView)findViewById(R.id.textview_qq);
        textViewWeibo = (TextView)findViewById(R.id.textview_weibo);
        initCacheSize();
        requestSetting();
    }

    // Shows the total cache size in textview_cache
    private void initCacheSize() {
        try {
            // Sums the internal cache, the external cache and the four module save paths, each
            // resolved with an empty name argument; any exception while measuring leaves the
            // previous text in place.
            long size = GetFileSizeUtil.getInstance().getDirFileSize(getApplicationContext().getCacheDir())
                    + GetFileSizeUtil.getInstance().getDirFileSize(getApplicationContext().getExternalCacheDir())
                    + GetFileSizeUtil.getInstance().getDirFileSize(new File(pcm.getSavePathFromModule(SettingActivity.this,
                    PathConfigManager.Module.BabyDiary, ""))) + GetFileSizeUtil.getInstance().getDirFileSize(new File(pcm.getSavePathFromModule(
                    SettingActivity.this, PathConfigManager.Module.Update, ""))) + GetFileSizeUtil.getInstance().getDirFileSize(new File(pcm.getSavePathFromModule(
                    SettingActivity.this, PathConfigManager.Module.Vedio, ""))) + GetFileSizeUtil.getInstance().getDirFileSize(new File(pcm.getSavePathFromModule(
                    SettingActivity.this, PathConfigManager.Module.Recored, "")));
            // formetFileSize turns the byte total into the text shown.
            textview_cache.setText(GetFileSizeUtil.getInstance().formetFileSize(size));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_submit:// 退出登陆
                createSimpleOkCancelDialog(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Social logins are revoked and the local account cleared before the
                        // activity stack is popped and the login screen started, so login opens
                        // with the account already cleared.
                        SocialSDK.revokeWeChat(SettingActivity.this);
                        SocialSDK.revokeWeibo(SettingActivity.this);
                        SocialSDK.revokeQQ(SettingActivity.this);
                        LorvalioApplication.getApplication().getAccountManager().clearAccount();
                        LorvalioApplication.getApplication().getStackManager().popAllActivity();
                        displayMsg(getResources().getString(R.string.logout_success));
                        startActivity(SettingActivity.this, LoginActivity.class);
                    }
                }, R.string.cancel, new View.OnClickListener() {
                    // Cancel only closes the dialog; nothing else runs.
                    @Override
                    public void onClick(View v) {
                    }
                }, getResources().getString(R.string.sure_for_quit), R.string.op_tip).show();

                break;
            case R.id.rl_cache:// 清除缓存
                // The cache is deleted only after the user confirms in the dialog.
                createSimpleOkCancelDialog(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearCache();
                    }
                }, R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, getResources().getString(R.string.sure_for_clear_cache), R.string.op_tip).show();

                break;
            default:
                break;
        }

    }

    private void clearCache() {
        // All six deletions share one try, so an exception in any of them skips the rest; the size
        // is measured again afterwards in either case.
        try {
            DataCleanManager.cleanInternalCache(this);
            DataCleanManager.cleanExternalCache(this);
            DataCleanManager.deleteFilesByDirectory(new File(pcm.getSavePathFromModule(SettingActivity.this,
                    PathConfigManager.Module.BabyDiary, "")));
            DataCleanManager.deleteFilesByDirectory(new File(pcm.getSavePathFromModule(SettingActivity.this,
                    PathConfigManager.Module.Update, "")));
            DataCleanManager.deleteFilesByDirectory(new File(pcm.getSavePathFromModule(SettingActivity.this,
                    PathConfigManager.Module.Vedio, "")));
            DataCleanManager.deleteFilesByDirectory(new File(pcm.getSavePathFromModule(SettingActivity.this,
                    PathConfigManager.Module.Recored, "")));

        } catch (Exception e) {
        }
        initCacheSize();
    }

    private void requestSetting() {
        // No progress dialog here, since onStart and onFinish do nothing; the labels simply change
        // when the response arrives.
        httpClient = new BaseHttpClient() {
            @Override
            public void onStart() {
            }

            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                try {
                    String data = new JSONObject(responseString).optString("data", "");
                    // An empty or absent data string leaves all three labels as they are.
                    if (!TextUtils.isEmpty(data)) {
                        SettingBean settingBean = com.alibaba.fastjson.JSONObject.parseObject(data, SettingBean.class);
                        int len = settingBean.getThirds().size();
                        // Mark each bound third-party account
                        for (int i=0;i<len;i++)
                        {
                            String thirds = (String) settingBean.getThirds().get(i);
                            // Checks are case-sensitive substring tests tried in this order, so an
                            // entry that matches more than one name marks only the first; for
                            // example, a value containing both weixin and QQ marks only the WeChat
                            // label. Entries matching none of the three are ignored.
                            if(thirds.contains("weixin"))
                            {
                                textViewWechat.setTextColor(getResources().getColor(R.color.default_green));
                                textViewWechat.setText(getResources().getString(R.string.bounded));
                            }
                            else if(thirds.contains("QQ"))
                            {
                                textViewQQ.setText(getResources().getString(R.string.bounded));
                                textViewQQ.setTextColor(getResources().getColor(R.color.default_green));
                            }
                            else if(thirds.contains("weibo"))
                            {
                                textViewWeibo.setTextColor(getResources().getColor(R.color.default_green));
                                textViewWeibo.setText(getResources().getString(R.string.bounded));
                            }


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
        // Sends the account id and the child id of the signed-in account.
        JSONObject json = new JSONObject();
        try {
            json.put("user_account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
            json.put("user_child_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.A17_requestSetting(SettingActivity.this, httpClient, json);
    }

}
