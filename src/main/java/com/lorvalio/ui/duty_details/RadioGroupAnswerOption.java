/*
 * Lists a task's answer options as radio buttons built from a list of respond beans, and passes
 * the same list to an adapter on a list view. The respond id set beforehand decides which button
 * starts checked and which stays checked after every change. Each change is passed to an optional
 * listener along with the checked button's view id.
 */
package com.lorvalio.ui.duty_details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorvalio.R;
import com.lorvalio.bean.RespondBean;
import com.lorvalio.ui.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class RadioGroupAnswerOption extends LinearLayout {

	Context context;
	DutyAnswerAdapter dutyAnswerAdapter;
	NoScrollListView listView;
	RadioGroup radioGroup;
	List<RespondBean> arrayList = new ArrayList<RespondBean>();
	/**
	 * Defaults to -1. Set it before setRespondList, because the initial checked state is read only
	 * while the buttons are being built.
	 */
	int respond_id = -1;

	public int getRespond_id() {
		return respond_id;
	}

	public void setRespond_id(int respond_id) {
		this.respond_id = respond_id;
	}

	public RadioGroupAnswerOption(Context context) {
		this(context, null);
	}

	public RadioGroupAnswerOption(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);

	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_listview_answer_option, this);
		listView = (NoScrollListView) view.findViewById(R.id.listview_anwsers);
		radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup_answer);
	}

	public void setRespondList(List<RespondBean> arrayList) {
		this.arrayList = arrayList;
		// An empty list adds no buttons and no listener. Each non-empty call appends a new set of
		// buttons to the group without removing earlier ones.
		if (arrayList.size() > 0) {
			dutyAnswerAdapter = new DutyAnswerAdapter(context, arrayList);
			listView.setAdapter(dutyAnswerAdapter);
			dutyAnswerAdapter.notifyDataSetChanged();
			int len = arrayList.size();
			for (int i = 0; i < len; i++) {
				RadioButton tempButton = new RadioButton(context);
				tempButton.setTextColor(getResources().getColor(R.color.text_666));
				tempButton.setButtonDrawable(R.drawable.radiobutton_duty_option);
				// The button whose respond id equals the stored id gets the highlight color and
				// starts checked.
				if (arrayList.get(i).getTask_info_respond_id() == getRespond_id()) {
					tempButton
							.setTextColor(getResources().getColor(R.color.num_one));
					tempButton.setChecked(true);
				}
				// The tag holds the respond id, which the change listener compares with the stored
				// id.
				tempButton.setTag(arrayList.get(i).getTask_info_respond_id());
				// The dimension is converted to pixels by getDimensionPixelSize. All four sides
				// use the same value.
				int padding = getResources().getDimensionPixelSize(R.dimen.answer_option_margin);
				tempButton.setPadding(padding, padding, padding, padding);
				tempButton.setGravity(Gravity.CENTER_VERTICAL);
				tempButton.setText(arrayList.get(i).getRespond());
				radioGroup.addView(tempButton, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// Every change resets the group so that only buttons whose tag equals
							// getRespond_id() stay checked; with the default -1 and no matching
							// tag, all are cleared. The listener then gets checkedId, which is the
							// button's view id rather than its respond id.
							int len = group.getChildCount();
							for (int i = 0; i < len; i++) {
								if (group.getChildAt(i).getTag()
										.equals(getRespond_id())) {
									((RadioButton) group.getChildAt(i))
											.setChecked(true);
								}else{
									((RadioButton) group.getChildAt(i))
									.setChecked(false);
								}
							}
							if (onAnswerCheckedListener != null) {
								onAnswerCheckedListener
										.onAnswerCheckedChanged(checkedId);
							}
						}
					});
		}
	}

	public interface OnAnswerCheckedListener {
		void onAnswerCheckedChanged(int checkedId);
	}

	OnAnswerCheckedListener onAnswerCheckedListener;

	public void setOnAnswerCheckedListener(
			OnAnswerCheckedListener onAnswerCheckedListener) {
		this.onAnswerCheckedListener = onAnswerCheckedListener;
	}

}
