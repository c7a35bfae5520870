/*
 * Cuts a bitmap to a round avatar: it takes the largest centred square and keeps only the pixels
 * inside a circle. The result is a new ARGB bitmap, and the pixels outside the circle are
 * transparent.
 */
package com.lorvalio.ui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers of the courtyard management screen.
 */
public class BitmapUtil {

	/** A round copy of the bitmap (the centred square cut to a circle), for avatars. */
	public Bitmap toAvatarBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The opaque oval drawn here is the mask. With SRC_IN, the bitmap drawn next is kept only
		// where this oval already has alpha.
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// For a 200x100 bitmap, size is 100, left is 50 and top is 0, so the source square runs
		// from x 50 to 150.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
