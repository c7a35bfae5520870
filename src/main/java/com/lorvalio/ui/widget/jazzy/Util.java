/*
 * Converts a size in density-independent pixels to whole physical pixels, using the screen density
 * from the given resources and dropping any fraction.
 */
package com.lorvalio.ui.widget.jazzy;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
    public static int dpToPx(Resources r, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                r.getDisplayMetrics());
    }
}
