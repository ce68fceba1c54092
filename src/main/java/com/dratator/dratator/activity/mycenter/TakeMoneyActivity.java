/*
 * Lets the user withdraw an amount from a balance held in memory in money. A TextWatcher keeps the
 * input to a plain decimal with at most two digits after the dot, and it enables the next button
 * only while the input has text. Pressing next compares the amount with money. If the amount fits,
 * a TakeMoneyPayPwdDialog asks for the pay password, and a match with Preferences.getPayPassword
 * subtracts the amount and updates the shown balance. A wrong password opens the shared
 * customDialog, whose retry and forgot-password buttons are routed back into this activity's
 * onClick.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.widget.CustomDialog;
import com.dratator.dratator.widget.TakeMoneyPayPwdDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TakeMoneyActivity extends BaseActivity{


    private EditText mEditText;
    private TextView nextBtn;
    private TextView canTakeMoneyText;
    private View canTakeMoneyLayout;
    private TextView overCanTakeMoneyText;
    private TextView takeAllMoneyText;
    /**
     * Balance that can be withdrawn; initData shows it, and it is lowered in place after each
     * accepted password without being reloaded.
     */
    private double money = 180;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_take_money);
        // One prompt, built here and reused for every wrong password; onClick shows it and looks
        // up its two buttons each time.
        customDialog = new CustomDialog(this, R.style.customDialog, R.layout.dialog_m_custom);
    }


    @Override
    public void findIDs() {
        mEditText = (EditText) findViewById(R.id.input_money_edit);
        nextBtn = (TextView) findViewById(R.id.next_btn);
        canTakeMoneyText = (TextView) findViewById(R.id.can_take_money_text);
        canTakeMoneyLayout = findViewById(R.id.can_take_money_layout);
        overCanTakeMoneyText = (TextView) findViewById(R.id.over_can_take_money);
        takeAllMoneyText = (TextView) findViewById(R.id.take_all_money);

    }


    @Override
    public void initData() {

        // onTextChanged below rewrites the field with setText, which fires this watcher again, so
        // the rules repeat until the text stops changing.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.toString().contains(".")) {
                    // Counts the characters after the dot; past two, the text is cut at dot index
                    // + 3, so "12.345" (dot at 2) becomes "12.34" with the cursor at the end.
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                        charSequence = charSequence.toString().subSequence(0,
                                charSequence.toString().indexOf(".") + 2 + 1);
                        mEditText.setText(charSequence);
                        mEditText.setSelection(charSequence.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot, so the value still parses
                // as a number.
                if (charSequence.toString().trim().substring(0).equals(".")) {
                    charSequence = "0" + charSequence;
                    mEditText.setText(charSequence);
                    mEditText.setSelection(2);
                }

                // A leading zero followed by anything but a dot, such as "05", is cut back to "0",
                // while "0.5" passes; the return stops this pass because setText has already
                // re-run the watcher.
                if (charSequence.toString().startsWith("0")
                        && charSequence.toString().trim().length() > 1) {
                    if (!charSequence.toString().substring(1, 2).equals(".")) {
                        mEditText.setText(charSequence.subSequence(0, 1));
                        mEditText.setSelection(1);
                        return;
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Next is styled active and enabled only while the trimmed text is non-empty, so
                // onClick never parses an empty field.
                if (mEditText.getText().toString().trim().length() > 0){
                    nextBtn.setBackground(getResources().getDrawable(R.drawable.reset_pwd_ok_btn_bg_ok));
                    nextBtn.setTextColor(getResources().getColor(R.color.color_white));
                    nextBtn.setEnabled(true);

                }else {
                    nextBtn.setBackground(getResources().getDrawable(R.drawable.reset_pwd_ok_btn_bg));
                    nextBtn.setTextColor(getResources().getColor(R.color.color_A1A1A1));
                    nextBtn.setEnabled(false);
                }


            }
        });

        // US symbols make the decimal separator a dot, so parseDouble accepts the formatted text;
        // the round trip through double adds ".0" to whole values, e.g. 180 formats as "180" and
        // is shown as "180.0".
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String moneyStr = String.valueOf(Double.parseDouble(df.format(money)));
        canTakeMoneyText.setText(moneyStr);

    }


    @Override
    public void setListener() {
        // The retry and forgot-password buttons of customDialog are attached later, in onClick,
        // each time that prompt is shown.
        nextBtn.setOnClickListener(this);
        takeAllMoneyText.setOnClickListener(this);
    }


    private CustomDialog customDialog;
    @Override
    public void onClick(View view) {
        // One handler serves four buttons by view id: next, take all, and the retry and
        // forgot-password buttons inside customDialog.
        if (view.getId() == R.id.next_btn){

            // An amount above the balance swaps the balance line for the over-limit message;
            // otherwise the balance line comes back before the password is asked for.
            if (Double.parseDouble(mEditText.getText().toString().trim()) > money){
                canTakeMoneyLayout.setVisibility(View.GONE);
                overCanTakeMoneyText.setVisibility(View.VISIBLE);
            }else {

                canTakeMoneyLayout.setVisibility(View.VISIBLE);
                overCanTakeMoneyText.setVisibility(View.GONE);

                // A new password dialog is made for each attempt; the callback reads the field
                // again when input finishes, so the amount taken is whatever the field holds then.
                final TakeMoneyPayPwdDialog dialog = new TakeMoneyPayPwdDialog(this);
                dialog.show();
                dialog.setOnFinishInput(new TakeMoneyPayPwdDialog.OnPasswordInputFinish() {
                    @Override
                    public void inputFinish(String psd) {
                        if (psd.equals(Preferences.getPayPassword())){

                            // The balance changes only in memory and is shown with String.valueOf,
                            // not with the two-decimal format used in initData.
                            money = money-Double.parseDouble(mEditText.getText().toString().trim());
                            canTakeMoneyText.setText(String.valueOf(money));
                            dialog.dismiss();

                        }else {
                            // The password dialog closes and customDialog opens; its buttons are
                            // looked up and pointed back at this activity's onClick.
                            customDialog.show();
                            dialog.dismiss();
                            TextView forgetPwdText = (TextView) customDialog.findViewById(R.id.foget_pwd_text);
                            TextView retryText = (TextView)customDialog.findViewById(R.id.retry_text);
                            forgetPwdText.setOnClickListener(TakeMoneyActivity.this);
                            retryText.setOnClickListener(TakeMoneyActivity.this);
                        }

                    }
                });

            }


        }else if (view.getId() == R.id.take_all_money){

            // Fills the input with the balance in the same format as initData; setText fires the
            // watcher, which enables next.
            DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            String moneyStr = String.valueOf(Double.parseDouble(df.format(money)));
            mEditText.setText(moneyStr);

        }else if (view.getId() == R.id.foget_pwd_text){

            // Opens the pay-password reset screen and closes the prompt.
            startActivity(new Intent(this,ResetFogetPayPwd.class));
            customDialog.dismiss();

        }else if (view.getId() == R.id.retry_text){
            // Retry repeats the password step of the next button, with the same handling for
            // success and failure, then closes the prompt.
            final TakeMoneyPayPwdDialog dialog = new TakeMoneyPayPwdDialog(this);
            dialog.show();
            dialog.setOnFinishInput(new TakeMoneyPayPwdDialog.OnPasswordInputFinish() {
                @Override
                public void inputFinish(String psd) {
                    if (psd.equals(Preferences.getPayPassword())) {

                        money = money - Double.parseDouble(mEditText.getText().toString().trim());
                        canTakeMoneyText.setText(String.valueOf(money));
                        dialog.dismiss();

                    } else {
                        customDialog.show();
                        dialog.dismiss();
                        TextView forgetPwdText = (TextView) customDialog.findViewById(R.id.foget_pwd_text);
                        TextView retryText = (TextView) customDialog.findViewById(R.id.retry_text);
                        forgetPwdText.setOnClickListener(TakeMoneyActivity.this);
                        retryText.setOnClickListener(TakeMoneyActivity.this);
                    }

                }
            });

            customDialog.dismiss();
        }

    }
}
