/*
 * Shows each feedback entry in a collection row with its text as title and, below it, the time
 * plus a reply state; the picture view is hidden.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.model.FeedbackEntry;

import java.util.List;

/**
 * The user's feedback rows: text, time and whether it was answered.
 */
public class FeedbackAdapter extends CollectionRowAdapter<FeedbackEntry> {

	public FeedbackAdapter(Context context, List<FeedbackEntry> list) {
		super(context, list);
	}

	@Override
	protected void bindRow(FeedbackEntry entry, ImageView image, TextView title, TextView sub) {
		title.setText(entry.getContent());
		// Example: time T with no reply shows T, two spaces and the feedback_waiting text; a reply
		// that is not empty switches the text to feedback_replied.
		sub.setText(entry.getCreate_time() + "  " + inflater.getContext().getString(TextUtils.isEmpty(entry.getReply_content()) ? R.string.feedback_waiting : R.string.feedback_replied));
		image.setVisibility(View.GONE);
	}
}
