// Stand-in for Easemob kefu SDK com.hyphenate.chat.Conversation: no messages arrive here, so nothing is unread.
package com.hyphenate.chat;

public class Conversation {
    private final String id;

    Conversation(String id) {
        this.id = id;
    }

    public int unreadMessagesCount() {
        return 0;
    }
}
