package com.lorvalio.ui.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;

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
        check = (CheckBox) view.findViewById(R.id.cmnt_check);
        avatar = (ImageView) view.findViewById(R.id.cmnt_avatar);
        name = (TextView) view.findViewById(R.id.cmnt_name);
        content = (TextView) view.findViewById(R.id.cmnt_content);
        time = (TextView) view.findViewById(R.id.cmnt_time);
    }
}
