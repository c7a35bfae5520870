/* Stand-in for the unserved Youzan shop SDK: the share data of a goods page. */
package com.youzan.sdk.model.goods;

public class GoodsShareModel {

    private String title;
    private String desc;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }
}
