package com.lorvalio.rongcloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.rongcloud.view.ChatListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of one chat room and the box to send a new one. There is no IM server here: the
 * room's messages are kept in memory for the app's run (the IM service's part), so a sent message
 * is listed back at once and stays there when the room is entered again.
 */
public class MessageListFragment extends Fragment implements View.OnClickListener {

	/** Messages per chat room id, as "name: text". */
	private static final Map<String, List<String>> ROOM_MESSAGES = new HashMap<String, List<String>>();

	private String chatroom_id;
	private String chatroom_name;
	private String token;

	private ChatListView listView;
	private EditText inputView;
	private Button sendButton;
	private ArrayAdapter<String> adapter;
	private final List<String> messages = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_list, container, false);
		listView = (ChatListView) view.findViewById(R.id.listview_messages);
		inputView = (EditText) view.findViewById(R.id.edittext_message);
		sendButton = (Button) view.findViewById(R.id.button_send);
		sendButton.setOnClickListener(this);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, messages);
		listView.setAdapter(adapter);
		return view;
	}

	public void setChatroom_id(String chatroom_id) {
		this.chatroom_id = chatroom_id;
		loadMessages();
	}

	public void setChatroom_name(String chatroom_name) {
		this.chatroom_name = chatroom_name;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getChatroom_id() {
		return chatroom_id;
	}

	public String getChatroom_name() {
		return chatroom_name;
	}

	public String getToken() {
		return token;
	}

	/** The room's messages, oldest first. */
	public static synchronized List<String> getRoomMessages(String chatroomId) {
		List<String> list = ROOM_MESSAGES.get(chatroomId == null ? "" : chatroomId);
		if (list == null) {
			list = new ArrayList<String>();
			ROOM_MESSAGES.put(chatroomId == null ? "" : chatroomId, list);
		}
		return list;
	}

	private void loadMessages() {
		messages.clear();
		messages.addAll(getRoomMessages(chatroom_id));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_send) {
			String text = inputView.getText().toString().trim();
			// An empty message is not sent.
			if (TextUtils.isEmpty(text)) {
				return;
			}
			String name = "";
			try {
				name = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getName();
			} catch (Exception e) {
				name = "";
			}
			String message = (TextUtils.isEmpty(name) ? "me" : name) + ": " + text;
			getRoomMessages(chatroom_id).add(message);
			messages.add(message);
			adapter.notifyDataSetChanged();
			listView.setSelection(messages.size() - 1);
			inputView.setText("");
		}
	}
}
