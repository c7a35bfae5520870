/*
 * Shows one round avatar per like, with the default head image when a portrait is missing. The
 * adapter holds its own copy of the likes, filled by the constructor and replaced by setData, so
 * later changes to the caller's list do not show by themselves.
 */
package com.lorvalio.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvalio.R;
import com.lorvalio.bean.LikeAndCommentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The avatars of the newest likers of an entry, in a horizontal row under its detail.
 */
public class LikeAdapter extends RecyclerView.Adapter<LikeAdapter.AvatarHolder> {
    private final Context context;
    /**
     * Never null; a null argument to the constructor or to setData just leaves it empty.
     */
    private final List<LikeAndCommentBean> likes = new ArrayList<LikeAndCommentBean>();

    public LikeAdapter(Context context, List<LikeAndCommentBean> likes) {
        this.context = context;
        if (likes != null) {
            this.likes.addAll(likes);
        }
    }

    /** Replaces the avatars with the given likes. */
    public void setData(List<LikeAndCommentBean> data) {
        likes.clear();
        if (data != null) {
            likes.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return likes.size();
    }

    @Override
    public AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses a layout holding only an avatar, not the shared user row.
        return new AvatarHolder(LayoutInflater.from(context).inflate(R.layout.cmnt_item_like, parent, false));
    }

    @Override
    public void onBindViewHolder(AvatarHolder holder, int position) {
        // An empty portrait shows the default head at once and cancels any load left on the
        // recycled view.
        CmntImages.show(holder.avatar, likes.get(position).getPortrait(), R.drawable.head_default_small, true);
    }

    static class AvatarHolder extends RecyclerView.ViewHolder {
        ImageView avatar;

        AvatarHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.cmnt_avatar);
        }
    }
}
