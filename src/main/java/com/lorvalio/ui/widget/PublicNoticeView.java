/*
 * Text view whose setNotice both sets the text and collapses the view (GONE) when the notice is
 * null or empty, so no blank space is left behind.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The courtyard's public notice in the detail header; hidden while there is none.
 */
public class PublicNoticeView extends TextView {

	public PublicNoticeView(Context context) {
		super(context);
	}

	public PublicNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PublicNoticeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setNotice(String notice) {
		setText(notice);
		setVisibility(TextUtils.isEmpty(notice) ? GONE : VISIBLE);
	}
}
