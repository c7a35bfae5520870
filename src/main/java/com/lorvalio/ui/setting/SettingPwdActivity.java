/*
 * Shows a password field and a submit button under the input_mobile title. Only the back button
 * has a handler, and it closes the screen.
 */
package com.lorvalio.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.widget.ClearEditText;

public class SettingPwdActivity extends BaseActivity implements OnClickListener {
	RelativeLayout parentLayout;
	ClearEditText passwordInput;
	Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TAG = InputMobileActivity.class.getName();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_pwd);

		setTitleInfo(R.string.input_mobile);

		parentLayout = (RelativeLayout) findViewById(R.id.relativelayout_parent);
		passwordInput = (ClearEditText) findViewById(R.id.edittext_input);
		submitButton = (Button) findViewById(R.id.btn_submit);

		submitButton.setOnClickListener(this);
		findViewById(R.id.left_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button's id is handled; a click from any other view does nothing.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

}
