// Stand-in for Easemob kefu SDK com.hyphenate.chat.Conversation: one user's messages, kept in memory; received
// ones count as unread until markAllMessagesAsRead.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final String id;
    private final List<Message> messages = new ArrayList<>();
    private int unread;

    Conversation(String id) {
        this.id = id;
    }

    void add(Message message) {
        messages.add(message);
        if (message.direct() == Message.Direct.RECEIVE) unread++;
    }

    public List<Message> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public void markAllMessagesAsRead() {
        unread = 0;
    }

    public int unreadMessagesCount() {
        return unread;
    }
}
