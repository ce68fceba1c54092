/*
 * Shows the report-reading prompt screen under its own bar title; tapping the back image closes
 * it.
 */
package com.dratator.dratator.activity.mypaient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.R;

public class ReportExplainActivity extends Activity {

    private TextView mTextView_title;
    private ImageView mImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report_explain);
        mTextView_title = (TextView) findViewById(R.id.actionbar_title);
        mTextView_title.setText(R.string.report_reading_prompt);
        mImageView = (ImageView) findViewById(R.id.actionbar_back);
        // The back image only finishes this activity.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
