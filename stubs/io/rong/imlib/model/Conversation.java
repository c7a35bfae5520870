/* Stand-in for the unserved RongCloud IM SDK: one conversation in the conversation list. */
package io.rong.imlib.model;

public class Conversation {

    /**
     * Four types only; RongCloud's ConversationType has more, such as DISCUSSION and
     * CUSTOMER_SERVICE, each with an int value.
     */
    public enum ConversationType {
        PRIVATE,
        GROUP,
        CHATROOM,
        SYSTEM
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final String conversationTitle;
    private final int unreadMessageCount;
    private final long sentTime;

    public Conversation(ConversationType conversationType, String targetId, String conversationTitle,
                        int unreadMessageCount, long sentTime) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.conversationTitle = conversationTitle;
        this.unreadMessageCount = unreadMessageCount;
        this.sentTime = sentTime;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public long getSentTime() {
        return sentTime;
    }
}
