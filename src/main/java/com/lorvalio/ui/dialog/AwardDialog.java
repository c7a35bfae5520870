/*
 * A dialog showing a title, a bonus value and a prompt, built in the constructor from a fixed
 * layout with the dlg_custom style by default. The setters only write text, and the close button
 * dismisses the dialog.
 */
package com.lorvalio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvalio.R;

public class AwardDialog extends Dialog implements View.OnClickListener {
    TextView titleView;
    TextView bonusView;
    TextView promptView;

    public AwardDialog(Context context) {
        this(context, R.style.dlg_custom);
    }

    public AwardDialog(Context context, int theme) {
        super(context, theme);

        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.dialog_award);

        titleView = (TextView) findViewById(R.id.textview_title);
        bonusView = (TextView) findViewById(R.id.textview_spea);
        promptView = (TextView) findViewById(R.id.textview_prompt);

        findViewById(R.id.button_close).setOnClickListener(this);
    }

    public void setTitleText(String tilText) {
        titleView.setText(tilText);
    }

    public void setBonusText(String bouText) {
        // A plus sign is always put in front, so pass the bare amount: "5" shows as "+5".
        bonusView.setText("+" + bouText);
    }

    public void setPromptText(String proText) {
        promptView.setText(proText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_close:
            dismiss();
            break;

        default:
            break;
        }

    }
}
