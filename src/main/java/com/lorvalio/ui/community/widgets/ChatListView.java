/*
 * A ListView that also reports a short tap to an optional listener. dispatchTouchEvent records the
 * time of each ACTION_DOWN, and on ACTION_UP within the system long-press timeout it calls
 * onClick. It then always passes the event to ListView, so scrolling and item clicks still work.
 */
package com.lorvalio.ui.community.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class ChatListView extends ListView {
	public interface onCustomClickListener{
		public void onClick();
	}
	private onCustomClickListener onCustomClickListener;
	public void setOnCustomClickListener(onCustomClickListener onCustomClickListener) {
		this.onCustomClickListener = onCustomClickListener;
	}
	/**
	 * Time in ms of the last ACTION_DOWN. It stays 0 until the first press.
	 */
	long durationTime = 0;	
	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				durationTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				// a short press counts as a click
				if((System.currentTimeMillis() - durationTime) < ViewConfiguration.getLongPressTimeout()){
					if(onCustomClickListener != null){
						onCustomClickListener.onClick();
					}
				}
				break;
		}
		return super.dispatchTouchEvent(event);
	}		
}
