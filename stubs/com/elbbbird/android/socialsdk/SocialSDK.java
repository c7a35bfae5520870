/*
 * Stand-in for the unserved elbbbird SocialSDK (WeChat/Weibo/QQ sign-in and share).
 * No sign-in or share service is reachable: every oauth* posts an SSOBusEvent TYPE_CANCEL and every
 * shareTo* posts a ShareBusEvent TYPE_CANCEL on BusProvider's bus; nothing ever succeeds.
 */
package com.elbbbird.android.socialsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elbbbird.android.socialsdk.otto.BusProvider;
import com.elbbbird.android.socialsdk.otto.SSOBusEvent;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public final class SocialSDK {

    private static final int PLATFORM_WEIBO = 1;
    private static final int PLATFORM_WECHAT = 2;
    private static final int PLATFORM_QQ = 3;
    private static final int PLATFORM_WECHAT_TIMELINE = 4;
    private static final int PLATFORM_QZONE = 5;

    private SocialSDK() {
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * The arguments are ignored and nothing is kept here, whereas the real SDK stores these app
     * ids and keys for its later sign-in and share calls.
     */
    public static void init(String wechatAppId, String wechatAppSecret, String weiboAppKey,
                            String weiboRedirectUrl, String qqAppId) {
    }

    public static void initWeChat(String appId, String appSecret) {
    }

    public static void initWeibo(String appKey, String redirectUrl) {
    }

    public static void initQQ(String appId) {
    }

    /**
     * Posts a cancel without opening any app, unlike the real SDK, which hands sign-in to the
     * platform's app or page and posts the outcome once that returns.
     */
    public static void oauthWeChat(Context context) {
        post(new SSOBusEvent(SSOBusEvent.TYPE_CANCEL, PLATFORM_WECHAT));
    }

    public static void oauthWeibo(Activity activity) {
        post(new SSOBusEvent(SSOBusEvent.TYPE_CANCEL, PLATFORM_WEIBO));
    }

    public static void oauthQQ(Activity activity) {
        post(new SSOBusEvent(SSOBusEvent.TYPE_CANCEL, PLATFORM_QQ));
    }

    /** The oauth calls have already answered; there is no pending result to deliver. */
    public static void oauthWeiboCallback(Context context, int requestCode, int resultCode, Intent data) {
    }

    public static void oauthQQCallback(int requestCode, int resultCode, Intent data) {
    }

    public static void revoke(Context context) {
    }

    public static void revokeWeChat(Context context) {
    }

    public static void revokeWeibo(Context context) {
    }

    public static void revokeQQ(Context context) {
    }

    public static void shareTo(Context context, SocialShareScene scene) {
        post(new ShareBusEvent(ShareBusEvent.TYPE_CANCEL, scene.getType()));
    }

    public static void shareToWeChat(Context context, String appId, SocialShareScene scene) {
        post(new ShareBusEvent(ShareBusEvent.TYPE_CANCEL, PLATFORM_WECHAT));
    }

    public static void shareToWeChatTimeline(Context context, String appId, SocialShareScene scene) {
        post(new ShareBusEvent(ShareBusEvent.TYPE_CANCEL, PLATFORM_WECHAT_TIMELINE));
    }

    public static void shareToWeibo(Context context, String appKey, SocialShareScene scene) {
        post(new ShareBusEvent(ShareBusEvent.TYPE_CANCEL, PLATFORM_WEIBO));
    }

    public static void shareToQQ(Activity activity, String appId, SocialShareScene scene) {
        post(new ShareBusEvent(ShareBusEvent.TYPE_CANCEL, PLATFORM_QQ));
    }

    public static void shareToQZone(Activity activity, String appId, SocialShareScene scene) {
        post(new ShareBusEvent(ShareBusEvent.TYPE_CANCEL, PLATFORM_QZONE));
    }

    /** No Weibo app hands a response back here, so there is nothing to pass on. */
    public static void shareToWeiboCallback(Intent intent, IWeiboHandler.Response response) {
    }

    public static void shareToQCallback(int requestCode, int resultCode, Intent data) {
    }

    /** The bus only accepts posts on the main thread. */
    private static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(event);
                }
            });
        }
    }
}
