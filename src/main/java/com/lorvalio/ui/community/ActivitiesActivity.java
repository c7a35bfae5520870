/*
 * Opens a screen that only inflates the activities layout, with no behaviour of its own.
 */
package com.lorvalio.ui.community;

import android.os.Bundle;

import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;

public class ActivitiesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities);
	}

}
