/*
 * A reward dialog with three share icons and a show button, all routed through one
 * OnRewardListener. The share icons report their share-icon drawable id through onShare, and the
 * show button calls onReward. The notice text is prefixed with a plus sign.
 */
package com.lorvalio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;

public class FirstRewardDialog extends Dialog implements View.OnClickListener {
    private ImageView momentView;
    private ImageView roomView;
    private ImageView wbView;

    private TextView showView;
    private TextView noticeView;

    private OnRewardListener rewardListener;

    public void setRewardListener(OnRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public FirstRewardDialog(Context context) {
        this(context, R.style.dlg_custom);
    }

    public FirstRewardDialog(Context context, int theme) {
        super(context, theme);

        initView(context);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_first_reward);
        setCanceledOnTouchOutside(true);

        momentView = (ImageView) findViewById(R.id.iv_moment);
        roomView = (ImageView) findViewById(R.id.iv_room);
        wbView = (ImageView) findViewById(R.id.iv_wb);

        showView = (TextView) findViewById(R.id.tv_show);
        noticeView = (TextView) findViewById(R.id.tv_notice);

        momentView.setOnClickListener(this);
        roomView.setOnClickListener(this);
        wbView.setOnClickListener(this);

        // noticeView gets no click listener; it only displays text.
        showView.setOnClickListener(this);
    }

    public interface OnRewardListener {
        public void onShare(int channel);

        public void onReward();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_wb:
            shareTo(R.drawable.icon_share_wb);
            break;

        case R.id.iv_moment:
            shareTo(R.drawable.icon_share_moments);
            break;

        case R.id.iv_room:
            shareTo(R.drawable.icon_share_qq_room);
            break;

        case R.id.tv_show:
            if (rewardListener != null) {
                rewardListener.onReward();
                // Dismissal happens only after onReward returns, and only when a listener is set;
                // without one, the show button leaves the dialog open.
                dismiss();
            }
            
            break;
            
        case R.id.iv_cancel:
            dismiss();
            break;

        default:
            break;
        }
    }

    private void shareTo(int channel) {
        // Share taps never dismiss, so the dialog stays up for another choice.
        if (rewardListener != null) {
            rewardListener.onShare(channel);
        }
    }

    public void setNoticeText(String neighborName) {
        // The plus prefix is added here, so callers pass the bare value: "3" shows as "+3".
        noticeView.setText("+" + neighborName);
    }
}
