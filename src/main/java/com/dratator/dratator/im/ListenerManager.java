/*
 * Process-wide registry that passes each broadcast event name and payload to every registered
 * IListener, in registration order.
 */
package com.dratator.dratator.im;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerManager {
    /**
     * Created lazily on the first getInstance call.
     */
    public static ListenerManager instance;

    public static ListenerManager getInstance() {
        if (instance == null) {
            instance = new ListenerManager();
        }
        return instance;
    }

    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a listener may register or unregister
     * during sendBroadCast without a ConcurrentModificationException.
     */
    private List<IListener> iListenerList = new CopyOnWriteArrayList();

    //注册监听
    public void registerListener(IListener iListener) {
        // Duplicates are ignored, so a listener is notified once per broadcast.
        if (!iListenerList.contains(iListener)) {
            iListenerList.add(iListener);
        }
    }

    public void unRegisterListener(IListener iListener) {
        if (iListenerList.contains(iListener)) {
            iListenerList.remove(iListener);
        }
    }

    public void sendBroadCast(String event, Object o) {
        for (IListener e : iListenerList) {
            e.notifyEvent(event, o);
        }
    }
}
