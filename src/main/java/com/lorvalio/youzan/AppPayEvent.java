/*
 * Turns a payment request raised by the Youzan store page into a WeChat Pay call. The bridge
 * invokes call, which copies each WxPayModel field into a PayReq and sends it through a WeChat API
 * handle registered with the app id from resources. The handle is rebuilt on every payment, so
 * nothing carries over between calls.
 */
package com.lorvalio.youzan;

import android.app.Activity;

import com.lorvalio.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youzan.sdk.model.trade.WxPayModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.WXAppPayEvent;

public class AppPayEvent extends WXAppPayEvent {
    private IWXAPI wxApi;

    @Override
    public void call(IBridgeEnv env, WxPayModel wxPayModel) {
        goToWeixinPayMoney(env.getActivity(), wxPayModel);
    }

    /**
     * 发起微信支付
     */
    private void goToWeixinPayMoney(Activity activity, WxPayModel item) {
        // A null model sends nothing and leaves the handle untouched.
        if (item != null) {
            initWxPaya(activity);
            PayReq req = new PayReq();
            req.appId = item.getAppId();
            req.partnerId = item.getPartnerId();
            req.prepayId = item.getPrepayId();
            // PayReq takes the timestamp as text, so the model's value is converted to its string
            // form.
            req.timeStamp = String.valueOf(item.getTimestamp());
            req.nonceStr = item.getNoncestr();
            req.packageValue = item.getPacKage();
            req.sign = item.getSign();
            wxApi.sendReq(req);
        }
    }

    /**
     * 初始化微信支付
     */
    private void initWxPaya(Activity activity) {
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        wxApi.registerApp(activity.getResources().getString(R.string.wechat_app_id));
    }
}
