/*
 * Shows the "content" extra in an editor with the cursor at its end. Save returns the trimmed text
 * under the same key with RESULT_OK. Back finishes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.lorvalio.ui.babydiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;

/**
 * Edits the text of an album page: starts with the "content" extra and gives the edited text back
 * as the "content" extra of an OK result.
 */
public class EditContentActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate, since a window feature cannot be requested after
		// content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_content);
		setTitleInfo(R.string.title_edit_content);
		findViewById(R.id.left_btn).setOnClickListener(this);
		TextView right_btn = (TextView) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText(R.string.diary_save);
		right_btn.setOnClickListener(this);

		et_content = (EditText) findViewById(R.id.et_content);
		String content = getIntent().getStringExtra("content");
		if (content != null) {
			et_content.setText(content);
			// Puts the cursor after the last character, so typing continues the text.
			et_content.setSelection(content.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			Intent data = new Intent();
			// Surrounding spaces are removed: "  hi " comes back as "hi". An empty text is
			// returned as well.
			data.putExtra("content", et_content.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
