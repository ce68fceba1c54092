/*
 * Callback that receives a named event with an untyped payload.
 */
package com.dratator.dratator.im;

public interface IListener {
    void notifyEvent(String event, Object obj);
}
