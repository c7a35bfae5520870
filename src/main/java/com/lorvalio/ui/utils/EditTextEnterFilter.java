/*
 * An InputFilter that removes each whole occurrence of one blocked string from the typed or pasted
 * range.
 */
package com.lorvalio.ui.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that drops a given text (e.g. "\n") from what is typed or pasted.
 */
public class EditTextEnterFilter implements InputFilter {

	private final Context context;
	private final String blocked;

	public EditTextEnterFilter(Context context, String blocked) {
		this.context = context;
		this.blocked = blocked;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String text = source.subSequence(start, end).toString();
		// Returning null tells the EditText to accept the source unchanged. A null or empty
		// blocked string turns the filter off.
		if (blocked == null || blocked.length() == 0 || !text.contains(blocked)) {
			// keep the input as it is
			return null;
		}
		// Removes only exact matches of the whole string. A partial match stays in the text.
		return text.replace(blocked, "");
	}
}
