/* Stand-in for the unserved Material Design views library: a raised rectangular button (a plain Button with a rounded colored background). */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_COLOR = 0xFF1E88E5;

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "background") == null) {
            // A fixed rounded fill only; the library's button also draws a ripple on touch, which
            // this stub lacks.
            GradientDrawable background = new GradientDrawable();
            background.setColor(DEFAULT_COLOR);
            background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
            setBackground(background);
        }
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null) {
            setTextColor(Color.WHITE);
        }
    }
}
