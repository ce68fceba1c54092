// Stand-in for Easemob kefu SDK com.hyphenate.chat.ChatManager: keeps conversations and listeners; a sent
// message joins its conversation; deliver does the IM server's push of a message to this user.
package com.hyphenate.chat;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatManager {
    private final Map<String, Conversation> conversations = new HashMap<>();
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    public interface MessageListener {
        void onMessage(List<Message> msgs);

        void onCmdMessage(List<Message> msgs);

        void onMessageStatusUpdate();

        void onMessageSent();
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (Conversation c : conversations.values()) count += c.unreadMessagesCount();
        return count;
    }

    public synchronized Conversation getConversation(String id) {
        Conversation c = conversations.get(id);
        if (c == null) conversations.put(id, c = new Conversation(id));
        return c;
    }

    public void sendMessage(Message message) {
        getConversation(message.to).add(message);
    }

    /** The IM server's push of a text from that user: it joins their conversation, unread, and reaches the listeners. */
    public void deliver(String from, String text) {
        Message message = new Message(Message.Direct.RECEIVE, from, ChatClient.getInstance().currentUser, text);
        getConversation(from).add(message);
        for (MessageListener l : listeners) l.onMessage(Collections.singletonList(message));
    }

    public void addMessageListener(MessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }
}
