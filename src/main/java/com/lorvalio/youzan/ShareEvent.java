/*
 * Handles the store page's share request by showing a plain dialog. It holds the goods title, then
 * the description and link separated by a blank line; nothing is passed on to any sharing service.
 */
package com.lorvalio.youzan;

import android.app.AlertDialog;

import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.ShareDataEvent;

public class ShareEvent extends ShareDataEvent {

    @Override
    public void call(IBridgeEnv env, GoodsShareModel goodsShareModel) {
        System.out.println("weixin call");
        new AlertDialog.Builder(env.getActivity())
                .setTitle(goodsShareModel.getTitle())
                .setMessage(goodsShareModel.getDesc() + "\n\n" + goodsShareModel.getLink())
                .create().show();
    }
}
