/*
 * Shows a clear icon in the right compound-drawable slot. The icon is visible only while the field
 * has focus and is not empty. Focus changes and text changes both call setClearIconVisible. A
 * touch released over the icon's area empties the field. Every text change is also forwarded to an
 * optional listener.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lorvalio.R;

/**
 * EditText with a clear icon at its right end: shown while the field has focus and text, a tap on
 * it empties the field.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener {

	/** Told after every change of the text. */
	public interface OnTextChangeExtendListener {
		void onTextChange();
	}

	/**
	 * The icon is kept here even while hidden, because hiding it removes it from the compound
	 * drawables.
	 */
	private Drawable clearDrawable;
	private boolean hasFocus;
	private OnTextChangeExtendListener onTextChangeExtendListener;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Uses a right drawable set in the layout if there is one, otherwise the default icon.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.icon_del);
		}
		// The icon is a square 1.2 times the text size; for example, 20 px text gives a 24 px
		// icon.
		int size = (int) (getTextSize() * 1.2f);
		clearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
	}

	public void setOnTextChangeExtendListener(OnTextChangeExtendListener listener) {
		this.onTextChangeExtendListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A non-null right drawable means the icon is currently visible, so taps are ignored while
		// it is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit area runs from the start of the right compound padding to the inner edge of
			// the plain right padding, which is where the icon is drawn.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				// The event still goes on to super, so the tap also moves the cursor and keeps the
				// field focused.
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearDrawable : null;
		// Keeps the left, top and bottom drawables and swaps only the right one.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
				getCompoundDrawables()[3]);
	}

	@Override
	protected void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(s, start, lengthBefore, lengthAfter);
		// The null check matters because the superclass constructor can change the text before
		// init has run. The focus check keeps the icon hidden while typing into an unfocused field
		// is not possible.
		if (hasFocus && clearDrawable != null) {
			setClearIconVisible(s.length() > 0);
		}
		if (onTextChangeExtendListener != null) {
			// Called for every change, including clearing with the icon and setText from code.
			onTextChangeExtendListener.onTextChange();
		}
	}
}
