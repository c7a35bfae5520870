/* Stand-in for the unserved Material Design views library: a flat button (a plain Button with no raised background). */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Flat: no background of its own unless the layout gives one.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "background") == null) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
