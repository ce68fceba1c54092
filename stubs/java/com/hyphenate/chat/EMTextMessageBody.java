// Stand-in for Easemob SDK com.hyphenate.chat.EMTextMessageBody: a text message's words.
package com.hyphenate.chat;

public class EMTextMessageBody {
    private final String message;

    EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
