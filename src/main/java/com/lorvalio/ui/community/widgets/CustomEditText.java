/*
 * An EditText that, once a drag starts inside it, asks its parent chain to stop intercepting
 * touches. An enclosing scrolling container then does not take over the gesture, and every event
 * still reaches the normal EditText handling.
 */
package com.lorvalio.ui.community.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class CustomEditText extends EditText{

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		// Only move events make the request; down and up events go straight to the base class.
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;

		default:
			break;
		}

		return super.onTouchEvent(event);
	}

}
