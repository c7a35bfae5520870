package com.lorvalio.rongcloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Description ：listview带点击事件处理，事件消费机制
 */
public class ChatListView extends ListView {
	private onCustomClickListener onClickListener;

	long durationTime = 0;
	
	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			durationTime = System.currentTimeMillis();
			
			break;
		case MotionEvent.ACTION_UP:
			long dTime = System.currentTimeMillis() - durationTime;
			
			// A tap counts as a click only when the gap from ACTION_DOWN to ACTION_UP is shorter
			// than the platform long-press timeout. Movement is not checked, so a fast swipe also
			// counts.
			if(dTime < ViewConfiguration.getLongPressTimeout()){
				//主要是针对click的问题
				if(onClickListener != null){
					onClickListener.onClick();
				}
			
			}
			
			break;

		default:
			break;
		}
		

		// The event is never consumed here, so the listener fires in addition to normal ListView
		// handling and does not replace it.
		return super.dispatchTouchEvent(ev);
	}

	public void setOnCustomClickListener(onCustomClickListener l) {
		onClickListener = l;
	}

	public interface onCustomClickListener {
		public void onClick();
	}
}
