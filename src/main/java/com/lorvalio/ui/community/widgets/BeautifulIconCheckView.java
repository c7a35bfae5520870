/*
 * A compound row that inflates a title, an icon and a check box into this RelativeLayout, then
 * fills them from XML attributes. The constructor inflates before reading attributes because each
 * value is written straight into a found child view. Check box changes go through a static
 * CheckChangeListener that holds this view and forwards them to whatever
 * OnCheckChangeExtendListener is set at that moment. Calls to setChecked that actually change the
 * state are reported the same way as taps.
 */
package com.lorvalio.ui.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.StyleableResources;

public class BeautifulIconCheckView extends RelativeLayout{
	TextView titleView;
	ImageView iconView;
	CheckBox checkBox;
	/**
	 * Null until set; while it is null, check changes are dropped.
	 */
	OnCheckChangeExtendListener checkChangeListener;
	Context context;
	
	public void setOnCheckChangeExtendListener(OnCheckChangeExtendListener listener){
		this.checkChangeListener = listener;
	}

	public BeautifulIconCheckView(Context context) {
		this(context, null);
	}

	public BeautifulIconCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(this.context);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.DutyItemStyleables.BeautifulIconCheckView);
		// Attribute index 2 is the title; when it is absent, setText gets null and the title shows
		// empty.
		String titleText = a.getString(2);
		titleView.setText(titleText);
		
		// Index 0 controls the icon: 0 hides it with GONE, and 1 (also the default when absent)
		// shows it. Any other value leaves the visibility from the layout.
		int state = a.getInteger(0, 1);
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
		
		// Index 1 is the icon drawable, falling back to R.drawable.icon_boy; it is set as the
		// background, as setIcon also does.
		int iconId = a.getResourceId(1, R.drawable.icon_boy);
		iconView.setBackgroundResource(iconId);
		// Releases the TypedArray, so it must come after the last attribute read.
		a.recycle();
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_beautiful_icon_checkview, this);
		titleView = (TextView) view.findViewById(R.id.textview_title);
		iconView = (ImageView) view.findViewById(R.id.imageview_icon);
		checkBox = (CheckBox) view.findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(new CheckChangeListener(this));
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	public void setIcon(int iconId){
		iconView.setBackgroundResource(iconId);
	}
	
	public void setChecked(boolean checked){
		checkBox.setChecked(checked);
	}
	
	public interface OnCheckChangeExtendListener{
		public void onCheckStateChange(BeautifulIconCheckView beautifulIconCheckView, boolean isChecked);
	}

	/** The check box's changes go on to the extend listener with this view. */
	static class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		private final BeautifulIconCheckView view;

		CheckChangeListener(BeautifulIconCheckView view) {
			this.view = view;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (view.checkChangeListener != null) {
				view.checkChangeListener.onCheckStateChange(view, isChecked);
			}
		}
	}
}
