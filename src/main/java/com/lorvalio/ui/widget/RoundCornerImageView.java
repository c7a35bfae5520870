/*
 * Image view that clips its drawing to a rectangle with rounded corners of radius 2 pixels before
 * the normal image drawing runs.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {
    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw from the current size, so it follows any resize.
        Path clipPath = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        clipPath.addRoundRect(new RectF(0, 0, w, h), 2, 2, Path.Direction.CW);
        // Clipping has to come before super.onDraw, or the image corners would be drawn unclipped.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
