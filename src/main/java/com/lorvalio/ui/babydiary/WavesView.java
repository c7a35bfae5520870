/*
 * Draws a pulsing ring animation. Each frame paints a filled and an outlined grey circle per list
 * entry and fades every entry. It adds an entry once the newest has faded below 60 and drops the
 * oldest at alpha 0. The list is static, so all WavesView instances draw and trim the same
 * entries, and each constructor adds one. Frames continue because draw posts invalidate to itself;
 * turning the flag off makes the next draw clear the shared list.
 */
package com.lorvalio.ui.babydiary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.lorvalio.ui.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class WavesView extends View{
    public static List<RoundBean> roundOval = new ArrayList<RoundBean>();
    
    private boolean isWaveStart = true;

    public WavesView(Context context) {
        super(context);
        init();
    }
    public WavesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public boolean isWaveStart() {
        return isWaveStart;
    }

    public void setWaveStart(boolean isWaveStart) {
        this.isWaveStart = isWaveStart;
    }

    private void init(){
        RoundBean rb = new RoundBean();
        roundOval.add(rb);
    }
    
    @Override
    public void draw(Canvas canvas) {
        
        if(isWaveStart()){
            final int height = getHeight();
            final int width = getWidth();
    
            for(int i = 0; i < roundOval.size(); i ++){
                RoundBean rb = roundOval.get(i);
                canvas.save();
                Paint paint = new Paint();
                paint.setColor(0xFF656565);
                paint.setAlpha(rb.getAlpha());
                paint.setAntiAlias(true);
                canvas.drawCircle(width / 2, height / 2, rb.getRadius(), paint);
                canvas.restore();
                
                canvas.save();
                paint = new Paint();
                paint.setColor(0xFF656565);
                paint.setAlpha(rb.getAlpha());
                // Stroke width is 3 density-independent pixels: on a density of 2.0 the outline is
                // 6 px wide.
                paint.setStrokeWidth(3 * ScreenUtils.getDensity(getContext()));
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                canvas.drawCircle(width / 2, height / 2, rb.getRadius(), paint);
                canvas.restore();
                
                // Alpha falls each frame by the density truncated to int: 2.0 lowers it by 2, 1.5
                // by only 1.
                rb.setAlpha(rb.getAlpha() - (int)ScreenUtils.getDensity(getContext()));
                rb.setRadius(20);
                
                // Checked only for the newest entry; since adding grows the list, the loop goes on
                // to draw the new entry in this same pass.
                if(i == roundOval.size() - 1 && rb.getAlpha() < 60){
                    RoundBean roundBean = new RoundBean();
                    roundOval.add(roundBean);
                }
                if(i == roundOval.size() - 1 && roundOval.get(0).getAlpha() == 0){
                    roundOval.remove(roundOval.get(0));
                }
            }
            super.draw(canvas);
            
            // A Handler made here binds to the drawing thread's looper, so invalidate runs on the
            // UI thread about every 10 ms while the flag stays on.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            },10);
        }else{
            roundOval.clear();
        }
    }
}
