/*
 * A single numbered egg marker for the ring built by EggView. Its image and text colour depend on
 * the finished flag and the number, and the whole view can be rotated. Because setNum reads the
 * flag when it is called, setIsFinished must be called first.
 */
package com.lorvalio.ui.fragment_main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.R;

public class EggItemView extends RelativeLayout implements View.OnClickListener {

    Context context;

    /**
     * Consulted only by setNum; setting it later does not refresh the image.
     */
    boolean isFinished = false;

    ImageView imageView;
    TextView textView;

    public EggItemView(Context context) {
        this(context, null);
    }

    public EggItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_egg_item, this);
        imageView = (ImageView) view.findViewById(R.id.imageview_egg);
        // The egg image is the clickable child, so taps on it reach this view's onClick.
        imageView.setOnClickListener(this);
        textView = (TextView) view.findViewById(R.id.textview_num);
    }

    public void setNum(int num) {
        textView.setText(num + "");
        if (isFinished()) {
            // Only numbers 1–9 have colours. Any other number leaves the image from the layout or
            // a previous call, though the text still turns white.
            switch (num) {
                case 1:
                    setImg(R.drawable.egg_green);
                    break;
                case 2:
                    setImg(R.drawable.egg_purple);
                    break;
                case 3:
                    setImg(R.drawable.egg_orange);
                    break;
                case 4:
                    setImg(R.drawable.egg_light_purple);
                    break;
                case 5:
                    setImg(R.drawable.egg_yellow);
                    break;
                case 6:
                    setImg(R.drawable.egg_light_blue);
                    break;
                case 7:
                    setImg(R.drawable.egg_pink);
                    break;
                case 8:
                    setImg(R.drawable.egg_light_green);
                    break;
                case 9:
                    setImg(R.drawable.egg_blue);
                    break;
            }
            textView.setTextColor(getResources().getColor(R.color.white));
        } else {
            // Unfinished eggs use the default image and black text whatever the number.
            setImg(R.drawable.egg_default);
            textView.setTextColor(getResources().getColor(R.color.black));
        }

    }


    private void setImg(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * setRotation turns the whole view, image and number together, about its pivot, which is the
     * centre by default; EggView uses it to fan the eggs around a circle.
     */
    public void setRotateDegree(float v) {
        setRotation(v);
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
            case R.id.imageview_egg:
                break;
        }
    }
}
