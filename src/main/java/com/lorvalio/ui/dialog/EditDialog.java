/*
 * A full-screen dialog for editing one text value, with a counter of the letters left. The
 * constructor builds the view at once, focuses the field and forces the soft keyboard up. Callers
 * then set the title, hint, content and limit. setOnEditCallback makes OK hand the text over and
 * dismiss, and maps cancellation to onCancel. The back arrow, the back key, cancel and OK each
 * hide the keyboard first.
 */
package com.lorvalio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.utils.ScreenUtils;

public class EditDialog extends Dialog{
	public EditDialog(Context context, int thTheme) {
		super(context, thTheme);
		mContext = context;
		initView();
	}

	public EditDialog(Context context) {
		this(context, R.style.fullscreen_dialog);
	}

	EditText mEditTextContent;
	InputMethodManager mInputMethodManager;
	/**
	 * Letter cap, which is 0 until setLetterMaxCount runs. Until then the counter shows 0 minus
	 * the length, for example -3 with three letters typed.
	 */
	int letterMaxCount = 0;
	boolean isKeyboardShown = true;
	Context mContext;
	private void initView(){		
		setContentView(R.layout.dialog_edit_view);
		mEditTextContent = (EditText) findViewById(R.id.edit);
		findViewById(R.id.imgbutton_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScreenUtils.hideSoftKeyboard(EditDialog.this);
				cancel();
			}
		});
		// Shows the counter for whatever text is already there before the watcher is attached.
		showLastLetters();
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			// s is the full new text. With a max of 20 and 5 letters, the prompt reads 15.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showLastLetters(s.length());
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
		mEditTextContent.setFocusable(true);
		mEditTextContent.setFocusableInTouchMode(true);
		mEditTextContent.requestFocus();
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard up while the dialog is still being built, so it appears without the
		// user tapping the field.
		mInputMethodManager.showSoftInput(mEditTextContent, InputMethodManager.SHOW_FORCED);
		mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void setTitle(String title){
		((TextView) findViewById(R.id.textview_actionbar_title)).setText(title);
	}

	@Override
	public void setTitle(int titleId){
		((TextView) findViewById(R.id.textview_actionbar_title)).setText(titleId);
	}

	public void setHint(String hint){
		mEditTextContent.setHint(hint);
	}

	public void setHint(int hintId){
		mEditTextContent.setHint(hintId);
	}

	public void setContent(String content){
		mEditTextContent.setText(content);
		// Puts the cursor after the new text. content must not be null, because its length is
		// read.
		mEditTextContent.setSelection(content.length());
	}

	public void setContent(int contentId){
		// Unlike the String form, this does not move the cursor to the end.
		mEditTextContent.setText(contentId);
	}

	public String getContent(){
		return mEditTextContent.getText().toString();
	}

	public void setOKOnClickListener(final android.view.View.OnClickListener onClickListener){
		// Hides the keyboard when OK is pressed, before the listener runs.
		findViewById(R.id.textview_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScreenUtils.hideSoftKeyboard(EditDialog.this);
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
	}

	/**
	 * Shows the letters left as the max minus the length, which can go negative when no limit has
	 * been set.
	 */
	public void showLastLetters(int length){
		((TextView) findViewById(R.id.textview_prompt)).setText("" + (getLetterMaxCount() - length)); 
	}

	public void showLastLetters(){
		showLastLetters(mEditTextContent.getText().length());
	}

	public int getLetterMaxCount() {
		return letterMaxCount;
	}

	/**
	 * Refreshes the counter right away, then adds a length filter so typing stops at the limit.
	 * setFilters replaces any filters set on the field before.
	 */
	public void setLetterMaxCount(int letterMaxCount) {
		this.letterMaxCount = letterMaxCount;
		showLastLetters();
		mEditTextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(letterMaxCount)});
	}

	/** Told the text when OK is tapped (the dialog then closes) and when the dialog is cancelled. */
	public interface OnEditCallback {
		void callback(Dialog dialog, String name);

		void onCancel(Dialog dialog);
	}

	/**
	 * Replaces any listener set through setOKOnClickListener. callback must not be null by the
	 * time OK is tapped or the dialog is cancelled. OK hands over the text and then dismisses, and
	 * dismiss does not fire onCancel.
	 */
	public void setOnEditCallback(final OnEditCallback callback) {
		setOKOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.callback(EditDialog.this, getContent());
				dismiss();
			}
		});
		setOnCancelListener(new OnCancelListener() {
			public void onCancel(android.content.DialogInterface dialog) {
				callback.onCancel(EditDialog.this);
			}
		});
	}

	/** The edit field's input type, e.g. InputType.TYPE_CLASS_NUMBER. */
	public void setInputType(int inputType) {
		mEditTextContent.setInputType(inputType);
	}

	@Override
	public void cancel() {
		ScreenUtils.hideSoftKeyboard(this);
		super.cancel();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the keyboard and cancels here, and super.onKeyDown still runs afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ScreenUtils.hideSoftKeyboard(this);
			cancel();
		}
		return super.onKeyDown(keyCode, event);
	}
}
