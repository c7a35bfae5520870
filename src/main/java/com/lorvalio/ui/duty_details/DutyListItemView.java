/*
 * Draws one numbered task slot: a status image and a number whose color marks the task as done or
 * not done. The slot number comes from the first attribute of the DutyListItemView styleable set
 * in the layout, and setDoneStatus reads it back to choose the done color. DutyItemView gives each
 * slot its task bean before setting the status. A tap opens DutyDetailActivity with the bean's
 * task id, index and week id.
 */
package com.lorvalio.ui.duty_details;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.TaskBean;

public class DutyListItemView extends RelativeLayout implements View.OnClickListener {

	Context context;

	ImageView imageViewDutyStatus;
	ImageView imageViewDone;
	TextView textViewNum;

	public static final int UNDONE = 0;
	public static final int DONE = 1;
	String stringDefaultNum = "1";

	/**
	 * Creates an empty bean on first use when none was set, so a tap before setTaskBean still
	 * builds the intent from the empty bean's values.
	 */
	public TaskBean getTaskBean() {
		if (taskBean == null) {
			taskBean = new TaskBean();
		}
		return taskBean;
	}

	public void setTaskBean(TaskBean taskBean) {
		this.taskBean = taskBean;
	}

	TaskBean taskBean;

	public DutyListItemView(Context context) {
		this(context, null);
	}

	public DutyListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 数据初始化
		TypedArray mTypeArray = context.obtainStyledAttributes(attrs,
				R.styleable.DutyListItemView);
		// Reads index 0 of the styled attributes. The value is shown as the initial number and is
		// parsed again whenever the status is set to done.
		stringDefaultNum = mTypeArray.getString(0);
		mTypeArray.recycle();
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_dutylist_item, this);

		imageViewDutyStatus = (ImageView) view
				.findViewById(R.id.imageview_undone);
		textViewNum = (TextView) view.findViewById(R.id.textview_num);
		textViewNum.setText(stringDefaultNum);
		findViewById(R.id.relativelayout_parent).setOnClickListener(this);
	}

	public void setNum(String num) {
		textViewNum.setText(num);
	}

	/**
	 * Only DONE selects the done image and a per-number color. UNDONE and any other value fall to
	 * default, which gives the undone image and gray text.
	 */
	public void setDoneStatus(int status) {
		switch (status) {
		case DONE:
			imageViewDutyStatus.setBackgroundResource(R.drawable.duty_item_done);
			// Uses the number from the layout, not text set later by setNum; for example, a slot
			// declared as 4 gets num_four.
			setDoneStatusNumColor(Integer.valueOf(stringDefaultNum));
			break;

		default:
			imageViewDutyStatus
					.setBackgroundResource(R.drawable.duty_item_undone);
			textViewNum.setTextColor(getResources().getColor(R.color.gray));
			break;
		}
	}

	private void setDoneStatusNumColor(int num) {
		// Numbers outside 1 to 9 match no case and leave the current text color.
		switch (num) {
		case 1:
			textViewNum.setTextColor(getResources().getColor(R.color.num_one));
			break;
		case 2:
			textViewNum.setTextColor(getResources().getColor(R.color.num_two));
			break;
		case 3:
			textViewNum.setTextColor(getResources().getColor(R.color.num_three));
			break;
		case 4:
			textViewNum.setTextColor(getResources().getColor(R.color.num_four));
			break;
		case 5:
			textViewNum.setTextColor(getResources().getColor(R.color.num_five));
			break;
		case 6:
			textViewNum.setTextColor(getResources().getColor(R.color.num_six));
			break;
		case 7:
			textViewNum
					.setTextColor(getResources().getColor(R.color.num_seven));
			break;
		case 8:
			textViewNum
					.setTextColor(getResources().getColor(R.color.num_eight));
			break;
		case 9:
			textViewNum.setTextColor(getResources().getColor(R.color.num_nine));
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This is the id of the inner layout that received the listener in initView.
		case R.id.relativelayout_parent:
			Intent intent = new Intent(context, DutyDetailActivity.class);
			intent.putExtra("task_id", getTaskBean().getTask_id());
			intent.putExtra("index", getTaskBean().getIndex());
			intent.putExtra("shaft_week_id", getTaskBean().getShaft_week_id());
			context.startActivity(intent);
			break;
		}

	}
}
