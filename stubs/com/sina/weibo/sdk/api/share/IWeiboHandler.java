/* Stand-in for the unserved Sina Weibo SDK (sign-in/share service): the callback a screen implements to get a Weibo share response. */
package com.sina.weibo.sdk.api.share;

/**
 * Only Response here; the SDK also declares a Request callback.
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
