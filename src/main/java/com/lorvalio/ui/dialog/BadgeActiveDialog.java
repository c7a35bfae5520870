/*
 * A dialog that shows a badge image and a description with three share buttons, reporting the
 * chosen target to an OnShareListener. The target is identified by the drawable resource id of its
 * share icon rather than by a separate code. Only the constructor taking a BadgeEntry calls
 * initView, so the layout, the view fields and click handling exist only for dialogs built that
 * way.
 */
package com.lorvalio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.badget.BadgeEntry;

public class BadgeActiveDialog extends Dialog implements View.OnClickListener {
    private ImageView badgeView;
    private ImageView momentView;
    private ImageView roomView;
    private ImageView wbView;
    private TextView descView;

    private Context context;

    private OnShareListener shareListener;

    public void setShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    private BadgeEntry badge;

    public BadgeActiveDialog(Context context) {
        this(context, R.style.dlg_custom);
    }

    public BadgeActiveDialog(Context context, int theme) {
        super(context, theme);
    }

    public BadgeActiveDialog(Context context, BadgeEntry badge) {
        this(context, R.style.dlg_custom);
        // initView runs after the chained constructor has applied the dialog style.
        this.badge = badge;
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setContentView(R.layout.dialog_badge_active);
        // A tap outside the dialog closes it.
        setCanceledOnTouchOutside(true);

        badgeView = (ImageView) findViewById(R.id.iv_badge);
        momentView = (ImageView) findViewById(R.id.iv_moment);
        roomView = (ImageView) findViewById(R.id.iv_room);
        wbView = (ImageView) findViewById(R.id.iv_wb);
        descView = (TextView) findViewById(R.id.tv_des);

        momentView.setOnClickListener(this);
        roomView.setOnClickListener(this);
        wbView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_wb:
            // The channel value is the share icon's drawable id, so a receiver must compare it
            // against those same R.drawable constants.
            shareTo(R.drawable.icon_share_wb);
            break;

        case R.id.button_close:
            dismiss();
            break;

        case R.id.iv_moment:
            shareTo(R.drawable.icon_share_moments);
            break;

        case R.id.iv_room:
            shareTo(R.drawable.icon_share_qq_room);
            break;

        default:
            break;
        }
    }

    private void shareTo(int channel) {
        if (shareListener != null) {
            // With no listener set, share taps do nothing; the dialog stays open either way.
            shareListener.onShare(channel);
        }
    }

    public void setDescText(String descText) {
        descView.setText(descText);
    }

    public void setBadgeImage(int iconId) {
        badgeView.setImageResource(iconId);
    }

    public interface OnShareListener {
        public void onShare(int channel);
    }
}
