/*
 * Shows the about screen, where only the version text is filled in at run time, and closes when
 * the back button is tapped.
 */
package com.lorvalio.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.SystemConfig;
import com.lorvalio.ui.base.BaseActivity;

/**
 * About the app: its icon, name, version and what it does.
 */
public class AboutLorvalioActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_core_about);
		setTitleInfo(R.string.core_about_title);
		findViewById(R.id.left_btn).setOnClickListener(this);
		TextView version = (TextView) findViewById(R.id.core_about_version);
		// SystemConfig.VERSION_NAME is formatted into the string resource, which therefore needs
		// one placeholder.
		version.setText(getString(R.string.core_about_version, SystemConfig.VERSION_NAME));
	}

	@Override
	public void onClick(View v) {
		// Only left_btn is registered with this listener, so any other id is ignored.
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
