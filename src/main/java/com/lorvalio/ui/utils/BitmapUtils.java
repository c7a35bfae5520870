/*
 * Saves a bitmap to a file path as a JPEG at quality 90. It reports with a boolean whether the
 * stream was written.
 */
package com.lorvalio.ui.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the diary's camera and photo editor.
 */
public class BitmapUtils {

	/**
	 * Writes the bitmap as a JPEG to path (creating its folder); true when written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		// The result of mkdirs is not checked. If the folder can't be made, the FileOutputStream
		// below throws, and the method returns false.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
