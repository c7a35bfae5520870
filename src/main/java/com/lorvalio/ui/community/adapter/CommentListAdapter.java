/*
 * Binds each comment to a shared user row with the commenter, the text and the time. The list is
 * held by reference and must not be null, because getItemCount reads its size with no check. A
 * change to the list shows only after a notify call.
 */
package com.lorvalio.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lorvalio.bean.LikeAndCommentBean;

import java.util.List;

/**
 * All comments of an entry on the comment list screen; shows the caller's own list, so rows the
 * caller adds show after notifyDataSetChanged.
 */
public class CommentListAdapter extends RecyclerView.Adapter<UserRowHolder> {
    private final Context context;
    private final List<LikeAndCommentBean> comments;

    public CommentListAdapter(Context context, List<LikeAndCommentBean> comments) {
        this.context = context;
        this.comments = comments;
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
