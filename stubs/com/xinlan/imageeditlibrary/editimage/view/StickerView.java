/*
 * Stand-in for the unserved image-edit library's StickerView: an overlay on the photo where sticker
 * bitmaps are placed, dragged, pinched (scale and turn) and removed, and then drawn onto the photo.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {

    private static final class Sticker {
        final Bitmap bitmap;
        final Matrix matrix = new Matrix();

        Sticker(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private final List<Sticker> stickers = new ArrayList<Sticker>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private Sticker selected;
    private float lastX;
    private float lastY;
    private boolean pinching;
    private float lastDistance;
    private float lastAngle;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(1.5f * density);
        handlePaint.setColor(0xCC000000);
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(2 * density);
    }

    /** Places a sticker in the middle of the view, a third of its width wide, and selects it. */
    public void addBitImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Sticker sticker = new Sticker(bitmap);
        int viewWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int viewHeight = getHeight() > 0 ? getHeight() : viewWidth;
        float scale = viewWidth / 3f / Math.max(1, bitmap.getWidth());
        sticker.matrix.postScale(scale, scale);
        sticker.matrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2f,
                (viewHeight - bitmap.getHeight() * scale) / 2f);
        stickers.add(sticker);
        selected = sticker;
        invalidate();
    }

    /** Removes every sticker. */
    public void clear() {
        stickers.clear();
        selected = null;
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /**
     * A new bitmap: the photo with the stickers drawn on it. imageMatrix maps the photo's pixels to
     * this view's coordinates (for an image view with the same bounds, its
     * ImageViewTouchBase.getImageViewMatrix()); null means they are the same.
     */
    public Bitmap drawStickers(Bitmap photo, Matrix imageMatrix) {
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Matrix viewToImage = new Matrix();
        if (imageMatrix != null && !imageMatrix.invert(viewToImage)) {
            viewToImage.reset();
        }
        Canvas canvas = new Canvas(result);
        Matrix m = new Matrix();
        for (Sticker sticker : stickers) {
            m.set(sticker.matrix);
            m.postConcat(viewToImage);
            canvas.drawBitmap(sticker.bitmap, m, bitmapPaint);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.drawBitmap(sticker.bitmap, sticker.matrix, bitmapPaint);
        }
        if (selected != null) {
            float[] corners = corners(selected);
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
            }
            float x = corners[2];
            float y = corners[3];
            float arm = handleRadius / 2.5f;
            canvas.drawCircle(x, y, handleRadius, handlePaint);
            canvas.drawLine(x - arm, y - arm, x + arm, y + arm, crossPaint);
            canvas.drawLine(x - arm, y + arm, x + arm, y - arm, crossPaint);
        }
    }

    /** The sticker's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private static float[] corners(Sticker sticker) {
        float w = sticker.bitmap.getWidth();
        float h = sticker.bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        sticker.matrix.mapPoints(points);
        return points;
    }

    private Sticker stickerAt(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = new float[2];
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (!sticker.matrix.invert(inverse)) {
                continue;
            }
            point[0] = x;
            point[1] = y;
            inverse.mapPoints(point);
            if (new RectF(0, 0, sticker.bitmap.getWidth(), sticker.bitmap.getHeight()).contains(point[0], point[1])) {
                return sticker;
            }
        }
        return null;
    }

    private boolean onDeleteHandle(float x, float y) {
        if (selected == null) {
            return false;
        }
        float[] corners = corners(selected);
        float dx = x - corners[2];
        float dy = y - corners[3];
        return dx * dx + dy * dy <= handleRadius * handleRadius * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                if (onDeleteHandle(x, y)) {
                    stickers.remove(selected);
                    selected = null;
                    invalidate();
                    return true;
                }
                Sticker hit = stickerAt(x, y);
                if (hit == null) {
                    // Touches off the stickers go on to the views beneath (the photo).
                    if (selected != null) {
                        selected = null;
                        invalidate();
                    }
                    return false;
                }
                selected = hit;
                stickers.remove(hit);
                stickers.add(hit);
                lastX = x;
                lastY = y;
                pinching = false;
                invalidate();
                return true;
            }
            // Turning and scaling come from a two-finger pinch here, whereas the library's
            // stickers turn and scale by dragging a corner handle; the delete mark is also drawn
            // rather than an icon.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (selected != null && event.getPointerCount() == 2) {
                    pinching = true;
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return false;
                }
                if (pinching && event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    float angle = angle(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    if (lastDistance > 0) {
                        float scale = distance / lastDistance;
                        selected.matrix.postScale(scale, scale, midX, midY);
                    }
                    selected.matrix.postRotate(angle - lastAngle, midX, midY);
                    lastDistance = distance;
                    lastAngle = angle;
                } else if (!pinching) {
                    selected.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                return true;
            default:
                return selected != null;
        }
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
