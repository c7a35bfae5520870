/* Stand-in for the unserved Umeng social share SDK: the share target platforms. */
package com.umeng.socialize.bean;

/**
 * Umeng lists many more.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE,
    QQ,
    QZONE,
    SINA
}
