/*
 * Runs a bank card form whose title bar "完成" action returns an incremented card count to the
 * caller. The count arrives in the "count" extra, is raised by one on completion and sent back
 * with RESULT_OK. Tapping the bank field or its arrow starts SelectBankActivity with request code
 * 1 and shows the returned "bank_name". On open, the name field takes focus and the soft keyboard
 * appears after a short delay. A warning icon shows a reusable dialog.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.widget.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

public class AddBankCardActivity extends BaseActivity {

    private TextView barTitle;

    private ImageView barLefeImage;

    private ImageView barBottomLine;

    private TextView barRightText;

    private EditText nameEditText;

    private EditText cardNumberEditText;

    private EditText cardPlaceEditText;

    private EditText personCardIdEditText;

    private ImageView selectBankRightIcon;

    private TextView selectBankText;

    private ImageView master_of_card_right_warn_icon;

    /**
     * Seeded from the caller's "count" extra, 0 when absent, and changed only by the finish
     * action.
     */
    private int bankcardCount;

    /**
     * Built once in setContentView and reused for every tap on the warning icon.
     */
    private CustomDialog customDialog;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_bank_card);
        bankcardCount = getIntent().getIntExtra("count", 0);
        initActionBar();
        customDialog = new CustomDialog(AddBankCardActivity.this, R.style.customDialog, R.layout.dialog_add_bankcard_name_warn);
    }

    @Override
    public void findIDs() {
        nameEditText = (EditText) findViewById(R.id.name_edit_text);
        cardNumberEditText = (EditText) findViewById(R.id.card_number_edit_text);
        cardPlaceEditText = (EditText) findViewById(R.id.card_place_edit_text);
        personCardIdEditText = (EditText) findViewById(R.id.person_card_id_edit_text);
        selectBankRightIcon = (ImageView) findViewById(R.id.bank_card_of_bank_right_icon);
        selectBankText = (TextView) findViewById(R.id.select_bank);
        master_of_card_right_warn_icon= (ImageView) findViewById(R.id.master_of_card_right_warn_icon);
        // Must come after the lookup of nameEditText above, since the focus helper uses that
        // field.
        forceInputViewGetFocus();
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        selectBankText.setOnClickListener(this);
        selectBankRightIcon.setOnClickListener(this);
        master_of_card_right_warn_icon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Both title bar items send their clicks here through initActionBar, so their ids are
        // checked alongside the form's views.
        if (v.getId() == R.id.bar_left_image) {
            finish();
        } else if (v.getId() == R.id.bank_card_of_bank_right_icon || v.getId() == R.id.select_bank) {
            startActivityForResult(new Intent(AddBankCardActivity.this, SelectBankActivity.class), 1);

        } else if (v.getId() == R.id.bar_right_text) {
            // For example, a screen opened with count 2 returns count 3 in the result intent.
            bankcardCount++;
            Intent i = new Intent();
            i.putExtra("count", bankcardCount);
            setResult(RESULT_OK, i);
            finish();
        }else if(v.getId()==R.id.master_of_card_right_warn_icon){

            customDialog.show();
            // The button is fetched from the dialog after show(), and its listener is set again on
            // every tap; each time it only dismisses the dialog.
            TextView nextBtn= (TextView) customDialog.findViewById(R.id.next_btn);
            //设置加粗显示
            nextBtn.getPaint().setFakeBoldText(true);
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the bank picker, request code 1, updates the label. A cancelled
        // pick keeps the previous text.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            selectBankText.setText(data.getStringExtra("bank_name"));
        }
    }

    private void initActionBar() {
        barTitle = (TextView) findViewById(R.id.bar_title);
        barLefeImage = (ImageView) findViewById(R.id.bar_left_image);
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barRightText = (TextView) findViewById(R.id.bar_right_text);


        barTitle.setText("银行卡");
        barRightText.setText("完成");
        barRightText.setVisibility(View.VISIBLE);
        barBottomLine.setVisibility(View.VISIBLE);

        barLefeImage.setOnClickListener(this);
        barRightText.setOnClickListener(this);

    }

    private void forceInputViewGetFocus() {
        nameEditText.setFocusable(true);
        nameEditText.setFocusableInTouchMode(true);
        nameEditText.requestFocus();
        // The keyboard request runs once, 500 ms later, on the Timer's own thread. The task
        // cancels the timer so that thread does not keep running.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) nameEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nameEditText, 0);
                timer.cancel();
            }
        }, 500);
    }
}
