/*
 * A Universal Image Loader displayer that shows every loaded image cropped to a circle. toCircle
 * first cuts the centred square out of the source, then paints a circle filled by a shader over
 * that square.
 */
package com.lorvalio.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded image cropped to a circle (avatars).
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// loadedFrom is ignored, so images from memory, disk or the network are all cropped the
		// same way.
		imageAware.setImageBitmap(toCircle(bitmap));
	}

	public static Bitmap toCircle(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// For a 300x200 source, size is 200, x is 50 and y is 0, and the circle has a radius of
		// 100 about (100, 100).
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;
		Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// CLAMP never matters here, because the circle lies inside the square and the shader is
		// never sampled outside it.
		paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		return result;
	}
}
