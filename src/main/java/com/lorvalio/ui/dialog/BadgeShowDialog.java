/*
 * A dialog with three share choices and a cancel option. Share taps report the target's share-icon
 * drawable id to an OnShareListener without closing the dialog, and cancel dismisses it. Only the
 * single-argument constructor runs initView, so a dialog built with an explicit theme has no
 * content or click handling.
 */
package com.lorvalio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvalio.R;

public class BadgeShowDialog extends Dialog implements View.OnClickListener {
    private TextView momentView;
    private TextView roomView;
    private TextView wbView;
    private TextView cancelView;

    private Context context;

    private OnShareListener shareListener;

    public void setShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public BadgeShowDialog(Context context, int theme) {
        super(context, theme);
    }

    public BadgeShowDialog(Context context) {
        this(context, R.style.dlg_custom);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setContentView(R.layout.dialog_badge_show);

        // A tap outside closes the dialog, just as cancel does.
        setCanceledOnTouchOutside(true);

        momentView = (TextView) findViewById(R.id.tv_moment);
        roomView = (TextView) findViewById(R.id.tv_room);
        wbView = (TextView) findViewById(R.id.tv_wb);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        momentView.setOnClickListener(this);
        roomView.setOnClickListener(this);
        wbView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_moment:
            shareTo(R.drawable.icon_share_moments);
            break;

        case R.id.tv_room:
            shareTo(R.drawable.icon_share_qq_room);
            break;

        case R.id.tv_wb:
            shareTo(R.drawable.icon_share_wb);
            break;

        case R.id.tv_cancel:
            dismiss();
            break;

        default:
            break;
        }
    }

    private void shareTo(int channel) {
        // Share taps leave the dialog open, and nothing happens when no listener is set.
        if (shareListener != null) {
            shareListener.onShare(channel);
        }
    }

    public interface OnShareListener {
        public void onShare(int channel);
    }
}
