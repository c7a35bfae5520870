/*
 * Offers the same three media options as the other picker: photos at 0, video at 1 and voice at 2,
 * with only photos when type is 1, and a cancel row last. On a tap, the index and this dialog go
 * to onPickerClick. The dialog has already been dismissed by the base class when the listener gets
 * it.
 */
package com.lorvalio.ui.widget;

import android.app.Dialog;
import android.content.Context;

import com.lorvalio.R;

/**
 * Asks what to add to an experience post: photos (0), a video (1) or a voice note (2); with
 * photos already picked (type 1) only more photos. The listener gets the choice and this dialog.
 */
public class MediaPickerDialog extends CmntOptionDialog {

	public interface MediaPickerListener {
		void onPickerClick(int i, Dialog dialog);
	}

	private final MediaPickerListener listener;

	public MediaPickerDialog(Context context, int theme, MediaPickerListener listener, int type) {
		super(context, theme);
		this.listener = listener;
		addOption(context.getString(R.string.cmnt_pick_images), 0);
		if (type != 1) {
			addOption(context.getString(R.string.cmnt_pick_video), 1);
			addOption(context.getString(R.string.cmnt_pick_voice), 2);
		}
		addCancel();
	}

	@Override
	protected void onOption(int index) {
		if (listener != null) {
			listener.onPickerClick(index, this);
		}
	}
}
