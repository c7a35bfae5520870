/*
 * A plain serializable bean that the list screens read after parsing. isEmpty lets callers check
 * for entries without a null check of their own.
 */
package com.lorvalio.ui.community;

import com.lorvalio.bean.PostBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of community entries as the entry list answers it: the entries, the paging state and
 * the end flag, which the server sets while a full page came, so that a next page may follow.
 * Parsed with fastjson from the answer's data.
 */
public class CommunityList implements Serializable {
    private List<PostBean> list;
    private int state;
    /**
     * Held as the server sent it; the bean never derives it from the list size.
     */
    private boolean end;
    private int pageIndex;

    public List<PostBean> getList() {
        return list;
    }

    public void setList(List<PostBean> list) {
        this.list = list;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** True when the page holds no entry. */
    public boolean isEmpty() {
        // A list never set counts as empty, so a page whose list member was missing reads the same
        // as a page with no rows.
        return list == null || list.isEmpty();
    }
}
