/*
 * A dialog that shows a five-step progress row and a prompt text. initView looks up five step
 * labels, four connecting lines and five number labels. setConsequenceList(n) marks the first n
 * steps as done by painting their labels and numbers green with a done oval, and the n-1 lines
 * between them with a done line. Calls only add marks and never clear them, so a lower n after a
 * higher one leaves the earlier steps marked.
 */
package com.lorvalio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvalio.R;

public class SignDialog extends Dialog{
	/**
	 * Step labels one to five, each given green text on a done oval once reached.
	 */
	TextView textViewOne;
	TextView textViewTwo;
	TextView textViewThree;
	TextView textViewFour;
	TextView textViewFive;
	/**
	 * Connecting lines: viewOne is marked together with step two, viewTwo with step three, and so
	 * on up to viewFour with step five.
	 */
	View viewOne;
	View viewTwo;
	View viewThree;
	View viewFour;
	/**
	 * Prompt text, set through setContent.
	 */
	TextView textViewContent;
	
	/**
	 * Number captions under each step; only their text colour ever changes.
	 */
	TextView textViewNumOne;
	TextView textViewNumTwo;
	TextView textViewNumThree;
	TextView textViewNumFour;
	TextView textViewNumFive;

	public SignDialog(Context context) {
		this(context, R.style.dlg_custom);
	}
	public SignDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}
	private void initView(Context context){
		setContentView(R.layout.dialog_sign);
		textViewOne = (TextView) findViewById(R.id.textview_one);
		textViewTwo = (TextView) findViewById(R.id.textview_two);
		textViewThree = (TextView) findViewById(R.id.textview_three);
		textViewFour = (TextView) findViewById(R.id.textview_four);
		textViewFive = (TextView) findViewById(R.id.textview_five);
		viewOne = findViewById(R.id.view_one);
		viewTwo = findViewById(R.id.view_two);
		viewThree = findViewById(R.id.view_three);
		viewFour = findViewById(R.id.view_four);
		
		textViewNumOne = (TextView) findViewById(R.id.textview_num_one);
		textViewNumTwo = (TextView) findViewById(R.id.textview_num_two);
		textViewNumThree = (TextView) findViewById(R.id.textview_num_three);
		textViewNumFour = (TextView) findViewById(R.id.textview_num_four);
		textViewNumFive = (TextView) findViewById(R.id.textview_num_five);
		
		textViewContent = (TextView) findViewById(R.id.textview_prompt);
	}
	/**
	 * length is the count of steps reached, and any value outside 1 to 5, 0 included, changes
	 * nothing. For 3, steps one to three turn green with done ovals and lines one and two turn
	 * done, while steps four and five and lines three and four keep their layout look.
	 */
	public void setConsequenceList(int length){
		switch (length) {
		// A single step has no line marked, as there is nothing yet to join.
		case 1:
			// The colour is read from resources through the dialog's context on each call.
			textViewOne.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewOne.setBackgroundResource(R.drawable.oval_done);
			
			textViewNumOne.setTextColor(getContext().getResources().getColor(R.color.default_green));
			break;
		// Two steps: viewOne, the line between them, is marked as well.
		case 2:
			textViewOne.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewOne.setBackgroundResource(R.drawable.oval_done);
			viewOne.setBackgroundResource(R.drawable.line_done);
			
			textViewNumOne.setTextColor(getContext().getResources().getColor(R.color.default_green));
			
			textViewTwo.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewTwo.setBackgroundResource(R.drawable.oval_done);
			
			textViewNumTwo.setTextColor(getContext().getResources().getColor(R.color.default_green));
			break;
		// Three steps: the first two lines are marked.
		case 3:
			textViewOne.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewOne.setBackgroundResource(R.drawable.oval_done);
			viewOne.setBackgroundResource(R.drawable.line_done);
			
			textViewNumOne.setTextColor(getContext().getResources().getColor(R.color.default_green));
			
			textViewTwo.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewTwo.setBackgroundResource(R.drawable.oval_done);
			viewTwo.setBackgroundResource(R.drawable.line_done);
			
			textViewNumTwo.setTextColor(getContext().getResources().getColor(R.color.default_green));
			
			textViewThree.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewThree.setBackgroundResource(R.drawable.oval_done);
			
			textViewNumThree.setTextColor(getContext().getResources().getColor(R.color.default_green));
			break;
		// Four steps: lines one to three are marked, and viewFour stays as laid out.
		case 4:
			textViewOne.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewOne.setBackgroundResource(R.drawable.oval_done);
			viewOne.setBackgroundResource(R.drawable.line_done);
			
			textViewNumOne.setTextColor(getContext().getResources().getColor(R.color.default_green));
			
			textViewTwo.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewTwo.setBackgroundResource(R.drawable.oval_done);
			textViewNumTwo.setTextColor(getContext().getResources().getColor(R.color.default_green));
			viewTwo.setBackgroundResource(R.drawable.line_done);
			
			textViewThree.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewThree.setBackgroundResource(R.drawable.oval_done);
			
			textViewNumThree.setTextColor(getContext().getResources().getColor(R.color.default_green));
			viewThree.setBackgroundResource(R.drawable.line_done);
			
			textViewFour.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewFour.setBackgroundResource(R.drawable.oval_done);
			
			textViewNumFour.setTextColor(getContext().getResources().getColor(R.color.default_green));
			break;
		// All five steps and all four lines are marked, so the row is complete.
		case 5:
			textViewOne.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewOne.setBackgroundResource(R.drawable.oval_done);
			textViewOne.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewNumOne.setTextColor(getContext().getResources().getColor(R.color.default_green));
			viewOne.setBackgroundResource(R.drawable.line_done);
			
			textViewTwo.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewTwo.setBackgroundResource(R.drawable.oval_done);
			textViewNumTwo.setTextColor(getContext().getResources().getColor(R.color.default_green));
			viewTwo.setBackgroundResource(R.drawable.line_done);
			
			textViewThree.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewThree.setBackgroundResource(R.drawable.oval_done);
			textViewNumThree.setTextColor(getContext().getResources().getColor(R.color.default_green));
			viewThree.setBackgroundResource(R.drawable.line_done);
			
			textViewFour.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewFour.setBackgroundResource(R.drawable.oval_done);
			textViewNumFour.setTextColor(getContext().getResources().getColor(R.color.default_green));
			viewFour.setBackgroundResource(R.drawable.line_done);
			
			textViewFive.setTextColor(getContext().getResources().getColor(R.color.default_green));
			textViewFive.setBackgroundResource(R.drawable.oval_done);
			textViewNumFive.setTextColor(getContext().getResources().getColor(R.color.default_green));
			break;
		}
	}
	/**
	 * Sets the prompt text only; the step marks are left as they are.
	 */
	public void setContent(String content){
		textViewContent.setText(content);
	}
}
