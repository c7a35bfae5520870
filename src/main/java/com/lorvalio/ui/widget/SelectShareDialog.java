/*
 * A bottom-sheet dialog offering six share targets and a cancel button. Each target image reports
 * its SHARE_TYPE_ constant to the listener given at construction, and cancel dismisses the dialog.
 * onCreate inflates the layout, wires every click to this dialog, and stretches the window across
 * the bottom of the screen.
 */
package com.lorvalio.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.lorvalio.R;

/**
 * @功能 底部分享框
 */
public class SelectShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Distinct codes passed to onItemClickListener; callers compare the argument against these.
     */
    public static final int SHARE_TYPE_MOMENTS = 10001;
    public static final int SHARE_TYPE_WX = 10002;
    public static final int SHARE_TYPE_QQ = 10003;
    public static final int SHARE_TYPE_QQ_ROOM = 10004;
    public static final int SHARE_TYPE_WB = 10005;
    public static final int SHARE_TYPE_LINK = 10006;

    private Context context;
    private Button btn_cancel;
    private ImageView iv_moments;
    private ImageView iv_wx;
    private ImageView iv_qq;
    private ImageView iv_qq_room;
    private ImageView iv_wb;
    private ImageView iv_link;

    private OnItemClickListener listener;


    public interface OnItemClickListener {
        void onItemClickListener(int shareType);
    }

    /**
     * Sets no listener, yet onClick calls the listener on every target tap, so the three-argument
     * constructor is the one to use when targets must respond.
     */
    public SelectShareDialog(Context context, int theme) {
        super(context, theme);
    }

    public SelectShareDialog(Context context, int theme,
                             OnItemClickListener listener) {
        super(context, theme);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which follows, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_select_share, null);
        this.setContentView(view);

        iv_moments = (ImageView) findViewById(R.id.iv_moments);
        iv_moments.setOnClickListener(this);
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        iv_wx.setOnClickListener(this);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_qq.setOnClickListener(this);
        iv_qq_room = (ImageView) findViewById(R.id.iv_qq_room);
        iv_qq_room.setOnClickListener(this);
        iv_wb = (ImageView) findViewById(R.id.iv_wb);
        iv_wb.setOnClickListener(this);
        iv_link = (ImageView) findViewById(R.id.iv_link);
        iv_link.setOnClickListener(this);

        // Looked up in the inflated view instead of through the dialog; both search the same
        // content view.
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        Window dialogWindow = getWindow();
        // Bottom gravity with full width, wrap height and zero offsets pins the sheet edge to edge
        // at the bottom.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Clicks on ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.iv_wx:
                listener.onItemClickListener(SHARE_TYPE_WX);
                break;
            case R.id.iv_qq:
                listener.onItemClickListener(SHARE_TYPE_QQ);
                break;
            case R.id.iv_wb:
                listener.onItemClickListener(SHARE_TYPE_WB);
                break;
            case R.id.iv_moments:
                listener.onItemClickListener(SHARE_TYPE_MOMENTS);
                break;
            case R.id.iv_qq_room:
                listener.onItemClickListener(SHARE_TYPE_QQ_ROOM);
                break;
            case R.id.iv_link:
                listener.onItemClickListener(SHARE_TYPE_LINK);
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }
}
