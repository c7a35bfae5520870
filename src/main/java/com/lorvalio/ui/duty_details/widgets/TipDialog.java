/*
 * A dialog fragment without a title that shows scrollable text passed in its arguments under the
 * key content, and closes when the btn_add view is tapped.
 */
package com.lorvalio.ui.duty_details.widgets;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lorvalio.R;

public class TipDialog extends DialogFragment implements View.OnClickListener{

    private String content;
    private TextView contentView;
    private TextView addButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, so it comes
        // before the layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_task_tip, container);
        contentView = (TextView)rootView.findViewById(R.id.tv_content);
        // ScrollingMovementMethod lets long text scroll inside the TextView.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        addButton = (TextView)rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        // The caller must set arguments holding a content string before showing the dialog.
        Bundle bundle = getArguments();
        content = bundle.getString("content");
        contentView.setText(content);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_add:
                dismiss();
                break;
            default:
                break;
        }
    }
}
