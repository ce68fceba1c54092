// Stand-in for Easemob kefu SDK com.hyphenate.chat.ChatClient: keeps the login state, answers callbacks
// asynchronously on the main thread; messages stay in memory (ChatManager).
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatClient {
    private static final ChatClient INSTANCE = new ChatClient();
    private final ChatManager chatManager = new ChatManager();
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    volatile String currentUser;

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected(int errorCode);
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /**
     * This stub never contacts a server: any non-empty user and password succeed, and an empty one
     * fails with code 204. The real SDK checks the credentials with the Easemob server.
     */
    public void login(final String user, String password, final Callback callback) {
        final boolean ok = !TextUtils.isEmpty(user) && !TextUtils.isEmpty(password);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ok) {
                    if (callback != null) callback.onError(204, "user or password empty");
                    return;
                }
                currentUser = user;
                for (ConnectionListener l : listeners) l.onConnected();
                if (callback != null) callback.onSuccess();
            }
        });
    }

    /**
     * This stub ignores unbindToken. It only clears the current user and then reports success.
     */
    public void logout(boolean unbindToken, final Callback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                currentUser = null;
                if (callback != null) callback.onSuccess();
            }
        });
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        listeners.remove(listener);
    }
}
