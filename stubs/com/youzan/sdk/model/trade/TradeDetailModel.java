/* Stand-in for the unserved Youzan shop SDK: a trade's details (never filled here: trade queries fail). */
package com.youzan.sdk.model.trade;

public class TradeDetailModel {

    private String tid;
    private double payment;
    private String title;
    private long numIid;
    private String picPath;

    public String getTid() {
        return tid;
    }

    public double getPayment() {
        return payment;
    }

    public String getTitle() {
        return title;
    }

    public long getNumIid() {
        return numIid;
    }

    public String getPicPath() {
        return picPath;
    }
}
