/*
 * Activity listing a fixed array of bank names. Tapping a name returns it to the caller as the
 * "bank_name" extra with RESULT_OK and closes the screen.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;

/**
 * Bank picker of the add-card form; returns the chosen bank as "bank_name".
 */
public class SelectBankActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String[] BANKS = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行", "中国邮政储蓄银行"};
    private ListView mListView;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_bank_card);
        ((TextView) findViewById(R.id.bar_title)).setText("选择银行");
        // The back image is the only view given this click listener, so onClick just finishes,
        // leaving the result at Android's default RESULT_CANCELED.
        findViewById(R.id.bar_left_image).setOnClickListener(this);
    }

    @Override
    public void findIDs() {
        mListView = (ListView) findViewById(R.id.m_listview);
    }

    @Override
    public void initData() {
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, BANKS));
    }

    @Override
    public void setListener() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter shows BANKS in order, so the clicked position indexes the same array.
        setResult(RESULT_OK, new Intent().putExtra("bank_name", BANKS[position]));
        finish();
    }
}
