// Stand-in for Easemob push SDK com.hyphenate.push.EMPushType.
package com.hyphenate.push;

public enum EMPushType {
    NORMAL, HMSPUSH, MIPUSH, MEIZUPUSH, OPPOPUSH, VIVOPUSH, FCM
}
