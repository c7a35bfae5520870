/*
 * Opens a Youzan store page inside a WebView for the current user, or sends them to LoginActivity
 * if nobody is logged in. For a logged-in user it copies account details into a YouzanUser and
 * registers it with the SDK asynchronously. Only after that succeeds does it wire up the web
 * client and the share, user and payment bridge events, then load the page. The commodity type is
 * written into a static field of YouzanWebClient, which decides which purchase report the page's
 * payment result triggers.
 */
package com.lorvalio.youzan;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.model.AccountEntity;
import com.youzan.sdk.YouzanBridge;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;

public class CommodityManager {

    public static void initYouzanCommodity(final Activity context, final String commodityUrl, final WebView webViewYouzan, final int CommdityType, final String commdityId) {


        //先判断用户有没有登录
        if (LorvalioApplication.getApplication().isLogin()) {

            AccountEntity accountEntity = LorvalioApplication.getApplication().getAccountManager().getAccountEntity();

            YouzanUser youzanUser = new YouzanUser();
            // 用户ID
            youzanUser.setUserId(accountEntity.getUser_account_id());
            // 用户昵称
            youzanUser.setNickName(accountEntity.getName());
            // 用户头像URL
            youzanUser.setAvatar(accountEntity.getPortrait());
            // 登录名
            youzanUser.setUserName(accountEntity.getName());
            // 手机号
            youzanUser.setTelephone(accountEntity.getPhone());
            // The WebView keeps its current visibility until registration succeeds, and on failure
            // nothing is shown or loaded.
            YouzanSDK.asyncRegisterUser(youzanUser, new OnRegister() {
                @Override
                public void onSuccess() {

                    YouzanWebClient youzanWebClient = new YouzanWebClient();
                    // The field is static, so it applies to every YouzanWebClient, including any
                    // already attached; the last store opened decides the type.
                    YouzanWebClient.COMMODITY_TYPE = CommdityType;
                    // A null or empty id leaves the client's id null, so album or calendar reports
                    // go out without one.
                    if (!TextUtils.isEmpty(commdityId))
                        youzanWebClient.setCommdityId(commdityId);
                    webViewYouzan.setVisibility(View.VISIBLE);
                    final YouzanBridge youzanBridge = YouzanBridge.build(context, webViewYouzan)
                            // 通过设定WebClient来处理页面跳转
                            .setWebClient(youzanWebClient)
                            .create();
                    youzanBridge.add(new ShareEvent())
                            .add(new UserEvent())
                            .add(new AppPayEvent());
                    webViewYouzan.loadUrl(commodityUrl);
                }

                @Override
                public void onFailed(QueryError queryError) {

                }
            });
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }
}
