package com.dratator.dratator.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratator.dratator.R;

/**
 * Chat screen for the service account that IntentBuilder names. The IM service is a stand-in here,
 * so no messages arrive.
 */
public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ((TextView) findViewById(R.id.bar_title)).setText("系统消息");
        findViewById(R.id.bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
