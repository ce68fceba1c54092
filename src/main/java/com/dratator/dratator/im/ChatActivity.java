/*
 * Shows one IM conversation as a list of text rows and sends typed text to the same user. The list
 * is rebuilt from the conversation on resume, after each send and on each incoming message while
 * the screen is resumed. The message listener is registered only between onResume and onPause.
 */
package com.dratator.dratator.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;

import java.util.List;

/**
 * Chat with the IM user that IntentBuilder names: the service account (系统消息) or a patient. Opening it
 * reads the conversation; the doctor's text is sent to that user.
 */
public class ChatActivity extends Activity {
    /**
     * title is used both in the bar and as the sender label on received rows.
     */
    private String user, title;
    private Conversation conversation;
    private ArrayAdapter<String> adapter;

    private final ChatManager.MessageListener messageListener = new ChatManager.MessageListener() {
        @Override
        public void onMessage(List<Message> msgs) {
            // Listener callbacks may arrive off the main thread, and the adapter must be changed
            // on it, so the refresh is posted there.
            runOnUiThread(new Runnable() {
                public void run() {
                    showMessages();
                }
            });
        }

        @Override
        public void onCmdMessage(List<Message> msgs) {
        }

        @Override
        public void onMessageStatusUpdate() {
        }

        @Override
        public void onMessageSent() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        user = getIntent().getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER);
        // One fixed user id gets a fixed title; any other id is shown as it stands.
        title = "oim0000000017".equals(user) ? "系统消息" : user;
        ((TextView) findViewById(R.id.bar_title)).setText(title);
        findViewById(R.id.bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fetched once; every refresh reads its messages from this object.
        conversation = ChatClient.getInstance().chatManager().getConversation(user);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.m_listview);
        list.setEmptyView(findViewById(R.id.empty_view));
        list.setAdapter(adapter);
        final EditText input = (EditText) findViewById(R.id.m_edit_text);
        findViewById(R.id.send_message_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                // Input that is empty after trimming is ignored.
                if (text.isEmpty()) return;
                ChatClient.getInstance().chatManager().sendMessage(Message.createTxtSendMessage(text, user));
                input.setText("");
                // Refreshes immediately, because onMessageSent does not trigger a refresh.
                showMessages();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatClient.getInstance().chatManager().addMessageListener(messageListener);
        showMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Messages arriving while paused show up through the refresh in onResume.
        ChatClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /** The conversation, read: a row per message, by who wrote it. */
    private void showMessages() {
        // Each refresh marks everything read, so messages shown while the screen is open count as
        // read.
        conversation.markAllMessagesAsRead();
        adapter.clear();
        for (Message m : conversation.getAllMessages()) {
            // Only text bodies become rows; any other message type is skipped.
            if (!(m.body() instanceof EMTextMessageBody)) continue;
            // Received rows carry the title and sent rows carry "我", joined by a full-width colon,
            // e.g. "我：hello".
            adapter.add((m.direct() == Message.Direct.RECEIVE ? title : "我") + "：" + ((EMTextMessageBody) m.body()).getMessage());
        }
    }
}
