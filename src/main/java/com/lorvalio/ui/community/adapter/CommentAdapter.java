/*
 * Binds comments to shared user rows: the commenter, the comment text and its time. The adapter
 * keeps its own copy of the list, so later changes to the caller's list show only after they are
 * passed in again through setData.
 */
package com.lorvalio.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lorvalio.bean.LikeAndCommentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The newest comments of an entry under its detail: who, what and when.
 */
public class CommentAdapter extends RecyclerView.Adapter<UserRowHolder> {
    private final Context context;
    /**
     * Owned copy, never null: the constructor fills it and setData replaces it whole, and a null
     * argument to either leaves it empty.
     */
    private final List<LikeAndCommentBean> comments = new ArrayList<LikeAndCommentBean>();

    public CommentAdapter(Context context, List<LikeAndCommentBean> comments) {
        this.context = context;
        if (comments != null) {
            this.comments.addAll(comments);
        }
    }

    /** Replaces the rows with the given comments. */
    public void setData(List<LikeAndCommentBean> data) {
        comments.clear();
        if (data != null) {
            comments.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public UserRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return UserRowHolder.inflate(context, parent);
    }

    @Override
    public void onBindViewHolder(UserRowHolder holder, int position) {
        LikeAndCommentBean comment = comments.get(position);
        holder.show(comment, comment.getContent());
    }
}
