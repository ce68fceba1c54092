/*
 * Shows the data-collection screen with its title taken from resources. Tapping the left bar image
 * opens PaientMes.
 */
package com.dratator.dratator.activity.datacollect;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;

public class DataCollect extends BaseActivity {
    private TextView bar_title;
    private ImageView bar_left_image;

    @Override
    public void setContentView() {

        setContentView(R.layout.layout_collect_data);

    }

    @Override
    public void findIDs() {
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_left_image = (ImageView) findViewById(R.id.bar_left_image);

    }

    @Override
    public void initData() {

        bar_title.setText(getResources().getString(R.string.data_collect));
    }

    @Override
    public void setListener() {
        bar_left_image.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_image:
                // Started with no extras and not for a result, so nothing comes back to this
                // screen.
                startActivity(new Intent(DataCollect.this, PaientMes.class));
                break;


            default:
                break;
        }
    }
}
