/*
 * Shows every file of one post as a rectangular image. Each image is tagged with its index and
 * wired to one shared click listener. The file list is taken from the post when the adapter is
 * built, and a post without files gives an empty row.
 */
package com.lorvalio.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvalio.R;
import com.lorvalio.bean.PostBean;
import com.lorvalio.bean.UrlBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one post in a horizontal row; a tap goes to the item click listener with the
 * image's position as the view's tag.
 */
public class PostImageAdapter extends RecyclerView.Adapter<PostImageAdapter.ImageHolder> {
    private final Context context;
    private final List<UrlBean> files;
    private View.OnClickListener itemClickListener;

    public PostImageAdapter(Context context, PostBean post) {
        this.context = context;
        // Keeps the post's own list, so later changes to it show after a notify call; a null list
        // is replaced by a new empty one.
        this.files = post.getFile() == null ? new ArrayList<UrlBean>() : post.getFile();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.cmnt_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        CmntImages.show(holder.image, files.get(position).getUrl(), R.drawable.bg_default_rectangle, false);
        // The tag goes on the image view, not the row, so the listener reads the index from the
        // view it is handed.
        holder.image.setTag(position);
        holder.image.setOnClickListener(itemClickListener);
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.cmnt_image);
        }
    }
}
