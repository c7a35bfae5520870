/* Stand-in for the unserved Youzan shop SDK: the shop page's "share this goods" event (never raised by the stand-in). */
package com.youzan.sdk.web.event;

import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;

public abstract class ShareDataEvent {

    public abstract void call(IBridgeEnv env, GoodsShareModel goodsShareModel);
}
