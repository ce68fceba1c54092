/*
 * Shows bank cards through BankCardAdapter, built from a local card count, and lets the user
 * delete one after a pay-password prompt. Tapping the right bar text opens PayPasswordDialog. When
 * input finishes, the count is lowered and handed back to the caller, and the screen closes.
 * onStart rebuilds the adapter from the current count, so mListView must already be found by then.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.mycenter.BankCardAdapter;

public class BankCardActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private TextView barRightBtn;
    private ImageView leftBtn;
    private ImageView barBottomLine;
    private TextView title;
    private BankCardAdapter mAdapter;
    /**
     * Number of cards shown; it starts at 1 and is returned to the caller as "count" after a
     * deletion, so one deletion returns 0.
     */
    private int bankcardCount = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_right_text:
                final PayPasswordDialog dialog=new PayPasswordDialog(this);
                dialog.show();
                // The listener is attached after show(); it fires once the dialog reports that
                // password input is complete.
                dialog.setOnFinishInput(new PayPasswordDialog.OnPasswordInputFinish() {
                    
                    @Override
                    public void inputFinish() {
                        // Finishing input is all this step waits for: it shows the delete toast,
                        // lowers the count, returns it with RESULT_OK, dismisses the dialog and
                        // closes the screen.
                        Toast.makeText(BankCardActivity.this, R.string.delete, Toast.LENGTH_SHORT).show();
                        bankcardCount--;
                        Intent intent = new Intent();
                        intent.putExtra("count", bankcardCount);
                        setResult(RESULT_OK, intent);
                        dialog.dismiss();
                        finish();
                    }
                });
                
                break;

            default:
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_bank_card);
        initActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new adapter is built on every start so that it reflects bankcardCount at that moment.
        mAdapter = new BankCardAdapter(BankCardActivity.this, bankcardCount);
        mAdapter.notifyDataSetChanged();
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void findIDs() {
        mListView = (ListView) findViewById(R.id.m_listview);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {

    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText("银行卡");
        leftBtn = (ImageView) findViewById(R.id.bar_left_image);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        barRightBtn = (TextView) findViewById(R.id.bar_right_text);
        barRightBtn.setText(getResources().getString(R.string.delete));
        barRightBtn.setVisibility(View.VISIBLE);
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
        // The right bar text is routed to onClick, where its id selects the delete flow.
        barRightBtn.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
