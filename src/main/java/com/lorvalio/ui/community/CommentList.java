/*
 * A bean holding one page of comment rows; its list is null until set, so readers must allow for
 * null.
 */
package com.lorvalio.ui.community;

import com.lorvalio.bean.LikeAndCommentBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of an entry's comments, as the comment list answers it.
 */
public class CommentList implements Serializable {
    private List<LikeAndCommentBean> list;

    public List<LikeAndCommentBean> getList() {
        return list;
    }

    public void setList(List<LikeAndCommentBean> list) {
        this.list = list;
    }
}
