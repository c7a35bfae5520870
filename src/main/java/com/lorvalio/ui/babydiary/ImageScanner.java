/*
 * Scans for pictures on a new thread. scanImages starts it, query picks the source, and the
 * resulting cursor is posted to the main thread for the callback. The callback takes over the
 * cursor, since nothing here closes it. query asks the media store for JPEG and PNG images. When
 * the media store throws or finds nothing, scanDir walks external storage and fills a MatrixCursor
 * with the same two columns, so callers read both sources alike.
 */
package com.lorvalio.ui.babydiary;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;

/**
 * Finds the pictures on the device in the background and hands a cursor (columns
 * MediaStore.Images.Media.DATA and DATE_ADDED, newest first) to the callback on the main thread.
 * The media store is asked first; when it knows no pictures, the external storage is walked for
 * image files instead.
 */
public class ImageScanner {
	private Context mContext;
	/**
	 * Bound to the main looper, so the callback always runs on the UI thread, whichever thread
	 * called scanImages.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageScanner(Context context) {
		this.mContext = context;
	}

	public interface ScanCompleteCallBack {
		void scanComplete(Cursor cursor);
	}

	public void scanImages(final ScanCompleteCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Cursor cursor = query();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.scanComplete(cursor);
						}
					}
				});
			}
		}).start();
	}

	private Cursor query() {
		Cursor cursor = null;
		try {
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver resolver = mContext.getContentResolver();
			cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DATE_ADDED }, MediaStore.Images.Media.MIME_TYPE + "=? or "
					+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" },
					MediaStore.Images.Media.DATE_MODIFIED + " desc");
		} catch (Exception e) {
			// Any failure of the query, such as a refused permission, is treated like an empty
			// result, and the file walk is used instead.
			cursor = null;
		}
		if (cursor != null && cursor.getCount() > 0) {
			return cursor;
		}
		// An empty media store cursor is closed before it is replaced by the file scan.
		if (cursor != null) {
			cursor.close();
		}
		MatrixCursor files = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED });
		scanDir(Environment.getExternalStorageDirectory(), files, 0);
		return files;
	}

	private void scanDir(File dir, MatrixCursor out, int depth) {
		// The storage root is depth 0, so folders at most six levels below it are read.
		if (dir == null || depth > 6) {
			return;
		}
		File[] list = dir.listFiles();
		if (list == null) {
			return;
		}
		for (File f : list) {
			if (f.isDirectory()) {
				// Folders whose names start with "." are not entered.
				if (!f.getName().startsWith(".")) {
					scanDir(f, out, depth + 1);
				}
			} else {
				String name = f.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
					// lastModified is in milliseconds; dividing by 1000 gives seconds, the unit of
					// DATE_ADDED. For example, 12345678 ms becomes 12345.
					out.addRow(new Object[] { f.getAbsolutePath(), f.lastModified() / 1000L });
				}
			}
		}
	}
}
