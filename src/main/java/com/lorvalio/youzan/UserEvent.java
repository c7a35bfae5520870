/*
 * Answers the store page's request for user info. A logged-in user's account fields are copied
 * into a YouzanUser and pushed synchronously into the bridge's WebView. A logged-out user is sent
 * to LoginActivity instead. The one-argument form just defers to the SDK's default handling.
 */
package com.lorvalio.youzan;

import android.content.Intent;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.model.AccountEntity;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.UserInfoEvent;

public class UserEvent extends UserInfoEvent {
    @Override
    public void call(IBridgeEnv env, String s) {
        super.call(env, s);
    }

    @Override
    public void call(IBridgeEnv env) {
        //先判断用户有没有登录
        if (LorvalioApplication.getApplication().isLogin()) {
            // Uses the same field mapping as CommodityManager, with the name serving as both
            // nickname and login name.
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
            // 同步用户信息
            YouzanSDK.syncRegisterUser(env.getWebView(), youzanUser);
        } else {
            Intent intent = new Intent(env.getActivity(), LoginActivity.class);
            env.getActivity().startActivity(intent);
        }
    }

}
