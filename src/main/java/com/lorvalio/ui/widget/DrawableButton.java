/*
 * A compound view that inflates an image-and-text layout into itself and fills both from its XML
 * attributes.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalio.R;

public class DrawableButton extends LinearLayout {

    ImageView imageView;
    TextView textView;
    LayoutInflater mLayoutInflater;
    Context mContext;

    public DrawableButton(Context context) {
        this(context, null);
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(mContext);

        // Indexes are positions in the self_def_drawable_button styleable: 1 is read as the image
        // resource, where 0 leaves the layout's image unchanged. 0 is read as the text, and a
        // missing value sets null, clearing the text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.self_def_drawable_button);
        int rsId = typedArray.getResourceId(1, 0);
        if (rsId != 0) {
            setImage(rsId);
        }

        String text = typedArray.getString(0);
        setText(text);

    }

    private void initView(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutInflater.inflate(R.layout.view_drawable_button, this);
        imageView = (ImageView) findViewById(R.id.imageview_pic);
        textView = (TextView) findViewById(R.id.textview_title);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setImage(int rsId) {
        imageView.setImageResource(rsId);
    }

}
