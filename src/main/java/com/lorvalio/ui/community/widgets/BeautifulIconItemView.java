/*
 * A compound row of icon, title, content text and arrow, inflated into this RelativeLayout. The
 * constructor sets it up from five XML attributes, and plain setters change it afterwards.
 * initView runs before the attributes are read because each value is applied straight to a found
 * child view.
 */
package com.lorvalio.ui.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.StyleableResources;

public class BeautifulIconItemView extends RelativeLayout{
	ImageView arrowView;
	TextView titleView, contentView;
	ImageView iconView;
	Context context;
	
	public BeautifulIconItemView(Context context) {
		this(context, null);
	}

	public BeautifulIconItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(this.context);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.DutyItemStyleables.BeautifulIconItemView);
		
		// Index 0 toggles the arrow: 0 means GONE, and 1 or an absent value means VISIBLE. Other
		// values keep the layout's own setting.
		int state = a.getInteger(0, 1);
		switch (state) {
		case 0:
			arrowView.setVisibility(View.GONE);
			break;
			
		case 1:
			arrowView.setVisibility(View.VISIBLE);
			break;
			
		default:
			break;
		}
		
		// Indices 3 and 4 give the title and the content; absent values pass null and leave that
		// text empty.
		String titleText = a.getString(3);
		titleView.setText(titleText);
		String contentText = a.getString(4);
		contentView.setText(contentText);
		
		// The same variable is reused for index 1, which toggles the icon under the same 0/1 rule.
		state = a.getInteger(1, 1);
		switch (state) {
		case 0:
			iconView.setVisibility(View.GONE);
			break;
			
		case 1:
			iconView.setVisibility(View.VISIBLE);
			break;
			
		default:
			break;
		}
		
		// Index 2 is the icon drawable, defaulting to R.drawable.icon_boy, and is applied as the
		// background, as in setIcon.
		int iconId = a.getResourceId(2, R.drawable.icon_boy);
		iconView.setBackgroundResource(iconId);
		a.recycle();
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_beautiful_icon_itemview, this);
		arrowView = (ImageView) view.findViewById(R.id.imageview_arrow);
		titleView = (TextView) view.findViewById(R.id.textview_title);
		contentView = (TextView) view.findViewById(R.id.textview_content);
		iconView = (ImageView) view.findViewById(R.id.imageview_icon);
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	public void setContent(String content){
		contentView.setText(content);
	}
	
	public String getContent(){
		// Returns whatever is currently displayed, whether it came from XML or from setContent.
		return contentView.getText().toString();
	}
	
	public void setIcon(int iconId){
		iconView.setBackgroundResource(iconId);
	}
}
