/* Stand-in for the unserved image-edit library's ImageViewTouchBase: an ImageView that places its image by a DisplayType (fit to the view, centred). */
package com.xinlan.imageeditlibrary.editimage.view.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView {

    public enum DisplayType {
        /** The image at its own size, centred. */
        NONE,
        /** The image scaled up or down to fit the view, centred. */
        FIT_TO_SCREEN,
        /** Scaled down to fit when bigger than the view, else at its own size; centred. */
        FIT_IF_BIGGER
    }

    private DisplayType displayType = DisplayType.FIT_TO_SCREEN;
    private final Matrix displayMatrix = new Matrix();

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        if (type == null) {
            type = DisplayType.FIT_TO_SCREEN;
        }
        displayType = type;
        updateMatrix();
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    /** Maps the image's pixels to this view's coordinates. */
    public Matrix getImageViewMatrix() {
        // With no zoom or pan in this stub, this is only the fit-and-centre matrix, whereas the
        // library's version also carries the user's zoom and scroll.
        return new Matrix(displayMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMatrix();
    }

    private void updateMatrix() {
        // Called from the ImageView constructor too, before this class's fields are set.
        if (displayMatrix == null) {
            return;
        }
        displayMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            int imageWidth = drawable.getIntrinsicWidth();
            int imageHeight = drawable.getIntrinsicHeight();
            if (imageWidth > 0 && imageHeight > 0) {
                float fit = Math.min(viewWidth / (float) imageWidth, viewHeight / (float) imageHeight);
                float scale;
                switch (displayType == null ? DisplayType.FIT_TO_SCREEN : displayType) {
                    case NONE:
                        scale = 1f;
                        break;
                    case FIT_IF_BIGGER:
                        scale = Math.min(1f, fit);
                        break;
                    default:
                        scale = fit;
                        break;
                }
                displayMatrix.postScale(scale, scale);
                displayMatrix.postTranslate((viewWidth - imageWidth * scale) / 2f,
                        (viewHeight - imageHeight * scale) / 2f);
            }
        }
        setImageMatrix(displayMatrix);
    }
}
