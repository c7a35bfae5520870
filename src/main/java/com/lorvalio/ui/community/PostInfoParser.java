/*
 * All the parsing happens in the constructor, so getPost and getError only read what it left. A
 * caller should test the error first and then use the post, which is null whenever no entry could
 * be read.
 */
package com.lorvalio.ui.community;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvalio.bean.PostBean;

/**
 * Reads an entry detail answer: the error code from "error_info" and the entry from "entry".
 * An answer that cannot be read gives error "-1" and no post.
 */
public class PostInfoParser {
    private PostBean post;
    /**
     * "-1" is also the starting value, so an answer that has an entry but no error_info reports
     * "-1" together with a post.
     */
    private String error = "-1";

    public PostInfoParser(String result) {
        try {
            JSONObject obj = JSON.parseObject(result);
            JSONObject errorInfo = obj.getJSONObject("error_info");
            if (errorInfo != null && errorInfo.getString("errorcode") != null) {
                error = errorInfo.getString("errorcode");
            }
            JSONObject entry = obj.getJSONObject("entry");
            if (entry != null) {
                // post stays null unless an entry object was present and could be converted.
                post = JSON.toJavaObject(entry, PostBean.class);
            } else {
                // This overwrites any code read from error_info: without an entry the error is
                // always "-1".
                error = "-1";
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = "-1";
        }
    }

    public PostBean getPost() {
        return post;
    }

    public String getError() {
        return error;
    }
}
