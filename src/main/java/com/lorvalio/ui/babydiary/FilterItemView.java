/*
 * Filter picker entry that inflates an image-and-caption layout into itself and keeps its own
 * selected flag, which recolors the caption.
 */
package com.lorvalio.ui.babydiary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalio.R;

public class FilterItemView extends LinearLayout {

    ImageView imageViewPic;
    TextView textViewDesc;
    /**
     * Own selection flag; the isSelected() method below returns it in place of the View's selected
     * state.
     */
    boolean isSelected = false;

    public FilterItemView(Context context) {
        this(context, null);
    }

    public FilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the lookups below find them.
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_photo_filter, this);
        imageViewPic = (ImageView) view.findViewById(R.id.imageview_pic);
        textViewDesc = (TextView) view.findViewById(R.id.textview_desc);
    }

    public void setDesc(String desc) {
        textViewDesc.setText(desc);
    }

    public void setPic(int resid) {
        imageViewPic.setImageResource(resid);
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only the flag and the caption colors change: a green background with white text when
     * selected, and a transparent background with black text otherwise.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (isSelected) {
            textViewDesc.setBackgroundResource(R.color.default_green);
            textViewDesc.setTextColor(this.getResources().getColor(R.color.white));
        } else {
            textViewDesc.setBackgroundResource(R.color.transparent);
            textViewDesc.setTextColor(this.getResources().getColor(R.color.black));
        }
    }
}
