/* Stand-in for the unserved RongCloud IM SDK: one message of a conversation (its content only). */
package io.rong.imlib.model;

public class Message {

    private final MessageContent content;

    private Message(MessageContent content) {
        this.content = content;
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        // Drops targetId and type; RongCloud keeps both.
        return new Message(content);
    }

    public MessageContent getContent() {
        return content;
    }
}
