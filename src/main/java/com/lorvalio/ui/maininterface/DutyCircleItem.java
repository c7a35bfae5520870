/*
 * A lettered progress circle made of three stacked images and a number label, which setStatus
 * switches between unread, reading and read looks. A sticky read flag overrides the requested
 * status, so once the flag is set the circle shows READ until the flag is cleared.
 */
package com.lorvalio.ui.maininterface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.R;

public class DutyCircleItem extends RelativeLayout {

    /**
     * 未读
     */
    public final static int UNREAD = 1;

    /**
     * 正在阅读
     */
    public final static int READING = 2;

    /**
     * 已读
     */
    public final static int READ = 3;


    ImageView imageViewUnRead;
    ImageView imageViewReading;
    ImageView imageViewRead;

    Context context;
    TextView textViewNum;

    public DutyCircleItem(Context context) {

        this(context, null);
    }


    public DutyCircleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);

    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_duty_circle, this);
        imageViewUnRead = (ImageView) view.findViewById(R.id.imageview_unread);
        imageViewReading = (ImageView) view.findViewById(R.id.imageview_reading);
        imageViewRead = (ImageView) view.findViewById(R.id.imageview_read);
        textViewNum = (TextView) view.findViewById(R.id.textview_num);

    }

    public void setTextNum(String text) {
        textViewNum.setText(text);
    }

    /**
     * Unlike the String overload, this one treats the value as a string resource id and looks up
     * its text.
     */
    public void setTextNum(int id){
        textViewNum.setText(getResources().getString(id));
    }


    /**
     * The requested status is first replaced with READ whenever the read flag is set, so a caller
     * who wants READING on a visited circle must clear the flag first. READING keeps the unread
     * image visible together with the reading image and turns the label white. UNREAD shows only
     * the unread image, with gray text, and READ shows only the read image, with black text.
     */
    public void setStatus(int status) {
        status = isAlreadyRead() ? READ : status;

        switch (status) {
            /**为false时，就是显示其设置的颜色否Status值相符*/
            case READING:
                imageViewUnRead.setVisibility(View.VISIBLE);
                imageViewReading.setVisibility(View.VISIBLE);
                imageViewRead.setVisibility(View.GONE);

                textViewNum.setTextColor(getResources().getColor(R.color.white));

                break;

            /**为false时，就是显示其设置的颜色否Status值相符*/
            case UNREAD:
                imageViewUnRead.setVisibility(View.VISIBLE);
                imageViewReading.setVisibility(View.GONE);
                imageViewRead.setVisibility(View.GONE);

                textViewNum.setTextColor(getResources().getColor(R.color.gray));

                break;

            case READ:
                imageViewUnRead.setVisibility(View.GONE);
                imageViewReading.setVisibility(View.GONE);
                imageViewRead.setVisibility(View.VISIBLE);

                textViewNum.setTextColor(getResources().getColor(R.color.black));
                break;

            // Any other value leaves the images and the text colour as they were.
            default:


                break;
        }
    }


    /**
     * 判断是否已经读完
     * 切换颜色，读过的不再展示前面的选择的颜色有无
     */
    boolean isAlreadyRead = false;

    public boolean isAlreadyRead() {
        return isAlreadyRead;
    }

    /**
     * Only changes the flag; the look updates on the next setStatus call.
     */
    public void setIsAlreadyRead(boolean isAlreadyRead) {
        this.isAlreadyRead = isAlreadyRead;
    }
}
