/* Stand-in for the unserved Youzan shop SDK: a trade's details (filled only for a trade a test registered as paid). */
package com.youzan.sdk.model.trade;

public class TradeDetailModel {

    private String tid;
    private double payment;
    private String title;
    private long numIid;
    private String picPath;

    public TradeDetailModel(String tid, double payment, String title, long numIid, String picPath) {
        this.tid = tid;
        this.payment = payment;
        this.title = title;
        this.numIid = numIid;
        this.picPath = picPath;
    }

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
