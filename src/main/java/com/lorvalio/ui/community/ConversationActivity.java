/*
 * Hosts one chat room conversation: it reads the room name, chat token and room id from the
 * starting intent, shows the name as the title, and hands all three to the MessageListFragment
 * declared in its layout.
 */
package com.lorvalio.ui.community;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.rongcloud.fragment.MessageListFragment;

public class ConversationActivity extends FragmentActivity implements View.OnClickListener{
	static final String TAG = "ConversationActivity";
	MessageListFragment messageListFragment ;
	TextView textViewTitle;
	ImageView imageViewBack;
	String chatroom_name;
	String token;
	String chatroom_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conservation);
		imageViewBack=(ImageView) findViewById(R.id.imageview_back);
		imageViewBack.setOnClickListener(this);
		textViewTitle=(TextView) findViewById(R.id.textview_title);
		chatroom_name=this.getIntent().getStringExtra("chatroom");
		textViewTitle.setText(chatroom_name);
		token=this.getIntent().getStringExtra("token");
		chatroom_id=this.getIntent().getStringExtra("chatroom_id");
		initFragment();
	}
	
	/**
	 * The fragment is looked up in the layout inflated by setContentView, so this must run after
	 * that call and after the intent extras are read; a missing extra reaches the fragment as
	 * null.
	 */
	private void initFragment(){
		messageListFragment = (MessageListFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_messagelist); 
		messageListFragment.setChatroom_id(chatroom_id);
		messageListFragment.setChatroom_name(chatroom_name);
		messageListFragment.setToken(token);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageview_back:
			finish();
			break;
		}
	}
}
