// Stand-in for Easemob kefu SDK com.hyphenate.chat.Message: a chat message.
package com.hyphenate.chat;

public class Message {
}
