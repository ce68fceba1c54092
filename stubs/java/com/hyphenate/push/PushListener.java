// Stand-in for Easemob push SDK com.hyphenate.push.PushListener.
package com.hyphenate.push;

public abstract class PushListener {
    public abstract void onError(EMPushType pushType, long errorCode);
}
