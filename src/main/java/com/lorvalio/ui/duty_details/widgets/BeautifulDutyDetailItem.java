/*
 * Shows one duty as a row inflated from view_duty_item, with a done mark, a number, a title, a
 * content text, three level stars and a line on who completed it. The constructors inflate the
 * layout into this view and look up its children once. The public setters then only change those
 * stored children, in any order.
 */
package com.lorvalio.ui.duty_details.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.R;

public class BeautifulDutyDetailItem extends RelativeLayout {

    ImageView doneImage;
    TextView numText;
    TextView titleText;
    TextView contentText;
    TextView personCompleteText;
    ImageView levelOne;
    ImageView levelTwo;
    ImageView levelThree;

    public BeautifulDutyDetailItem(Context context) {
        // Passing null attributes lets code create the item directly, with the same inflation as
        // when it comes from XML.
        this(context,null);
    }

    public BeautifulDutyDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout's children to this view and returns
        // this view, so the lookups below search the item's own children.
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_duty_item, this);
        doneImage = (ImageView)itemView.findViewById(R.id.imageview_done);
        numText = (TextView)itemView.findViewById(R.id.textview_num);
        titleText = (TextView)itemView.findViewById(R.id.textview_title);
        contentText = (TextView)itemView.findViewById(R.id.textview_content);
        levelOne = (ImageView)itemView.findViewById(R.id.imageview_level_one);
        levelTwo = (ImageView)itemView.findViewById(R.id.imageview_level_two);
        levelThree = (ImageView)itemView.findViewById(R.id.imageview_level_three);
        personCompleteText = (TextView)itemView.findViewById(R.id.textview_person_complete);
    }

    /**
     * GONE rather than INVISIBLE, so an unfinished item frees the space the done mark would take.
     */
    public void setFinished(boolean finished) {
        if (finished) {
            doneImage.setVisibility(View.VISIBLE);
        }
        else {
            doneImage.setVisibility(View.GONE);
        }
    }

    public void setNum(String num) {
        numText.setText(num);
    }

    /**
     * Level n lights the first n stars and dims the rest, e.g. 2 gives active, active, dim. Any
     * value other than 1, 2 or 3 matches no branch and leaves the stars as they were.
     */
    public void setLevel(int level) {
        if (level == 1) {
            levelOne.setBackgroundResource(R.drawable.ic_task_star_active);
            levelTwo.setBackgroundResource(R.drawable.ic_task_star_nor);
            levelThree.setBackgroundResource(R.drawable.ic_task_star_nor);
        }
        else if (level == 2) {
            levelOne.setBackgroundResource(R.drawable.ic_task_star_active);
            levelTwo.setBackgroundResource(R.drawable.ic_task_star_active);
            levelThree.setBackgroundResource(R.drawable.ic_task_star_nor);
        }
        else if (level == 3) {
            levelOne.setBackgroundResource(R.drawable.ic_task_star_active);
            levelTwo.setBackgroundResource(R.drawable.ic_task_star_active);
            levelThree.setBackgroundResource(R.drawable.ic_task_star_active);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setPerson(String persons) {
        // The persons string is formatted into the persons_complete string resource, so that
        // resource supplies the surrounding words.
        String content = String.format(this.getResources().getString(R.string.persons_complete), persons);
        personCompleteText.setText(content);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

}
