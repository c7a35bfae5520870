/*
 * Lists shared-goods or experience posts from a list owned by the caller. Whenever that list is
 * not empty, one footer row follows the last post. The footer's text comes from loadStatus and
 * from whether the list length is a multiple of pageSize. The caller drives paging: it adds rows
 * to its own list and calls setLoadStatus around each request. bindPost fills the post row layout
 * and is shared with PostAdapter, which also reuses PostHolder.
 */
package com.lorvalio.ui.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.PostBean;
import com.lorvalio.ui.community.CommodityShareDetailActivity;
import com.lorvalio.ui.community.ExperienceDetailActivity;
import com.lorvalio.ui.utils.TimeFormatter;

import java.io.Serializable;
import java.util.List;

/**
 * Rows of a courtyard's shared goods (category 1) or experiences (category 2), then a footer that
 * shows the paging state. A tap on a row opens the post's detail screen; a tap on the footer goes
 * to the listener set with {@link #setOnItemClickListener}.
 */
public class CommodityShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Footer states. */
    public static final int PULLUP_LOAD_MORE = 0;
    /**
     * A page request is running; in this state the footer always shows the load-more text.
     */
    public static final int LOADING = 1;
    /** A later page came back empty: no more until the list is refreshed. */
    public static final int NO_MORE = 2;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final List<PostBean> posts;
    private final int pageSize;
    /**
     * Starts at PULLUP_LOAD_MORE and changes only through setLoadStatus, which redraws every row
     * so the footer picks up its new text.
     */
    private int loadStatus = PULLUP_LOAD_MORE;
    /**
     * Despite the setter's name, this listener is attached only to the footer, never to post rows;
     * while it is null, taps on the footer do nothing.
     */
    private View.OnClickListener footerClickListener;

    /** pageSize: the rows of a full page; a list that ends on a short page has no more. */
    public CommodityShareAdapter(Context context, List<PostBean> posts, int pageSize) {
        this.context = context;
        this.posts = posts;
        this.pageSize = pageSize;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.footerClickListener = listener;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
        notifyDataSetChanged();
    }

    /**
     * posts is the caller's own list object, so the caller's list is emptied too; with no posts
     * left, the footer disappears as well.
     */
    public void clear() {
        posts.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last post is the footer, and with the count from getItemCount that
        // is exactly position posts.size().
        return position < posts.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    /** The rows and the footer; an empty list has neither. */
    @Override
    public int getItemCount() {
        return posts.isEmpty() ? 0 : posts.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.cmnt_item_footer, parent, false));
        }
        return new PostHolder(inflater.inflate(R.layout.cmnt_item_post, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            TextView footer = ((FooterHolder) holder).text;
            // NO_MORE always gives the no-more text and LOADING always gives load-more. Otherwise,
            // load-more shows only when the list length divides evenly by pageSize. Example with
            // pageSize 10: 20 posts show load-more, while 23 posts show no-more because the last
            // page was short. pageSize must not be 0, or the modulo throws.
            footer.setText(loadStatus != NO_MORE && (loadStatus == LOADING || posts.size() % pageSize == 0)
                    ? R.string.cmnt_load_more : R.string.cmnt_no_more);
            // Set on every bind, so a listener set later takes effect at the next redraw.
            footer.setOnClickListener(footerClickListener);
            return;
        }
        final PostBean post = posts.get(position);
        PostHolder h = (PostHolder) holder;
        bindPost(context, h, post);
        h.itemView.setTag(position);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Category "2" opens the experience detail; every other value, including null,
                // opens the goods-share detail.
                Class<?> detail = "2".equals(post.getCategory()) ? ExperienceDetailActivity.class
                        : CommodityShareDetailActivity.class;
                // The post is passed under the "data" extra; the cast throws ClassCastException
                // unless PostBean is Serializable.
                context.startActivity(new Intent(context, detail).putExtra("data", (Serializable) post));
            }
        });
    }

    /** Fills a post row: author, time, text, first image, like and comment counts. */
    static void bindPost(Context context, PostHolder h, PostBean post) {
        // Without user info, the name and avatar are reset explicitly so that a recycled holder
        // does not keep an earlier author's name and face.
        if (post.getUser_info() != null) {
            h.name.setText(post.getUser_info().getName());
            CmntImages.show(h.avatar, post.getUser_info().getPortrait(), R.drawable.head_default_small, true);
        } else {
            h.name.setText("");
            CmntImages.show(h.avatar, "", R.drawable.head_default_small, true);
        }
        h.time.setText(TimeFormatter.formatTime(post.getCreate_time()));
        h.content.setText(post.getContent());
        // One label is chosen in this order: share_flag "1" gives the free_charge string, "2"
        // gives thing_charge, "3" with a price gives "¥" plus the price (e.g. "¥25"), otherwise
        // the offer tag if any, else empty.
        String price = "";
        if ("1".equals(post.getShare_flag())) {
            price = context.getString(R.string.free_charge);
        } else if ("2".equals(post.getShare_flag())) {
            price = context.getString(R.string.thing_charge);
        } else if ("3".equals(post.getShare_flag()) && !TextUtils.isEmpty(post.getShare_price())) {
            price = "¥" + post.getShare_price();
        } else if (!TextUtils.isEmpty(post.getOffer_tag())) {
            price = post.getOffer_tag();
        }
        h.tag.setText(price);
        // Only the first file is shown in the row; a post without files hides the image view so it
        // takes no space.
        if (post.getFile() != null && !post.getFile().isEmpty()) {
            h.image.setVisibility(View.VISIBLE);
            CmntImages.show(h.image, post.getFile().get(0).getUrl(), R.drawable.bg_default_rectangle, false);
        } else {
            h.image.setVisibility(View.GONE);
        }
        // An empty count becomes "0". Example: thumb "5" and an empty comment give the like string
        // formatted with 5 and the comment string formatted with 0, joined by three spaces.
        h.counts.setText(String.format(context.getString(R.string.like_with_count), nonEmpty(post.getThumb()))
                + "   " + String.format(context.getString(R.string.comment_with_count), nonEmpty(post.getComment())));
    }

    private static String nonEmpty(String count) {
        return TextUtils.isEmpty(count) ? "0" : count;
    }

    /**
     * Also used by PostAdapter, so these view ids must stay in cmnt_item_post.
     */
    static class PostHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
        TextView tag;
        TextView content;
        ImageView image;
        TextView counts;

        PostHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.cmnt_avatar);
            name = (TextView) view.findViewById(R.id.cmnt_name);
            time = (TextView) view.findViewById(R.id.cmnt_time);
            tag = (TextView) view.findViewById(R.id.cmnt_tag);
            content = (TextView) view.findViewById(R.id.cmnt_content);
            image = (ImageView) view.findViewById(R.id.cmnt_image);
            counts = (TextView) view.findViewById(R.id.cmnt_counts);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        TextView text;

        FooterHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.cmnt_footer);
        }
    }
}
