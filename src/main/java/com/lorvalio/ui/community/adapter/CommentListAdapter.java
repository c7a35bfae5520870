package com.lorvalio.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorvalio.R;
import com.lorvalio.bean.LikeAndCommentBean;
import com.lorvalio.ui.utils.TimeFormatter;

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
        return new UserRowHolder(LayoutInflater.from(context).inflate(R.layout.cmnt_item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(UserRowHolder holder, int position) {
        LikeAndCommentBean comment = comments.get(position);
        holder.name.setText(comment.getName());
        holder.content.setText(comment.getContent());
        holder.time.setText(TimeFormatter.formatTime(comment.getCreate_time()));
        CmntImages.show(holder.avatar, comment.getPortrait(), R.drawable.head_default_small, true);
    }
}
