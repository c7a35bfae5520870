/*
 * Stand-in for the unserved RongCloud IM SDK: no IM server. getConversationList answers, at once and
 * on the calling thread, with the conversations a test has added through addConversation (empty
 * unless a test added some).
 */
package io.rong.imlib;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imlib.model.Conversation;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final List<Conversation> CONVERSATIONS = new ArrayList<>();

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
