/*
 * Lets a doctor edit a personal introduction. The text box is filled from the "comment" extra and
 * gets focus with the keyboard opened shortly after. Saving trims the text and refuses an empty
 * one. It posts the text with the stored user's uid and oauth tokens. On a successful answer it
 * returns the text to the caller under "content" with RESULT_OK and closes. A failed request shows
 * a toast and leaves the screen open.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 医生个人简介
 */
public class PersonIntroduce extends BaseActivity {

    private TextView barTitle, rightText;
    private ImageView leftImage;
    private EditText mEditText;
    private BaseVolley volley;
    private String comment;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_person_introduce);
        initActionBar();
        // The extra is read here, before findIDs puts it into the text box.
        comment = getIntent().getStringExtra("comment");
    }

    @Override
    public void findIDs() {
        mEditText = (EditText) findViewById(R.id.m_edit_text);
        mEditText.setText(comment);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length check only warns and does not block typing. It runs on every edit, so
                // once the trimmed text reaches 500 characters each further keystroke shows the
                // toast again.
                if (mEditText.getText().toString().trim().length() >= 500)
                    Toast.makeText(PersonIntroduce.this, getResources().getString(R.string.zuiduo_input_500), Toast.LENGTH_SHORT).show();
            }
        });
        // Focus is requested while the views are being set up. The keyboard itself is opened later
        // by the timer.
        forceInputViewGetFocus();
    }

    @Override
    public void initData() {
        volley = BaseVolley.getInstance(this);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bar_right_text) {
            // The text is trimmed before the check, so a box that holds only spaces counts as
            // empty and gets the not-empty toast.
            if (mEditText.getText().toString().trim() != null && !mEditText.getText().toString().trim().equals("")) {
                HashMap<String, String> params = new HashMap<>();
                User user = Preferences.getUserInfo();
                // When Preferences holds no user, params stays empty and the request is still
                // sent.
                if (null != user) {
                    params.put("uid", user.uid);
                    params.put("content", mEditText.getText().toString().trim());
                    params.put("oauth_token", user.oauth_token);
                    params.put("oauth_token_secret", user.oauth_token_secret);
                }
                // The reply intent is filled before the request starts, so the callback returns
                // the exact text that was sent.
                final Intent intent = new Intent();
                intent.putExtra("content", mEditText.getText().toString().trim());
                volley.performPostRequest("http://dev.example:8110/api/doctors/editdetails", params, new BaseVolley.ResponseListener<User>() {
                    @Override
                    public void onResponse(Result<User> result) {
                        Toast.makeText(PersonIntroduce.this, result.msg, Toast.LENGTH_SHORT).show();
                        if (result.isSuccess()) {
                            // The caller gets the saved text under "content" together with
                            // RESULT_OK.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(PersonIntroduce.this, getResources().getString(R.string.xiugai_shibai) + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }, User.class);
            } else {
                Toast.makeText(this, getResources().getString(R.string.jianjie_not_empty), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initActionBar() {
        barTitle = (TextView) findViewById(R.id.bar_title);
        rightText = (TextView) findViewById(R.id.bar_right_text);
        leftImage = (ImageView) findViewById(R.id.bar_left_image);
        barTitle.setText(getResources().getString(R.string.person_introduce));
        rightText.setText(getResources().getString(R.string.crop_save_text));
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonIntroduce.this.finish();
            }
        });
    }

    /**
     * 自动获得输入焦点
     */
    private void forceInputViewGetFocus() {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        // The keyboard is opened 500 ms after focus is requested, on the timer's own thread,
        // instead of at once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, 0);
                // Cancelling after the single run ends the timer, so its thread does not stay
                // alive.
                timer.cancel();
            }
        }, 500);
    }
}
