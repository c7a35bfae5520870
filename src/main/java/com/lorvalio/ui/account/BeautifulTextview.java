/*
 * Compound row inflated from beautiful_textview into itself, holding a title, a content slot that
 * shows either text or an avatar, and a trailing icon. The constructor inflates the children
 * before it reads the styled attributes, because those values are written straight into the
 * children. Later calls switch between showing the content and showing the icon, and the editable
 * flag also drives the icon.
 */
package com.lorvalio.ui.account;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.R;

public class BeautifulTextview extends RelativeLayout {

	RelativeLayout mMainView;
	ImageView mImageViewAvatar, mImageViewIcon;
	TextView mTextViewContent, mTextViewTitle;
	Context mContext;
	float mDownX, mDownY;
	boolean isEditable = true;

	public BeautifulTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
		// Values are read by index into the BeautifulTextview styleable array: index 3 is the
		// display mode (default 0), 1 is the title and 2 is the initial content.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BeautifulTextview);
		// 0 shows the text content, 1 shows the avatar
		int showType = a.getInteger(3, 0);
		// Any other mode value leaves both views as the layout sets them.
		switch (showType) {
		case 0:
			mTextViewContent.setVisibility(View.VISIBLE);
			mImageViewAvatar.setVisibility(View.GONE);
			break;
		case 1:
			mTextViewContent.setVisibility(View.GONE);
			mImageViewAvatar.setVisibility(View.VISIBLE);
			break;
		}
		String title = a.getString(1);
		mTextViewTitle.setText(title);
		String content = a.getString(2);
		mTextViewContent.setText(content);

		// Recycling hands the TypedArray back, so it must come after the last read.
		a.recycle();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.beautiful_textview,
				this);

		mMainView = (RelativeLayout) findViewById(R.id.relative_beautiful_textview);
		mTextViewTitle = (TextView) findViewById(R.id.textview_title);
		mTextViewContent = (TextView) findViewById(R.id.textViewContent);
		mImageViewAvatar = (ImageView) findViewById(R.id.imageview_avatar);
		mImageViewIcon = (ImageView) findViewById(R.id.imageview_arrow);
	}

	/**
	 * Shows the given text and calls rightTitle, then returns false, whereas noContent and
	 * resetContent return true.
	 */
	public boolean showContent(String content) {
		mTextViewContent.setText(content);
		mTextViewContent.setVisibility(View.VISIBLE);
		rightTitle();
		return false;
	}

	public void setSingleline(boolean single) {
		mTextViewContent.setSingleLine(single);
	}

	/**
	 * True fixes the content at exactly one line; false lets it grow from one line without limit.
	 */
	public void setMultiLines(boolean single) {
		if (single) {
			mTextViewContent.setLines(1);
		} else {
			mTextViewContent.setMinLines(1);
			mTextViewContent.setMaxLines(Integer.MAX_VALUE);
		}
	}

	public String getText() {

		return mTextViewContent.getText().toString();

	}

	public boolean noContent() {
		mTextViewContent.setVisibility(View.GONE);
		mImageViewIcon.setVisibility(View.VISIBLE);
		errorTitle();
		return true;
	}

	public boolean resetContent() {
		mTextViewContent.setVisibility(View.GONE);
		mImageViewIcon.setVisibility(View.VISIBLE);
		return true;
	}

	public void errorTitle() {
	}

	public void rightTitle() {
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setIsEditable(boolean isEditable) {
		this.isEditable = isEditable;
		if (this.isEditable) {
			mImageViewIcon.setVisibility(View.VISIBLE);
		} else {
			mImageViewIcon.setVisibility(View.GONE);
		}
	}

	public void setTitle(String title) {
		mTextViewTitle.setText(title);
	}
}
