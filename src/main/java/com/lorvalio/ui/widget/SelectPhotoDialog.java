/*
 * Option dialog with camera, album and cancel entries; the index passed to onOption goes to the
 * listener unchanged as the photo source, to be compared with FROM_CAMERA and FROM_ALBUM.
 */
package com.lorvalio.ui.widget;

import android.content.Context;

import com.lorvalio.R;

/**
 * Asks where a photo comes from: the camera ({@link #FROM_CAMERA}) or the album
 * ({@link #FROM_ALBUM}).
 */
public class SelectPhotoDialog extends CmntOptionDialog {
	public static final int FROM_CAMERA = 0;
	public static final int FROM_ALBUM = 1;

	public interface OnPhotoSourceListener {
		void onPhotoSource(int source);
	}

	private final OnPhotoSourceListener listener;

	/** count: how many photos may be picked (the callers pick one). */
	public SelectPhotoDialog(Context context, int theme, OnPhotoSourceListener listener, int count) {
		super(context, theme);
		this.listener = listener;
		// The option values match the source constants, so onOption's index can be passed on as it
		// is.
		addOption(context.getString(R.string.cmnt_take_photo), FROM_CAMERA);
		addOption(context.getString(R.string.cmnt_choose_album), FROM_ALBUM);
		addCancel();
	}

	@Override
	protected void onOption(int index) {
		// With a null listener, choosing an option does nothing here.
		if (listener != null) {
			listener.onPhotoSource(index);
		}
	}
}
