/*
 * Shows a list backed by BingliShareAdapter in one of two looks, chosen by the boolean "isHistory"
 * intent extra. The extra is false when absent. When true it shows the title view and the bar's
 * bottom line, and when false it hides both. It is read in setContentView before initActionBar and
 * findIDs use it.
 */
package com.dratator.dratator.activity.mycenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.mycenter.BingliShareAdapter;

public class BingliShareActivity extends BaseActivity {
    private ListView mListView;
    private View titleView;
    private ImageView barBottomLine;
    private ImageView barLeftImage;
    private TextView barTitle;
    private boolean isHistory;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_tuwenzixun_layout);
        // Must be read before initActionBar below, which already branches on it.
        isHistory = getIntent().getBooleanExtra("isHistory", false);
        initActionBar();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void findIDs() {
        mListView = (ListView) findViewById(R.id.m_listview);
        titleView = (View) findViewById(R.id.title_id);
        mListView.setAdapter(new BingliShareAdapter(BingliShareActivity.this));
        // titleView is shown only in history mode; GONE also frees its layout space.
        if (isHistory) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

    }

    @Override
    public void initData() {

    }

    private void initActionBar() {
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barTitle = (TextView) findViewById(R.id.bar_title);
        barTitle.setText(getResources().getString(R.string.bingli_share));
        if (isHistory) {
            barBottomLine.setVisibility(View.VISIBLE);
        } else {
            barBottomLine.setVisibility(View.GONE);
        }
        // The back arrow simply closes this screen.
        barLeftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
