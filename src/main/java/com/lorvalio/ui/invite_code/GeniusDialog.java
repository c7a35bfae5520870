/*
 * A dialog showing one talent's picture, name and description, with a get button that opens
 * AddressConfirmActivity so the user can give a delivery address. The button works only while the
 * dialog is enabled; the list constructor enables it when the talent is obtained and not yet
 * received. The extras carry talent_detection_id but no gift_id, so the confirm screen takes its
 * talent-submission path.
 */
package com.lorvalio.ui.invite_code;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.GeniusBean;

import java.util.List;

public class GeniusDialog extends Dialog implements View.OnClickListener {
	ImageView iconView;
	TextView nameText;
	TextView descText;
	Button getButton;
	Button cancelButton;
	GeniusBean genius;
	/**
	 * Mirrors the get button's state; setEnabled also changes the button's text colour, yellow
	 * when usable and gray when not.
	 */
	boolean enabled = true;
	Context context;
	
	public boolean isEnabled() {
		return enabled;
	}
	/**
	 * Uses getButton, so initViews must already have run; every constructor path reaches initViews
	 * before setEnabled can be called.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if(this.enabled) {
			getButton.setEnabled(true);
			getButton.setTextColor(this.getContext().getResources().getColor(R.color.v2_main_yellow));
		} else {
			getButton.setEnabled(false);
			getButton.setTextColor(this.getContext().getResources().getColor(R.color.gray));
		}
	}
	public GeniusDialog(Context context) {
		this(context, R.style.dlg_custom);
	}
	
	public GeniusDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.setContentView(R.layout.dialog_genius);
		initViews(context);
	}
	/**
	 * Shows the talent at position of the list; its address can be asked for only once it is
	 * obtained and no address was given yet.
	 */
	public GeniusDialog(Context context, List<GeniusBean> geniusList, int position) {
		this(context);
		// position must be a valid index into geniusList, or get throws before anything is shown.
		GeniusBean genius = geniusList.get(position);
		setGenius(genius);
		LorvalioApplication.getApplication().getImageLoder().displayImage(
				LorvalioApplication.getApplication().getQnImageUrl(genius.getPicture()), iconView);
		setEnabled(genius.isObtained() && !genius.isReceived());
	}
	private void initViews(Context context) {
		findViewById(R.id.relativelayout_parent).setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.textview_genius_name);
		iconView = (ImageView) findViewById(R.id.imageview_genius_icon);
		descText = (TextView) findViewById(R.id.textview_genius_desc);
		getButton = (Button) findViewById(R.id.button_get);
		getButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);
	}
	public void setGenius(GeniusBean genius) {
		nameText.setText(genius.getName());
		descText.setText(genius.getInfo());
		this.genius = genius;
	}
	public GeniusBean getGenius() {
		return genius;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// A tap on the root layout falls through to the cancel case and closes the dialog.
		case R.id.relativelayout_parent:
		case R.id.button_cancel:
			this.dismiss();
			break;
		case R.id.button_get:
			// No gift_id extra is set, so confirming on that screen submits a talent address; the
			// talent's name goes in as contacter and appears as that screen's name text.
			Intent intent = new Intent(context, AddressConfirmActivity.class);
			intent.putExtra("pic", getGenius().getPicture());
			intent.putExtra("contacter", getGenius().getName());
			intent.putExtra("talent_detection_id", getGenius().getTalent_detection_id());
			context.startActivity(intent);
			this.dismiss();
			break;
		}
		
	}

}
