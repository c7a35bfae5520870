/*
 * Draws a faint full ring, then an arc from twelve o'clock that sweeps in proportion to progress
 * over max, with the whole percentage centred inside. The setters clamp or default their values
 * and invalidate, so the next onDraw picks them up.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress (0..max) and shows the percentage in its middle.
 */
public class NumberCircleProgressBar extends View {

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public NumberCircleProgressBar(Context context) {
		this(context, null);
	}

	public NumberCircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(3 * density);
		ringPaint.setColor(0x66FFFFFF);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(3 * density);
		progressPaint.setColor(0xFFF28A4A);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(11 * density);
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		// Zero or negative falls back to 100, which keeps max positive for the divisions in
		// onDraw.
		this.max = max > 0 ? max : 100;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Clamps to 0..max, using the max set at call time.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = ringPaint.getStrokeWidth();
		// The ring is stroked across its path, so subtracting the stroke keeps it inside the view;
		// the oval is then centred.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		oval.set(left, top, left + size, top + size);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// -90 starts the arc at the top; for example, progress 37 of 100 sweeps 133.2 degrees
		// clockwise.
		canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
		// Integer division rounds down, so progress 1 of max 3 shows 33%.
		String text = (progress * 100 / max) + "%";
		// ascent is negative, so this baseline puts the middle of the text at the view's vertical
		// centre.
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, getWidth() / 2f, y, textPaint);
	}
}
