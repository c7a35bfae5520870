package com.lorvalio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;

/**
 * A TextView that uses a font from the app's assets unless its first styleable attribute is set to
 * a non-zero value.
 */
public class WanwanTextView extends TextView {
    /**
     * Loaded once at class initialization through the application's assets, so the application
     * object must exist before the class is first used; every instance shares this one font.
     */
    public static Typeface type = Typeface.
            createFromAsset(LorvalioApplication.getApplication().
                    getAssets(), "fonts/dutyItem.ttf");


    public WanwanTextView(Context context) {
        this(context, null);
    }


    public WanwanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WanwanTextView);
        // Index 0 of the WanwanTextView styleable is read as an int, defaulting to 0; only 0
        // applies the asset font, and any other value keeps the default typeface.
        int resId = typedArray.getInt(0, 0);
        if (resId == 0)
            setTypeface(type);
        typedArray.recycle();
    }


}
