/*
 * Passes the context and the newline text straight to InputCharFilter and adds no behaviour of its
 * own.
 */
package com.lorvalio.ui.utils;

import android.content.Context;

/**
 * Input filter that keeps line breaks (the given text, e.g. "\n") out of a one-paragraph field.
 */
public class NewlineFilter extends InputCharFilter {

	public NewlineFilter(Context context, String newline) {
		super(context, newline);
	}
}
