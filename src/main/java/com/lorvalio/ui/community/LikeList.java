/*
 * A bean for a page of like rows, filled through setList.
 */
package com.lorvalio.ui.community;

import com.lorvalio.bean.LikeAndCommentBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of an entry's likes, as the like list answers it; never a null list.
 */
public class LikeList implements Serializable {
    private List<LikeAndCommentBean> list = new ArrayList<LikeAndCommentBean>();

    public List<LikeAndCommentBean> getList() {
        return list;
    }

    public void setList(List<LikeAndCommentBean> list) {
        // A null from a parser or caller becomes an empty list, so getList can be used without a
        // null check.
        this.list = list == null ? new ArrayList<LikeAndCommentBean>() : list;
    }
}
