/*
 * Binds each like to a shared user row with the name, the time and the avatar, leaving the text
 * line empty. The list is held by reference, must not be null, and needs a notify call after the
 * caller changes it.
 */
package com.lorvalio.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lorvalio.bean.LikeAndCommentBean;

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
        return UserRowHolder.inflate(context, parent);
    }

    @Override
    public void onBindViewHolder(UserRowHolder holder, int position) {
        LikeAndCommentBean like = likes.get(position);
        // The empty text also clears any text a recycled row still shows.
        holder.show(like, "");
    }
}
