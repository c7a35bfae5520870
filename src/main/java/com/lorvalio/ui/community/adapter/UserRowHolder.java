/*
 * Holds the views of the shared user row layout used by the comment, like, courtyard, member and
 * message lists. inflate builds a holder without attaching its view, because the list attaches it.
 * show fills a row from a like or a comment. The check box is never touched here; the lists that
 * use it set its visibility and state on each bind.
 */
package com.lorvalio.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.LikeAndCommentBean;
import com.lorvalio.ui.utils.TimeFormatter;

/**
 * A row of cmnt_item_user: optional check box, avatar, name, a line of text and a time.
 */
class UserRowHolder extends RecyclerView.ViewHolder {
    CheckBox check;
    ImageView avatar;
    TextView name;
    TextView content;
    TextView time;

    UserRowHolder(View view) {
        super(view);
        // The views are looked up once here, so binding does not search the view tree on every
        // scroll.
        check = (CheckBox) view.findViewById(R.id.cmnt_check);
        avatar = (ImageView) view.findViewById(R.id.cmnt_avatar);
        name = (TextView) view.findViewById(R.id.cmnt_name);
        content = (TextView) view.findViewById(R.id.cmnt_content);
        time = (TextView) view.findViewById(R.id.cmnt_time);
    }

    /** A new row of cmnt_item_user for the list. */
    static UserRowHolder inflate(Context context, ViewGroup parent) {
        // attachToRoot is false: the parent only supplies layout params, because RecyclerView adds
        // the view itself.
        return new UserRowHolder(LayoutInflater.from(context).inflate(R.layout.cmnt_item_user, parent, false));
    }

    /** A like or comment: who, the text (empty for a like) and when. */
    void show(LikeAndCommentBean row, String text) {
        name.setText(row.getName());
        content.setText(text);
        time.setText(TimeFormatter.formatTime(row.getCreate_time()));
        CmntImages.show(avatar, row.getPortrait(), R.drawable.head_default_small, true);
    }
}
