/*
 * A chooser dialog offering share, discuss and meet options plus a cancel icon. Picking an option
 * passes one of the TYPE_ constants to the OnSelectListener and then closes the dialog. The three
 * option views are given a shared scale animation while the dialog is built, and setDescText
 * places an award value inside a fixed sentence.
 */
package com.lorvalio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;

public class FirstShowDialog extends Dialog implements View.OnClickListener {
    private TextView shareView;
    private TextView discussView;
    private TextView meetView;
    private TextView descView;
    
    private ImageView cancelView;
    
    /**
     * These are the values passed to onSelect, whose parameter is named channel but receives these
     * types.
     */
    public static final int TYPE_SHARE = 1;
    public static final int TYPE_DISCUSS = 2;
    public static final int TYPE_MEET = 3;
    
    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public OnSelectListener selectListener;

    public FirstShowDialog(Context context) {
        this(context, R.style.dlg_custom);
    }

    public FirstShowDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_first_show);
        
        cancelView = (ImageView) findViewById(R.id.iv_cancel);
        cancelView.setOnClickListener(this);
        
        shareView = (TextView) findViewById(R.id.tv_share);
        shareView.setOnClickListener(this);
        
        discussView = (TextView) findViewById(R.id.tv_discuss);
        discussView.setOnClickListener(this);

        meetView = (TextView) findViewById(R.id.tv_meet);
        meetView.setOnClickListener(this);
        
        descView = (TextView) findViewById(R.id.tv_des);
        
        // One Animation instance is started on all three options, so they share its timing.
        Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.none_2_big);
        shareView.startAnimation(scaleAnimation);
        discussView.startAnimation(scaleAnimation);
        meetView.startAnimation(scaleAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_share:
            // selectListener is called directly, so it must be set before the user can tap an
            // option; the dialog dismisses after the callback returns.
            selectListener.onSelect(TYPE_SHARE);
            dismiss();
            break;

        case R.id.tv_discuss:
            selectListener.onSelect(TYPE_DISCUSS);
            dismiss();
            break;
            
        case R.id.tv_meet:
            selectListener.onSelect(TYPE_MEET);
            dismiss();
            break;
            
        case R.id.iv_cancel:
            dismiss();
            break;

        default:
            break;
        }
    }

    public interface OnSelectListener {
        public void onSelect(int channel);
    }

    public void setDescText(String awardText) {
        // awardText is inserted in the middle of a fixed Chinese sentence, so pass only the
        // amount.
        descView.setText("发布即奖"+awardText+"“棒棒糖”，换育儿好礼");
    }
}
