/*
 * Shows one chat room's messages and sends new ones. onActivityCreated connects with the stored
 * token, a successful connect joins the room and a successful join loads the latest messages, so
 * each step runs only after the previous one succeeds; a failure at any step leaves the list
 * empty. A sent message is appended once the service confirms it. Each message carries its
 * sender's display name in its extra field, which text reads back.
 */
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
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * The messages of one chat room and the box to send a new one: the fragment connects to the IM
 * service with the room's token, joins the room, lists its messages and sends through it.
 */
public class MessageListFragment extends Fragment implements View.OnClickListener {

	/** Messages listed when the room is entered. */
	private static final int COUNT = 50;

	private String chatroom_id;
	private String chatroom_name;
	private String token;

	private ChatListView listView;
	private EditText inputView;
	private Button sendButton;
	private ArrayAdapter<String> adapter;
	/**
	 * Backing list of the adapter; it is changed in place and followed by notifyDataSetChanged, so
	 * replacing the list object would disconnect it from the view.
	 */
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host sets the room and its token in its onCreate, before this.
		RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
			}

			@Override
			public void onSuccess(String userId) {
				RongIMClient.getInstance().joinChatRoom(chatroom_id, COUNT, new RongIMClient.OperationCallback() {
					@Override
					public void onSuccess() {
						loadMessages();
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
	}

	public void setChatroom_id(String chatroom_id) {
		this.chatroom_id = chatroom_id;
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

	private void loadMessages() {
		RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.CHATROOM, chatroom_id, -1, COUNT, new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> list) {
				// Newest first: listed oldest first.
				messages.clear();
				// Inserting each message at the front reverses the order: a list [C, B, A] becomes
				// [A, B, C], so the oldest is at the top and the newest at the bottom.
				for (Message m : list) {
					messages.add(0, text(m));
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
	}

	/** A message as "name: text". */
	private static String text(Message m) {
		// Non-text contents become an empty row rather than being skipped, so the row count still
		// equals the number of messages fetched.
		if (!(m.getContent() instanceof TextMessage)) {
			return "";
		}
		TextMessage t = (TextMessage) m.getContent();
		// The sender's name travels in the extra field, which onClick sets before sending: extra
		// "x" and content "hi" give "x: hi".
		return t.getExtra() + ": " + t.getContent();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_send) {
			String text = inputView.getText().toString().trim();
			// An empty message is not sent.
			if (TextUtils.isEmpty(text)) {
				return;
			}
			// Any failure in reaching the account name, such as no account being loaded, falls
			// back to the fixed label set below.
			String name = "";
			try {
				name = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getName();
			} catch (Exception e) {
				name = "";
			}
			TextMessage message = TextMessage.obtain(text);
			message.setExtra(TextUtils.isEmpty(name) ? "我" : name);
			// The message is added to the list only in the success callback, so a failed send
			// leaves the input text in place for another try.
			RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, chatroom_id, message, null, null, null, new RongIMClient.ResultCallback<Message>() {
				@Override
				public void onSuccess(Message sent) {
					messages.add(text(sent));
					adapter.notifyDataSetChanged();
					// Scrolls to the new last row so the sent message is visible.
					listView.setSelection(messages.size() - 1);
					inputView.setText("");
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
			});
		}
	}
}
