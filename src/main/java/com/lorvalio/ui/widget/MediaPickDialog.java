/*
 * Fills the base option column with photos at index 0, then video at 1 and voice at 2 unless
 * pickType is 1, and ends with cancel. The chosen index goes to the listener's onPick after the
 * base class has dismissed the dialog.
 */
package com.lorvalio.ui.widget;

import android.content.Context;

import com.lorvalio.R;
import com.lorvalio.ui.community.OnMediaPickListener;

/**
 * Asks what to add to a post: photos (0), a video (1) or a voice note (2). Once photos were
 * picked (pick type 1) only more photos can be added.
 */
public class MediaPickDialog extends CmntOptionDialog {
	private final OnMediaPickListener listener;

	public MediaPickDialog(Context context, int theme, OnMediaPickListener listener, int pickType) {
		super(context, theme);
		// The listener is set before any rows are added, and onOption only runs on a later tap.
		this.listener = listener;
		addOption(context.getString(R.string.cmnt_pick_images), 0);
		if (pickType != 1) {
			addOption(context.getString(R.string.cmnt_pick_video), 1);
			addOption(context.getString(R.string.cmnt_pick_voice), 2);
		}
		addCancel();
	}

	@Override
	protected void onOption(int index) {
		if (listener != null) {
			listener.onPick(index);
		}
	}
}
