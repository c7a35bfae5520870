/*
 * Inflates a title row with an egg image, a number and a title into this layout, and colours it by
 * number. setNum writes the number and, for 1 through 9, picks a matching egg drawable and title
 * colour. Any other number changes only the text and keeps the previous image and colour.
 */
package com.lorvalio.ui.duty_details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalio.R;

public class DutyItemTitle extends LinearLayout {
	ImageView imageViewEgg;
	TextView textViewNum;
	TextView textViewTitle;

	/**
	 * Both constructors end in initView, so the child views exist before any setter runs.
	 */
	public DutyItemTitle(Context context) {
		this(context, null);
	}
	public DutyItemTitle(Context context, AttributeSet attrs) { 
		super(context, attrs); 
		initView(context);
	}
	private void initView(Context context) { 
        // Inflating with this as root attaches the layout directly to this LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.view_duty_title, this);
        imageViewEgg = (ImageView) view.findViewById(R.id.imageview_egg);
        textViewNum = (TextView) view.findViewById(R.id.textview_num);
        textViewTitle = (TextView) view.findViewById(R.id.textview_title);
	}
	public void setNum(int num) {
		textViewNum.setText(num+"");
		// Zero, negatives and numbers above 9 fall through to default.
		switch (num) {
		case 1:
			setImg(R.drawable.egg_green);
			textViewTitle.setTextColor(getResources().getColor(R.color.num_one));
			break;
		case 2:
			setImg(R.drawable.egg_purple);
			textViewTitle.setTextColor(getResources().getColor(R.color.num_two));
			break;
		case 3:
			setImg(R.drawable.egg_orange);
			textViewTitle.setTextColor(getResources().getColor(R.color.num_three));
			break;
		case 4:
			setImg(R.drawable.egg_light_purple);
			textViewTitle.setTextColor(getResources().getColor(R.color.num_four));
			break;
		case 5:
			setImg(R.drawable.egg_yellow);
			textViewTitle.setTextColor(getResources().getColor(R.color.num_five));
			break;
		case 6:
			setImg(R.drawable.egg_light_blue);
			textViewTitle.setTextColor(getResources().getColor(R.color.num_six));
			break;
		case 7:
			setImg(R.drawable.egg_pink);
			textViewTitle.setTextColor(getResources().getColor(R.color.num_seven));
			break;
		case 8:
			setImg(R.drawable.egg_light_green);
			textViewTitle.setTextColor(getResources().getColor(R.color.num_eight));
			break;
		case 9:
			setImg(R.drawable.egg_blue);
			textViewTitle.setTextColor(getResources().getColor(R.color.num_nine));
			break;
		default:
			break;
		}
	}
	private void setImg(int resId) {
		imageViewEgg.setImageResource(resId);
	}
	public void setTitle(String title) {
		textViewTitle.setText(title);
	}
}
