/*
 * A dialog presenting a badge, a description and a people count, with three share icons and a show
 * button, all wired in initView. Share taps send the target's share-icon drawable id to
 * OnShareListener, and the show button calls OnShowClickListener. Neither action closes the
 * dialog, so the caller dismisses it when needed. setShowVisibility lets the caller hide the show
 * button.
 */
package com.lorvalio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;

public class ShowToNeighborDialog extends Dialog implements View.OnClickListener {
    private ImageView badgeView;
    private ImageView momentView;
    private ImageView roomView;
    private ImageView wbView;
    private TextView descView;
    private TextView peopleView;
    private TextView showView;

    private Context context;

    private OnShareListener shareListener;
    /**
     * Kept separate from shareListener, so a caller may set either one alone; while one is null,
     * its buttons do nothing.
     */
    private OnShowClickListener showListener;

    public void setShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setShowListener(OnShowClickListener showListener) {
        this.showListener = showListener;
    }

    public ShowToNeighborDialog(Context context) {
        this(context, R.style.dlg_custom);
    }

    public ShowToNeighborDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setContentView(R.layout.dialog_show_neighbor);
        // A tap outside the dialog closes it.
        setCanceledOnTouchOutside(true);

        badgeView = (ImageView) findViewById(R.id.iv_badge);
        momentView = (ImageView) findViewById(R.id.iv_moment);
        roomView = (ImageView) findViewById(R.id.iv_room);
        wbView = (ImageView) findViewById(R.id.iv_wb);
        descView = (TextView) findViewById(R.id.tv_des);
        peopleView = (TextView) findViewById(R.id.tv_people);

        showView = (TextView) findViewById(R.id.tv_show);

        momentView.setOnClickListener(this);
        roomView.setOnClickListener(this);
        wbView.setOnClickListener(this);

        showView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_wb:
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

        case R.id.tv_show:
            // The dialog stays open after onShowClick, so the listener must dismiss it if that is
            // wanted.
            if (showListener != null) {
                showListener.onShowClick();
            }
            break;

        default:
            break;
        }
    }

    private void shareTo(int channel) {
        if (shareListener != null) {
            shareListener.onShare(channel);
        }
    }

    public void setDescText(String descText) {
        descView.setText(descText);
    }

    public void setPeopleText(String peopleText) {
        peopleView.setText(peopleText);
    }

    /**
     * Sets the image source, not the background.
     */
    public void setBadgeImage(int iconId) {
        badgeView.setImageResource(iconId);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE; GONE also removes the button's space from
     * the layout.
     */
    public void setShowVisibility(int visibility) {
        showView.setVisibility(visibility);
    }

    public interface OnShareListener {
        public void onShare(int channel);
    }

    public interface OnShowClickListener {
        public void onShowClick();
    }
}
