/*
 * Stand-in for the unserved RongCloud IM SDK: no IM server. getConversationList answers, at once and
 * on the calling thread, with the conversations a test has added through addConversation (empty
 * unless a test added some). Chat rooms: connect takes the token as its user's id (no server to
 * resolve it), a connected user joins rooms, and each room's messages are kept in memory for the run;
 * every call answers at once on the calling thread.
 */
package io.rong.imlib;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final List<Conversation> CONVERSATIONS = new ArrayList<>();
    private static final Map<String, List<Message>> ROOMS = new HashMap<>();
    private static final Set<String> JOINED = new HashSet<>();
    private static String userId;

    private RongIMClient() {
    }

    public static void init(Context context) {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** For tests only: makes the next conversation lists include this conversation. */
    public static synchronized void addConversation(Conversation conversation) {
        CONVERSATIONS.add(conversation);
    }

    /** For tests only: empties the conversation list again. */
    public static synchronized void clearConversations() {
        CONVERSATIONS.clear();
    }

    /** Answers onSuccess with the added conversations of the given types (all types when none given). */
    public void getConversationList(ResultCallback<List<Conversation>> callback,
                                    Conversation.ConversationType... types) {
        List<Conversation> result = new ArrayList<>();
        synchronized (RongIMClient.class) {
            List<Conversation.ConversationType> wanted =
                    types == null ? new ArrayList<Conversation.ConversationType>() : Arrays.asList(types);
            for (Conversation conversation : CONVERSATIONS) {
                if (wanted.isEmpty() || wanted.contains(conversation.getConversationType())) {
                    result.add(conversation);
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /** Connects the token's user (an empty token is refused); rooms joined before are left. */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        synchronized (RongIMClient.class) {
            // The token itself becomes the user id; RongCloud instead sends it to its server,
            // which answers with the id the token was issued for.
            userId = token == null || token.isEmpty() ? null : token;
            JOINED.clear();
        }
        if (userId == null) {
            callback.onTokenIncorrect();
        } else {
            callback.onSuccess(userId);
        }
        return INSTANCE;
    }

    /** Joins the room for the connected user (the room's messages are then had by getHistoryMessages). */
    public void joinChatRoom(String chatroomId, int defMessageCount, OperationCallback callback) {
        // defMessageCount is ignored; RongCloud also pulls that many recent room messages on
        // joining.
        synchronized (RongIMClient.class) {
            if (userId != null) {
                JOINED.add(chatroomId);
            }
        }
        if (userId == null) {
            callback.onError(ErrorCode.UNKNOWN);
        } else {
            callback.onSuccess();
        }
    }

    /** Keeps the message in the room when its sender is connected and in the room; else an error. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, SendMessageCallback callback,
                            ResultCallback<Message> resultCallback) {
        // callback, pushContent and pushData are ignored and only resultCallback answers, whereas
        // RongCloud also reports the send to callback and uses the push texts for offline notices.
        Message message = Message.obtain(targetId, type, content);
        boolean kept;
        synchronized (RongIMClient.class) {
            kept = userId != null && JOINED.contains(targetId);
            if (kept) {
                room(targetId).add(message);
            }
        }
        if (kept) {
            resultCallback.onSuccess(message);
        } else {
            resultCallback.onError(ErrorCode.UNKNOWN);
        }
    }

    /** The room's last count messages, newest first (oldestMessageId -1: from the newest). */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (RongIMClient.class) {
            List<Message> all = room(targetId);
            // oldestMessageId is ignored, so each call starts at the newest message; RongCloud
            // returns the messages older than that id.
            for (int i = all.size() - 1; i >= 0 && result.size() < count; i--) {
                result.add(all.get(i));
            }
        }
        callback.onSuccess(result);
    }

    private static List<Message> room(String id) {
        if (!ROOMS.containsKey(id)) {
            ROOMS.put(id, new ArrayList<Message>());
        }
        return ROOMS.get(id);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {

        public abstract void onTokenIncorrect();
    }

    public abstract static class OperationCallback {

        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendMessageCallback {

        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {

        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        UNKNOWN(-1, "unknown");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }
}
