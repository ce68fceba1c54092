// Stand-in for Easemob IM SDK com.hyphenate.chat.EMClient: no IM server here, local state only.
package com.hyphenate.chat;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public Manager groupManager() {
        return new Manager();
    }

    public Manager chatManager() {
        return new Manager();
    }

    public boolean updateCurrentUserNick(String nick) {
        return true;
    }

    public static class Manager {
        public void loadAllGroups() {
        }

        public void loadAllConversations() {
        }
    }
}
