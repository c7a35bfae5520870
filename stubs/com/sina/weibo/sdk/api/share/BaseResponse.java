/* Stand-in for the unserved Sina Weibo SDK (sign-in/share service): a Weibo response (errCode 0 ok, 1 cancel, 2 failure). */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
}
