/*
 * Reports every size change of this layout to one listener, read as a keyboard state. The first
 * layout, where the old height is 0, gives INIT. A smaller height gives SHOW, and an equal or
 * larger height gives HIDE. The old and new sizes are passed along so the listener can judge the
 * change itself.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the detail screens that tells when the soft keyboard opens or closes (the window
 * resizes the layout): state {@link #KEYBOARD_STATE_SHOW} when it shrinks, {@link #KEYBOARD_STATE_HIDE}
 * when it grows back, {@link #KEYBOARD_STATE_INIT} on the first layout.
 */
public class KeyboardListenerRelativeLayout extends RelativeLayout {
	/**
	 * The states are negative numbers; the listener compares against these constants.
	 */
	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_INIT = -1;

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state, int oldw, int oldh, int w, int h);
	}

	private onKybdsChangeListener listener;

	public KeyboardListenerRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListener(onKybdsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The superclass runs first; with no listener, the change is simply not reported.
		if (listener == null) {
			return;
		}
		int state;
		// The first layout has no earlier height to compare against, so it is INIT.
		if (oldh == 0) {
			state = KEYBOARD_STATE_INIT;
		} else if (h < oldh) {
			// For example, a shrink from 1800 to 1100 px reads as SHOW, and a later growth from
			// 1100 back to 1800 reads as HIDE.
			state = KEYBOARD_STATE_SHOW;
		} else {
			// An equal height also lands here, so a change in width alone is reported as HIDE.
			state = KEYBOARD_STATE_HIDE;
		}
		listener.onKeyBoardStateChange(state, oldw, oldh, w, h);
	}
}
