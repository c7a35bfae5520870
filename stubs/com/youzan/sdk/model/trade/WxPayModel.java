/* Stand-in for the unserved Youzan shop SDK: a WeChat pay order handed to the app's pay event (never sent here: payment stays unpaid). */
package com.youzan.sdk.model.trade;

/**
 * Never set here, so getters give null or 0; the SDK fills them.
 */
public class WxPayModel {

    private String appId;
    private String partnerId;
    private String prepayId;
    private long timestamp;
    private String noncestr;
    private String pacKage;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPacKage() {
        return pacKage;
    }

    public String getSign() {
        return sign;
    }
}
