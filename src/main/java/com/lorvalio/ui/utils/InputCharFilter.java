/*
 * An InputFilter that removes any single character found in the blocked string from the new input.
 */
package com.lorvalio.ui.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that drops the given characters (e.g. "\n") from what is typed or pasted.
 */
public class InputCharFilter implements InputFilter {
	private final String blocked;

	public InputCharFilter(Context context, String blocked) {
		// A null blocked string becomes "", so nothing is dropped and filter always returns null.
		this.blocked = blocked == null ? "" : blocked;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		boolean changed = false;
		StringBuilder kept = new StringBuilder();
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			// Each character is tested on its own, so "\n\r" blocks both newlines and carriage
			// returns wherever they appear.
			if (blocked.indexOf(c) >= 0) {
				changed = true;
			} else {
				kept.append(c);
			}
		}
		// null keeps the original source and its spans. The rebuilt string is returned only when
		// something was dropped.
		return changed ? kept.toString() : null;
	}
}
