/*
 * A dialog displaying a badge image, a description and a people line, all set through setters
 * after construction. It has no buttons and closes when the user taps outside it.
 */
package com.lorvalio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;

public class BadgeInactiveDialog extends Dialog {
    private ImageView badgeView;
    private TextView descView;
    private TextView peopleView;

    public BadgeInactiveDialog(Context context) {
        this(context, R.style.dlg_custom);
    }

    public BadgeInactiveDialog(Context context, int theme) {
        super(context, theme);
        // Inflation happens here, so the setters work whichever constructor is used.
        initView(context);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_badege_inactive);
        setCanceledOnTouchOutside(true);

        badgeView = (ImageView) findViewById(R.id.iv_badge);
        descView = (TextView) findViewById(R.id.tv_des);
        peopleView = (TextView) findViewById(R.id.tv_people);

    }

    public void setDescText(String text) {
        descView.setText(text);
    }

    public void setPeopleText(String text) {
        peopleView.setText(text);
    }

    public void setBadgeImage(int iconId) {
        badgeView.setImageResource(iconId);
    }
}
