/*
 * Binds a caller-owned list of posts with the same row layout and filler as CommodityShareAdapter,
 * but with no footer and no paging. Every row gets its position as a tag and the same click
 * listener, so the listener can tell which post was tapped by reading the tag.
 */
package com.lorvalio.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalio.R;
import com.lorvalio.bean.PostBean;

import java.util.List;

/**
 * Rows of a courtyard's accompany activities. A tap on a row goes to the item click listener with
 * the row's position as the view's tag.
 */
public class PostAdapter extends RecyclerView.Adapter<CommodityShareAdapter.PostHolder> {
    private final Context context;
    private final List<PostBean> posts;
    private View.OnClickListener itemClickListener;

    public PostAdapter(Context context, List<PostBean> posts) {
        this.context = context;
        this.posts = posts;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Shows the list as it is now (the first page arrives later). */
    public void init() {
        // Only redraws; the list belongs to the caller, so calling this after the caller fills the
        // list shows the new rows.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public CommodityShareAdapter.PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommodityShareAdapter.PostHolder(LayoutInflater.from(context).inflate(R.layout.cmnt_item_post, parent, false));
    }

    @Override
    public void onBindViewHolder(CommodityShareAdapter.PostHolder holder, int position) {
        PostBean post = posts.get(position);
        CommodityShareAdapter.bindPost(context, holder, post);
        // The tag holds the position at bind time, so if rows are inserted or removed without a
        // redraw, the listener may receive an older position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(itemClickListener);
    }
}
