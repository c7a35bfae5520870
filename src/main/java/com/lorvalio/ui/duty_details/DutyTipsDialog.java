/*
 * Shows a title and a message in a dialog styled with CustomDialog; both are filled at
 * construction and can be changed through the setters.
 */
package com.lorvalio.ui.duty_details;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lorvalio.R;

public class DutyTipsDialog extends Dialog{

	Context context;
	TextView mTextviewTitle;
	TextView mTextviewContent;
	
	
	public DutyTipsDialog(Context context,String title,String message) {
		super(context,R.style.CustomDialog);
		this.context = context;
		// Must come before the setter calls, which write to views found only after the content
		// view is set.
		initView(context);
		setTitle(title);
		setContent(message);
	}
	
	
	private void initView(Context context){
		setContentView(R.layout.dialog_duty_tips);
		mTextviewTitle = (TextView) findViewById(R.id.textview_title);
		mTextviewContent = (TextView) findViewById(R.id.textview_content);
	}
	
	public void setTitle(String title){
		mTextviewTitle.setText(title);
	}
	
	public void setContent(String content){
		mTextviewContent.setText(content);	
	}
}
