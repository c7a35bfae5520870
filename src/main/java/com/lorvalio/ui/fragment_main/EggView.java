/*
 * Draws a ring of numbered eggs, one per task, and a done/total label. setDutyList first sorts the
 * tasks by numeric index. After a 200 ms delay it rebuilds the container: each task gets an
 * EggItemView with its finished flag, its 1-based position and a rotation of position times
 * 360/count.
 */
package com.lorvalio.ui.fragment_main;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.TaskBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EggView extends RelativeLayout {

    FrameLayout frameLayoutContainer;
    Context context;

    TextView textViewPercent;

    public EggView(Context context) {
        this(context, null);
    }

    public EggView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_egg, this);
        frameLayoutContainer = (FrameLayout) view.findViewById(R.id.framelayout_egg_group);
        textViewPercent = (TextView) view.findViewById(R.id.textview_percent);


    }

    public void setDutyList(final List<TaskBean> list) {

        // For an empty list the label becomes "0/0" at once; the delayed pass then only clears any
        // old eggs.
        if (list.size() <= 0) {
            textViewPercent.setText("0/0");
        }

        //对集合进行排序
        Collections.sort(list, new Comparator<TaskBean>() {
            @Override
            public int compare(TaskBean taskBean1, TaskBean taskBean2) {
                return (Integer.parseInt(taskBean1.getIndex()) > Integer.parseInt(taskBean2.getIndex()) ? 1 : -1);
            }
        });


        // The Handler is bound to the calling thread's looper, so this must be called from a
        // thread with one, such as the UI thread.
        Handler handler = new Handler();

        final Runnable r = new Runnable() {
            public void run() {

                // Clearing first makes each run replace the eggs rather than append to them.
                frameLayoutContainer.removeAllViews();
                int count = list.size();

                if (count > 0) {

                    int doneDuty = 0;
                    // Integer division: 5 tasks give 72° steps, while 7 give 51°, so the last egg
                    // sits at 306° and leaves a 54° gap before the first.
                    int stepDegree = 360 / count;

                    for (int i = 0; i < count; i++) {
                        TaskBean taskBean = list.get(i);
                        EggItemView eggItemView = new EggItemView(context);
                        if (taskBean.getFinish() == 1) {
                            // The finished flag is set before setNum, which reads it to pick the
                            // egg colour.
                            eggItemView.setIsFinished(true);
                            doneDuty++;
                        } else {
                            eggItemView.setIsFinished(false);
                        }

                        eggItemView.setNum(i + 1);
                        eggItemView.setRotateDegree(stepDegree * i);
                        // The label is rewritten on every pass and ends at the final count, for
                        // example "3/7" when three of seven tasks are finished.
                        textViewPercent.setText(doneDuty + "/" + count);
                        frameLayoutContainer.addView(eggItemView);
                    }
                }

            }
        };

        handler.postDelayed(r, 200);
    }

}
