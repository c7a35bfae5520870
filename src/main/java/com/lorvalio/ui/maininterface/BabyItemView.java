/*
 * Shows one child entry as a row built from the item_add_baby layout, with an avatar image, a name
 * and a selection mark. Callers fill it through the avatar and name setters, keep the child id on
 * it, and show or hide the mark with setSelected.
 */
package com.lorvalio.ui.maininterface;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalio.R;

public class BabyItemView extends LinearLayout {

    Context context;

    ImageView imageViewAvatar;
    ImageView imageViewSelected;
    TextView textViewName;

    public String getUser_child_id() {
        return user_child_id;
    }

    public void setUser_child_id(String user_child_id) {
        this.user_child_id = user_child_id;
    }

    /**
     * Child id kept for the caller; nothing in this view reads it.
     */
    String user_child_id;


    public BabyItemView(Context context) {
        this(context, null);
    }

    public BabyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(this.context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout to this view, so the returned view
        // is this and the lookups below search its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_baby, this);
        imageViewAvatar = (ImageView) view.findViewById(R.id.imageview_avatar);
        textViewName = (TextView) view.findViewById(R.id.textview_name);
        imageViewSelected = (ImageView) view.findViewById(R.id.imageview_selected);
    }

    public void setAvatar(int id) {
        imageViewAvatar.setImageResource(id);
    }

    public void setAvatar(Bitmap bitmap) {
        imageViewAvatar.setImageBitmap(bitmap);
    }

    public void setName(String name) {
        textViewName.setText(name);
    }

    /**
     * Only shows or hides the mark image; super is not called, so View's own selected flag keeps
     * its earlier value.
     */
    @Override
    public void setSelected(boolean selected) {

        if (selected == true) {
            imageViewSelected.setVisibility(VISIBLE);
        } else {
            imageViewSelected.setVisibility(GONE);
        }
    }
}
