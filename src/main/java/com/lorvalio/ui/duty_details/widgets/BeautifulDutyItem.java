/*
 * A selectable duty button inflated from item_duty_button, with a background image, a title and a
 * select mark. Its title and background can come from XML attributes read in the constructor, and
 * the setters change them later.
 */
package com.lorvalio.ui.duty_details.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.StyleableResources;

public class BeautifulDutyItem extends FrameLayout {

    Context context;
    ImageView background;
    TextView titleText;
    ImageView selectIcon;

    public BeautifulDutyItem(Context context) {
        this(context,null);
    }

    public BeautifulDutyItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initViews(context);

        // Attributes are read by position in the BeautifulDutyItem styleable array: index 1 is the
        // title and index 0 is the background. The order of that array therefore decides which is
        // which, and recycle must follow the reads.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, StyleableResources.DutyItemStyleables.BeautifulDutyItem);
        String title = styledAttrs.getString(1);
        titleText.setText(title);

        // Without a background attribute the item shows icon_boy.
        int backgroundId = styledAttrs.getResourceId(0, R.drawable.icon_boy);
        background.setBackgroundResource(backgroundId);

        styledAttrs.recycle();
    }

    private void initViews(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.item_duty_button, this);
        selectIcon = (ImageView)layout.findViewById(R.id.imageview_select);
        titleText = (TextView)layout.findViewById(R.id.textview_name);
        background = (ImageView)layout.findViewById(R.id.imageview_bg);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setIcon(int id) {
        background.setBackgroundResource(id);
    }

    public void setItemSelected(boolean selected) {
        if (selected) {
            selectIcon.setVisibility(View.VISIBLE);
        }
        else {
            selectIcon.setVisibility(View.GONE);
        }
    }

}
