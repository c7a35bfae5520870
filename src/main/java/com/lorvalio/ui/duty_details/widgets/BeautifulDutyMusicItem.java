/*
 * Shows a music duty as a row inflated from view_duty_music_item, with a title, a content text,
 * three level stars and a line on who listened. The constructors inflate the layout and store its
 * children once, and the setters then change those children.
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

public class BeautifulDutyMusicItem extends RelativeLayout {

    TextView titleText;
    TextView contentText;
    TextView personCompleteText;
    ImageView levelOne;
    ImageView levelTwo;
    ImageView levelThree;

    public BeautifulDutyMusicItem(Context context) {
        this(context,null);
    }

    public BeautifulDutyMusicItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        // With this as the root, the inflated children join this item, so the lookups below find
        // them here.
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_duty_music_item, this);
        titleText = (TextView)itemView.findViewById(R.id.textview_title);
        contentText = (TextView)itemView.findViewById(R.id.textview_content);
        levelOne = (ImageView)itemView.findViewById(R.id.imageview_level_one);
        levelTwo = (ImageView)itemView.findViewById(R.id.imageview_level_two);
        levelThree = (ImageView)itemView.findViewById(R.id.imageview_level_three);
        personCompleteText = (TextView)itemView.findViewById(R.id.textview_person_complete);
    }

    /**
     * Same star rule as the detail item: level 3 lights all three stars and level 1 only the
     * first. A value outside 1 to 3 leaves the stars untouched.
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
        // Uses persons_listened rather than persons_complete as the format, so the line speaks of
        // listeners; the persons string is formatted into that resource.
        String content = String.format(this.getResources().getString(R.string.persons_listened), persons);
        personCompleteText.setText(content);
    }

}
