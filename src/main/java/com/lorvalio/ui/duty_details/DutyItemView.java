/*
 * Shows one week's tip and its task list: a title row, tip text with a pair of fold and more
 * buttons, and nine fixed numbered task slots. Callers build it in code with a fold listener, then
 * fill it through setTitle, setContent and setDutylistStatus in any order, since each writes only
 * its own views. Tapping more opens an animated details panel over a touch-absorbing background
 * and hides the title row. Tapping fold reverses this, and each transition is reported to the
 * listener. Each task slot receives its task bean, a 1-based index and the week id, which the slot
 * uses when it is tapped.
 */
package com.lorvalio.ui.duty_details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.TaskBean;

import java.util.List;

public class DutyItemView extends LinearLayout implements View.OnClickListener {

	Context context;

	LinearLayout linearLayoutDutyBox;
	LinearLayout linearLayoutWeekTips;

	RelativeLayout relativeLayoutContent;

	Button buttonFold;
	Button buttonMore;

	LinearLayout linearLayoutTransparentBg;

	/**
	 * Nine slots fixed by the layout. The task at list position i goes to slot i+1 through the
	 * switches in updateDutyItemStatus, so adding a slot needs a field, a lookup in initDutyList
	 * and a case in both switches.
	 */
	DutyListItemView dutyListItemViewOne;
	DutyListItemView dutyListItemViewTwo;
	DutyListItemView dutyListItemViewThree;
	DutyListItemView dutyListItemViewFour;
	DutyListItemView dutyListItemViewFive;
	DutyListItemView dutyListItemViewSix;
	DutyListItemView dutyListItemViewSeven;
	DutyListItemView dutyListItemViewEight;
	DutyListItemView dutyListItemViewNine;

	RelativeLayout relativeLayoutTitle;
	LinearLayout mLinearlayoutDetails;
	LinearLayout mLinearlayoutDetailsChild;
	/**
	 * Read and written only through its getter and setter; setDutylistStatus takes the week id as
	 * its own argument and leaves this field unchanged.
	 */
	String shaft_week_id;
	public String getShaft_week_id() {
		return shaft_week_id;
	}

	public void setShaft_week_id(String shaft_week_id) {
		this.shaft_week_id = shaft_week_id;
	}

	/**
	 * May be null; onClick checks it before each callback.
	 */
	onTipStatusListener onTipStatusListener;

	public interface onTipStatusListener {
		void fold();

		void unfold();
	}

	public DutyItemView(Context context, onTipStatusListener listener) {
		this(context, null, listener);
	}

	/**
	 * Layout inflation calls a (Context, AttributeSet) constructor, which this class does not
	 * declare, so instances are created in code and may be given a null listener.
	 */
	public DutyItemView(Context context, AttributeSet attrs,
			onTipStatusListener listener) {
		super(context, attrs);

		this.context = context;
		this.onTipStatusListener = listener;
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_duty_item, this);
		linearLayoutWeekTips = (LinearLayout) findViewById(R.id.linearlayout_week_tips);
		linearLayoutWeekTips.setOnClickListener(this);

		// Hidden until the details panel opens. Because it is clickable, it takes the taps while
		// visible, so they do not reach the views beneath it.
		linearLayoutTransparentBg = (LinearLayout) findViewById(R.id.linearlayout_transparent_bg);
		linearLayoutTransparentBg.setVisibility(View.GONE);
		linearLayoutTransparentBg.setClickable(true);

		relativeLayoutContent = (RelativeLayout) findViewById(R.id.relativelayout_content);

		relativeLayoutTitle = (RelativeLayout) findViewById(R.id.relativelayout_title);

		mLinearlayoutDetails = (LinearLayout) findViewById(R.id.linearlayout_unfold);
		// Starts INVISIBLE, which keeps its layout space. The fold button later sets it GONE,
		// which frees that space.
		mLinearlayoutDetails.setVisibility(View.INVISIBLE);

		mLinearlayoutDetailsChild = (LinearLayout) findViewById(R.id.linearlayout_details_child);
		mLinearlayoutDetailsChild.setVisibility(View.INVISIBLE);

		buttonFold = (Button) findViewById(R.id.button_fold);
		buttonFold.setOnClickListener(this);
		buttonMore = (Button) findViewById(R.id.button_more);
		buttonMore.setOnClickListener(this);
		// Runs last so the slot lookups happen after the layout has been inflated into this view.
		initDutyList();

	}

	private void initDutyList() {
		linearLayoutDutyBox = (LinearLayout) findViewById(R.id.linearlayout_duty_box);
		linearLayoutDutyBox.setOnClickListener(this);
		dutyListItemViewOne = (DutyListItemView) findViewById(R.id.dutylist_item_one);
		dutyListItemViewTwo = (DutyListItemView) findViewById(R.id.dutylist_item_two);
		dutyListItemViewThree = (DutyListItemView) findViewById(R.id.dutylist_item_three);
		dutyListItemViewFour = (DutyListItemView) findViewById(R.id.dutylist_item_four);
		dutyListItemViewFive = (DutyListItemView) findViewById(R.id.dutylist_item_five);
		dutyListItemViewSix = (DutyListItemView) findViewById(R.id.dutylist_item_six);
		dutyListItemViewSeven = (DutyListItemView) findViewById(R.id.dutylist_item_seven);
		dutyListItemViewEight = (DutyListItemView) findViewById(R.id.dutylist_item_eight);
		dutyListItemViewNine = (DutyListItemView) findViewById(R.id.dutylist_item_nine);

	}

	/**
	 * Example: three tasks with finish values 0, 1 and 0 fill slots 1 to 3, with slot 2 marked
	 * done. An empty list changes nothing. Tasks past the ninth still get their index and week id
	 * but match no slot. Slots beyond the list size keep whatever visibility they had before.
	 */
	public void setDutylistStatus(List<TaskBean> listTask,
			String shaft_week_id) {
		int len = listTask.size();
		for (int i = 0; i < len; i++) {
			updateDutyItemStatus(listTask.get(i), i + 1, shaft_week_id);
		}
	}

	private void updateDutyItemStatus(TaskBean taskBean, int pos,
			String shaft_week_id) {
		// Writes into the caller's bean. The index is the 1-based slot number as a string, and
		// together with the week id it is what the slot sends when tapped.
		taskBean.setIndex(pos + "");
		taskBean.setShaft_week_id(shaft_week_id);

		// Zero means not finished; any other value, including a negative one, counts as done. The
		// two switches differ only in the status passed to setDoneStatus.
		if (taskBean.getFinish() == 0) {
			switch (pos) {
			case 1:
				dutyListItemViewOne.setTaskBean(taskBean);
				dutyListItemViewOne.setVisibility(View.VISIBLE);
				dutyListItemViewOne.setDoneStatus(DutyListItemView.UNDONE);
				break;
			case 2:
				dutyListItemViewTwo.setTaskBean(taskBean);
				dutyListItemViewTwo.setVisibility(View.VISIBLE);
				dutyListItemViewTwo.setDoneStatus(DutyListItemView.UNDONE);
				break;
			case 3:
				dutyListItemViewThree.setTaskBean(taskBean);
				dutyListItemViewThree.setVisibility(View.VISIBLE);
				dutyListItemViewThree.setDoneStatus(DutyListItemView.UNDONE);
				break;
			case 4:
				dutyListItemViewFour.setTaskBean(taskBean);
				dutyListItemViewFour.setVisibility(View.VISIBLE);
				dutyListItemViewFour.setDoneStatus(DutyListItemView.UNDONE);
				break;
			case 5:
				dutyListItemViewFive.setTaskBean(taskBean);
				dutyListItemViewFive.setVisibility(View.VISIBLE);
				dutyListItemViewFive.setDoneStatus(DutyListItemView.UNDONE);
				break;
			case 6:
				dutyListItemViewSix.setTaskBean(taskBean);
				dutyListItemViewSix.setVisibility(View.VISIBLE);
				dutyListItemViewSix.setDoneStatus(DutyListItemView.UNDONE);
				break;
			case 7:
				dutyListItemViewSeven.setTaskBean(taskBean);
				dutyListItemViewSeven.setVisibility(View.VISIBLE);
				dutyListItemViewSeven.setDoneStatus(DutyListItemView.UNDONE);
				break;
			case 8:
				dutyListItemViewEight.setTaskBean(taskBean);
				dutyListItemViewEight.setVisibility(View.VISIBLE);
				dutyListItemViewEight.setDoneStatus(DutyListItemView.UNDONE);
				break;
			case 9:
				dutyListItemViewNine.setTaskBean(taskBean);
				dutyListItemViewNine.setVisibility(View.VISIBLE);
				dutyListItemViewNine.setDoneStatus(DutyListItemView.UNDONE);
				break;
			}
		} else {
			switch (pos) {
			case 1:
				dutyListItemViewOne.setTaskBean(taskBean);
				dutyListItemViewOne.setVisibility(View.VISIBLE);
				dutyListItemViewOne.setDoneStatus(DutyListItemView.DONE);
				break;
			case 2:
				dutyListItemViewTwo.setTaskBean(taskBean);
				dutyListItemViewTwo.setVisibility(View.VISIBLE);
				dutyListItemViewTwo.setDoneStatus(DutyListItemView.DONE);
				break;
			case 3:
				dutyListItemViewThree.setTaskBean(taskBean);
				dutyListItemViewThree.setVisibility(View.VISIBLE);
				dutyListItemViewThree.setDoneStatus(DutyListItemView.DONE);
				break;
			case 4:
				dutyListItemViewFour.setTaskBean(taskBean);
				dutyListItemViewFour.setVisibility(View.VISIBLE);
				dutyListItemViewFour.setDoneStatus(DutyListItemView.DONE);
				break;
			case 5:
				dutyListItemViewFive.setTaskBean(taskBean);
				dutyListItemViewFive.setVisibility(View.VISIBLE);
				dutyListItemViewFive.setDoneStatus(DutyListItemView.DONE);
				break;
			case 6:
				dutyListItemViewSix.setTaskBean(taskBean);
				dutyListItemViewSix.setVisibility(View.VISIBLE);
				dutyListItemViewSix.setDoneStatus(DutyListItemView.DONE);
				break;
			case 7:
				dutyListItemViewSeven.setTaskBean(taskBean);
				dutyListItemViewSeven.setVisibility(View.VISIBLE);
				dutyListItemViewSeven.setDoneStatus(DutyListItemView.DONE);
				break;
			case 8:
				dutyListItemViewEight.setTaskBean(taskBean);
				dutyListItemViewEight.setVisibility(View.VISIBLE);
				dutyListItemViewEight.setDoneStatus(DutyListItemView.DONE);
				break;
			case 9:
				dutyListItemViewNine.setTaskBean(taskBean);
				dutyListItemViewNine.setVisibility(View.VISIBLE);
				dutyListItemViewNine.setDoneStatus(DutyListItemView.DONE);
				break;
			}
		}
	}

	/**
	 * The collapsed title and the details title both get the same text: the week_tips string, a
	 * space, then the title.
	 */
	public void setTitle(String title) {
		((TextView) findViewById(R.id.textview_title)).setText(getResources()
				.getString(R.string.week_tips)
				+ " "
				+ title);
		((TextView) findViewById(R.id.textview_title_detail)).setText(
				getResources().getString(R.string.week_tips) + " " + title);
	}

	/**
	 * Same as the String overload, with the title looked up from the resource id first.
	 */
	public void setTitle(int resId) {
		((TextView) findViewById(R.id.textview_title)).setText(getResources()
				.getString(R.string.week_tips)
				+ " "
				+ getResources().getString(resId));
		((TextView) findViewById(R.id.textview_title_detail)).setText(
				getResources().getString(R.string.week_tips) + " "
						+ getResources().getString(resId));
	}

	public void setContent(String content) {
		((TextView) findViewById(R.id.textview_content)).setText(content);
		((TextView) findViewById(R.id.textview_details_text)).setText(content);
		// More than 200 characters shows both buttons, so a 201-character text can be expanded
		// while a 200-character text hides them. Both text views always receive the full text.
		if (content.length() > 200) {
			setFoldButtonVisibile(true);
		} else {
			setFoldButtonVisibile(false);
		}
	}

	private void setFoldButtonVisibile(boolean isVisibile) {
		if (isVisibile) {
			buttonFold.setVisibility(View.VISIBLE);
			buttonMore.setVisibility(View.VISIBLE);
		} else {
			buttonFold.setVisibility(View.GONE);
			buttonMore.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The animation is attached before the panel becomes visible, so it plays on that change.
		// The title row hides while the panel shows, and the listener is told last.
		case R.id.button_more:
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.scale_down_in);
			mLinearlayoutDetails.setAnimation(animation);
			mLinearlayoutDetails.setVisibility(View.VISIBLE);
			linearLayoutTransparentBg.setVisibility(View.VISIBLE);
			mLinearlayoutDetailsChild.setVisibility(View.VISIBLE);
			relativeLayoutTitle.setVisibility(View.GONE);
			if (onTipStatusListener != null) {
				onTipStatusListener.unfold();
			}
			break;
		// Closing calls the listener first, then restores the title row and hides the panel, its
		// child and the background with GONE.
		case R.id.button_fold:
			if (onTipStatusListener != null) {
				onTipStatusListener.fold();
			}
			relativeLayoutTitle.setVisibility(View.VISIBLE);
			mLinearlayoutDetails.setVisibility(View.GONE);
			mLinearlayoutDetailsChild.setVisibility(View.GONE);
			linearLayoutTransparentBg.setVisibility(View.GONE);
			break;

		}
	}
}
