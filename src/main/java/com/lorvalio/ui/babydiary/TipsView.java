/*
 * A tip bubble that inflates its layout into itself and holds a label, a marker image and a wave
 * animation for each side. setTips writes the same text to both labels and isNearRight chooses
 * which side is visible, so the text stays right across a side switch.
 */
package com.lorvalio.ui.babydiary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.R;

public class TipsView extends FrameLayout{
    
    //tips
    TextView textViewTagLeft;
    TextView textViewTagRight;
    //imageview
    ImageView imageViewPointLeft;
    ImageView imageViewPointRight;
    //layout
    RelativeLayout relativeLayoutLeft;
    RelativeLayout relativeLayoutRight;
    
    WavesView wavesViewLeft, wavesViewRight;
    
    //context
    Context context;

    public TipsView(Context context) {
        this(context, null);
    }
    
    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context){
        // Passing this as the root attaches the inflated layout as children of this FrameLayout,
        // so findViewById on the returned view searches this view's own tree.
        View view = LayoutInflater.from(context).inflate(R.layout.view_tips_view, this);
        
        textViewTagLeft = (TextView) view.findViewById(R.id.textview_tag);
        textViewTagRight = (TextView) view.findViewById(R.id.textview_tag_right);
        
        imageViewPointLeft = (ImageView) view.findViewById(R.id.imageview_point_left);
        imageViewPointRight = (ImageView) view.findViewById(R.id.imageview_point_right);
        
        relativeLayoutLeft = (RelativeLayout) view.findViewById(R.id.relativelayout_tip_left);
        relativeLayoutRight = (RelativeLayout) view.findViewById(R.id.relativelayout_tip_right);
        
        wavesViewLeft = (WavesView) view.findViewById(R.id.wavesview_left);
        // Both waves are switched on at creation, so whichever side isNearRight shows starts
        // animating without another call.
        wavesViewLeft.setWaveStart(true);
        
        wavesViewRight = (WavesView) view.findViewById(R.id.wavesview_right);
        wavesViewRight.setWaveStart(true);
        
    }
    
    public void setTips(String tag){
        textViewTagLeft.setText(tag);
        textViewTagRight.setText(tag);
    }
    
    /**
     * Reads only the left label; this works because setTips always writes both labels with the
     * same text.
     */
    public String getTips(){
        return textViewTagLeft.getText().toString();
    }
    
    /**
     * set layout left or Right
     * @flag true is right
     */
    public void isNearRight(boolean flag){
        // GONE rather than INVISIBLE, so the hidden side takes no layout space.
        if(flag){
            relativeLayoutRight.setVisibility(View.VISIBLE);
            relativeLayoutLeft.setVisibility(View.GONE);
        }else{
            relativeLayoutRight.setVisibility(View.GONE);
            relativeLayoutLeft.setVisibility(View.VISIBLE);
        }
    }
}
