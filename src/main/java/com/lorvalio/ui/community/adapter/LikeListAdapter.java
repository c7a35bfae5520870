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
 * Everyone who liked an entry, newest first; shows the caller's own list.
 */
public class LikeListAdapter extends RecyclerView.Adapter<UserRowHolder> {
    private final Context context;
    private final List<LikeAndCommentBean> likes;

    public LikeListAdapter(Context context, List<LikeAndCommentBean> likes) {
        this.context = context;
        this.likes = likes;
    }

    @Override
    public int getItemCount() {
        return likes.size();
    }

    @Override
    public UserRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserRowHolder(LayoutInflater.from(context).inflate(R.layout.cmnt_item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(UserRowHolder holder, int position) {
        LikeAndCommentBean like = likes.get(position);
        holder.name.setText(like.getName());
        holder.content.setText("");
        holder.time.setText(TimeFormatter.formatTime(like.getCreate_time()));
        CmntImages.show(holder.avatar, like.getPortrait(), R.drawable.head_default_small, true);
    }
}
