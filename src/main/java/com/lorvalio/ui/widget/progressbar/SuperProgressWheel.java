/*
 * Draws a full rim ring, a round-capped arc from the top for the percentage, the "finished/total"
 * count in large bold text at the centre and the percentage in small text below it. Progress and
 * the two counts are set separately and each setter invalidates; the percentage is not derived
 * from the counts, so each is shown as it was set. Only setProgress can call the listener.
 */
package com.lorvalio.ui.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The week's duty wheel: a ring filled to the progress (0-100) with "finished/total" in its
 * middle. The listener hears when the progress reaches 100.
 */
public class SuperProgressWheel extends View {

    public interface onProgressListener {
        void onCompleted(View view);
    }

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int finishedDutyCount;
    private int totalDutyCount;
    /**
     * Null means no completion callback.
     */
    private onProgressListener listener;

    public SuperProgressWheel(Context context) {
        this(context, null);
    }

    public SuperProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(6 * density);
        rimPaint.setColor(0xFFF1E4D8);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(6 * density);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFFF28A4A);
        countPaint.setColor(0xFFF28A4A);
        countPaint.setTextAlign(Paint.Align.CENTER);
        countPaint.setTextSize(20 * density);
        countPaint.setFakeBoldText(true);
        labelPaint.setColor(0xFF888888);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(11 * density);
    }

    public void setOnProgressListener(onProgressListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /** 0 to 100. */
    public void setProgress(int progress) {
        // Clamped to 0..100, so 130 becomes 100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
        // Fires on every call that leaves progress at 100, repeated calls included, and only after
        // invalidate has marked the view for redraw.
        if (this.progress == 100 && listener != null) {
            listener.onCompleted(this);
        }
    }

    public int getFinishedDutyCount() {
        return finishedDutyCount;
    }

    public void setFinishedDutyCount(int finishedDutyCount) {
        // Not range-checked; any int is shown as given.
        this.finishedDutyCount = finishedDutyCount;
        invalidate();
    }

    public int getTotalDutyCount() {
        return totalDutyCount;
    }

    public void setTotalDutyCount(int totalDutyCount) {
        this.totalDutyCount = totalDutyCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = rimPaint.getStrokeWidth();
        // Padding shrinks the ring's diameter, and subtracting the stroke keeps the stroked ring
        // within that; the oval is then centred in the whole view.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, 0, 360, false, rimPaint);
        // At 0 the bar arc is skipped and the rim is drawn alone.
        if (progress > 0) {
            // For example, 3 of 5 duties at progress 60 sweeps 216 degrees clockwise from the top.
            canvas.drawArc(oval, -90, 360f * progress / 100f, false, barPaint);
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The baseline is at the centre, so the count sits in the upper half.
        canvas.drawText(finishedDutyCount + "/" + totalDutyCount, cx, cy, countPaint);
        // ascent is negative, so this drops the label's baseline one text height plus 4 pixels
        // below the centre.
        canvas.drawText(progress + "%", cx, cy - labelPaint.ascent() + 4, labelPaint);
    }
}
