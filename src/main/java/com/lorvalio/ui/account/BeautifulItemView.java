/*
 * Inflates a fixed row layout into itself and sets it up from XML attributes: a show type chooses
 * between the bean-count group and a rating bar, then the title and content text are applied.
 * After construction, setTitle and setBeanCount replace the two texts.
 */
package com.lorvalio.ui.account;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.R;

/**
 * Description ：一行个人信息展示的自定义View
 */
public class BeautifulItemView extends RelativeLayout{
	TextView mTextViewTitle;
	LinearLayout linearLayoutBean;
	TextView mTextViewBeanCount;
	RatingBar ratingBar;
	Context mContext;
	public BeautifulItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		initView();
		
		
	    // initView has already run, so the bound views exist for the values read here.
	    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BeautifulItemView);
	    // attribute indices: 0 = show type, 1 = title, 2 = content
	    int showType=typedArray.getInteger(0, 0);
	    // Type 0, also used when the attribute is absent, shows the bean count and hides the
	    // rating bar; 1 does the reverse; any other value keeps the layout's own visibility.
	    switch (showType) {
        case 0:
        	linearLayoutBean.setVisibility(VISIBLE);
        	ratingBar.setVisibility(GONE);
			break;
        case 1:
        	linearLayoutBean.setVisibility(GONE);
        	ratingBar.setVisibility(VISIBLE);
			break;
		default:
			break;
		}
		String title=typedArray.getString(1);
        mTextViewTitle.setText(title);
        
        String content=typedArray.getString(2);
        mTextViewBeanCount.setText(content);
        
        // The typed array must be recycled after the last read.
        typedArray.recycle();
	}
   

	
	private void initView(){
		 LayoutInflater.from(getContext()).inflate(R.layout.beautiful_itemview, this);
		 mTextViewTitle=(TextView) findViewById(R.id.textview_title);
		 linearLayoutBean=(LinearLayout) findViewById(R.id.linearlayout_bean);
		 mTextViewBeanCount=(TextView) findViewById(R.id.textview_bean_count);
		 ratingBar=(RatingBar) findViewById(R.id.ratingbar);
		 
	   }
	public void setTitle(String str){
		mTextViewTitle.setText(str);
	}
	
	public void setBeanCount(String beanCount){
		mTextViewBeanCount.setText(beanCount);
	}

   
}
