// Stand-in for Easemob kefu SDK com.hyphenate.chat.Message: a text message, sent or received.
package com.hyphenate.chat;

public class Message {
    public enum Direct { SEND, RECEIVE }

    private final Direct direct;
    final String from, to;
    /**
     * Always a text body here; the SDK also has image and voice bodies.
     */
    private final EMTextMessageBody body;

    Message(Direct direct, String from, String to, String text) {
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.body = new EMTextMessageBody(text);
    }

    public static Message createTxtSendMessage(String content, String to) {
        return new Message(Direct.SEND, ChatClient.getInstance().currentUser, to, content);
    }

    public Direct direct() {
        return direct;
    }

    public String from() {
        return from;
    }

    public EMTextMessageBody body() {
        return body;
    }
}
