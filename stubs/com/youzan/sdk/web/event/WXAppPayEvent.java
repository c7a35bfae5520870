/* Stand-in for the unserved Youzan shop SDK: the shop page's "pay with WeChat" event. The stand-in page never raises it, so payment stays unpaid. */
package com.youzan.sdk.web.event;

import com.youzan.sdk.model.trade.WxPayModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;

public abstract class WXAppPayEvent {

    public abstract void call(IBridgeEnv env, WxPayModel wxPayModel);
}
