/*
 * Renders one task row: the number egg, title, content, level icons and done count, each set by
 * its own setter. The finished flag decides the egg and title colours. setNum reads the flag at
 * the moment it is called, so setIsFinished has to come first. Tapping the row, with taps closer
 * than 500 ms ignored, records an analytics event and opens DutyDetailActivity with the task's
 * ids.
 */
package com.lorvalio.ui.fragment_main;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.TaskBean;
import com.lorvalio.ui.duty_details.DutyDetailActivity;
import com.tendcloud.tenddata.TCAgent;

public class DutyItemView extends LinearLayout implements View.OnClickListener {

    ImageView imageViewEgg;
    TextView textViewNum;
    TextView textViewTitle;
    TextView textViewContent;

    ImageView imageViewLevelOne;
    ImageView imageViewLevelTwo;
    ImageView imageViewLevelThree;

    TextView textViewPersonCount;

    Context context;
    /**
     * Read only inside setNum; changing it afterwards does not repaint the row.
     */
    boolean isFinished = false;

    /**
     * Null until setTaskBean is called; row taps are ignored while it is null.
     */
    TaskBean taskBean;

    public TaskBean getTaskBean() {
        return taskBean;
    }

    public void setTaskBean(TaskBean taskBean) {
        this.taskBean = taskBean;
    }

    public DutyItemView(Context context) {
        // Delegates so that code-built and XML-inflated views run the same inflation.
        this(context, null);
    }

    public DutyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(this.context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout's children to this view, so the returned
        // view is this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.view_duty_itemparent, this);
        // Only the parent container gets the click listener; onClick dispatches on its id.
        view.findViewById(R.id.linearlayout_duty_parent).setOnClickListener(this);

        imageViewEgg = (ImageView) view.findViewById(R.id.imageview_egg);
        textViewNum = (TextView) view.findViewById(R.id.textview_num);
        textViewTitle = (TextView) view.findViewById(R.id.textview_title);
        textViewContent = (TextView) view.findViewById(R.id.textview_content);

        imageViewLevelOne = (ImageView) view.findViewById(R.id.imageview_level_one);
        imageViewLevelTwo = (ImageView) view.findViewById(R.id.imageview_level_two);
        imageViewLevelThree = (ImageView) view.findViewById(R.id.imageview_level_three);

        textViewPersonCount = (TextView) view.findViewById(R.id.textview_person);
    }

    public void setNum(int num) {
        textViewNum.setText(num + "");
        // Finished rows get a white number plus an egg image and title colour chosen by num.
        if (isFinished()) {
            textViewNum.setTextColor(getResources().getColor(R.color.white));
            // Only 1–9 are mapped. A finished row with, say, num 10 turns its number white but
            // keeps its previous egg image and title colour.
            switch (num) {
                case 1:
                    setImg(R.drawable.egg_green);
                    setTextViewTitleColor(getResources().getColor(R.color.num_one));
                    break;
                case 2:
                    setImg(R.drawable.egg_purple);
                    setTextViewTitleColor(getResources().getColor(R.color.num_two));
                    break;
                case 3:
                    setImg(R.drawable.egg_orange);
                    setTextViewTitleColor(getResources().getColor(R.color.num_three));
                    break;
                case 4:
                    setImg(R.drawable.egg_light_purple);
                    setTextViewTitleColor(getResources().getColor(R.color.num_four));
                    break;
                case 5:
                    setImg(R.drawable.egg_yellow);
                    setTextViewTitleColor(getResources().getColor(R.color.num_five));
                    break;
                case 6:
                    setImg(R.drawable.egg_light_blue);
                    setTextViewTitleColor(getResources().getColor(R.color.num_six));
                    break;
                case 7:
                    setImg(R.drawable.egg_pink);
                    setTextViewTitleColor(getResources().getColor(R.color.num_seven));
                    break;
                case 8:
                    setImg(R.drawable.egg_light_green);
                    setTextViewTitleColor(getResources().getColor(R.color.num_eight));
                    break;
                case 9:
                    setImg(R.drawable.egg_blue);
                    setTextViewTitleColor(getResources().getColor(R.color.num_nine));
                    break;
            }
        } else {
            // Unfinished rows look the same for every num: default egg, black number, gray title.
            setImg(R.drawable.egg_default);
            textViewNum.setTextColor(getResources().getColor(R.color.black));
            setTextViewTitleColor(getResources().getColor(R.color.gray));
        }

    }

    public void setTitle(String title) {
        textViewTitle.setText(title);
    }

    public void setContent(String content) {
        textViewContent.setText(content);
    }

    /**
     * The argument is an already resolved colour value from getResources().getColor, passed
     * straight to setTextColor.
     */
    private void setTextViewTitleColor(int resId) {
        textViewTitle.setTextColor(resId);
    }

    public void setLevel(int level) {
        // Levels 1–3 show that many icons. Anything else, such as 0, negative or 4, shows one
        // icon, like level 1.
        if (level == 1) {
            imageViewLevelOne.setVisibility(VISIBLE);
            imageViewLevelTwo.setVisibility(GONE);
            imageViewLevelThree.setVisibility(GONE);
        } else if (level == 2) {
            imageViewLevelOne.setVisibility(VISIBLE);
            imageViewLevelTwo.setVisibility(VISIBLE);
            imageViewLevelThree.setVisibility(GONE);
        } else if (level == 3) {
            imageViewLevelOne.setVisibility(VISIBLE);
            imageViewLevelTwo.setVisibility(VISIBLE);
            imageViewLevelThree.setVisibility(VISIBLE);
        } else {
            imageViewLevelOne.setVisibility(VISIBLE);
            imageViewLevelTwo.setVisibility(GONE);
            imageViewLevelThree.setVisibility(GONE);
        }
    }

    public void setPersonDoneNum(int count) {
        // Zero and negative counts both display "0".
        if (count > 0) {
            textViewPersonCount.setText(count + "");
        } else {
            textViewPersonCount.setText("0");
        }
    }

    private void setImg(int resId) {
        imageViewEgg.setImageResource(resId);
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearlayout_duty_parent:
                // The debounce check runs first, so a fast second tap is dropped even when the
                // task is set.
                if (!isFastDoubleClick() && getTaskBean() != null) {
                    // The analytics event is recorded before the detail screen is started.
                    TCAgent.onEvent(getContext(), "EVENT主界面点击", "Label任务详情");
                    Intent intent = new Intent(getContext(), DutyDetailActivity.class);
                    // Task id, index and shaft week id from the bound TaskBean are passed as
                    // extras under those keys.
                    intent.putExtra("task_id", getTaskBean().getTask_id());
                    intent.putExtra("index", getTaskBean().getIndex());
                    intent.putExtra("shaft_week_id", getTaskBean().getShaft_week_id());
                    getContext().startActivity(intent);
                }
                break;
        }
    }

    /**
     * Starts at 0, so the first tap gives a difference of the full epoch time, far above 500, and
     * is accepted.
     */
    private long lastClickTime;

    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Only a gap strictly between 0 and 500 ms counts as a double tap: last 1000, now 1300
        // gives 300, which is dropped without updating lastClickTime. A gap of zero or less, as
        // after a backward clock change, is accepted.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
