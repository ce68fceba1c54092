/*
 * Edits the user's display name and saves it to the server before returning it to the caller. The
 * field starts with the "oldname" extra and gets focus, and the soft keyboard opens after a short
 * delay. The save button starts gray with no click handler; the first edit that makes the text
 * differ from the old name turns it orange and attaches onClick. Saving posts the trimmed name
 * with uid and tokens to editdetails and, on success, returns it as "user_name" and closes.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class EditNameActivity extends BaseActivity {

    private TextView nameEdit;
    private TextView nameEditWarn;
    private ImageView leftImage;
    private TextView barTitle;
    private TextView rightText;
    /**
     * Name passed in by the caller; edits are compared against it to decide when saving is
     * allowed.
     */
    private String oldname;
    /**
     * Set in initData and used only when saving.
     */
    private BaseVolley volley;

    @Override
    public void setContentView() {

        setContentView(R.layout.activity_edit_name);
    }

    @Override
    public void findIDs() {
        nameEdit = (TextView) findViewById(R.id.edit_name_id);
        // Called after nameEdit is found, since focus and the keyboard need the view.
        forceInputViewGetFocus();
        nameEditWarn = (TextView) findViewById(R.id.edit_name_warn);
        nameEditWarn.setVisibility(View.VISIBLE);
        oldname = getIntent().getStringExtra("oldname");
        nameEdit.setText(oldname);
        initActionBar();
    }

    @Override
    public void initData() {
        volley = BaseVolley.getInstance(this);
    }


    @Override
    public void setListener() {

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Once enabled, the save handler stays attached even if the text is changed back
                // to the old name.
                if (!oldname.equals(nameEdit.getText().toString())) {
                    rightText.setTextColor(getResources().getColor(R.color.orange));
                    rightText.setOnClickListener(EditNameActivity.this);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bar_right_text) {
            // Only a blank or whitespace-only name is refused here, with a toast; any other text
            // is sent, after trimming.
            if (nameEdit.getText().toString().trim() != null
                    && !nameEdit.getText().toString().trim().equals("")) {

                HashMap<String, String> paramsCompany = new HashMap<String, String>();
                User user = Preferences.getUserInfo();
                // With no stored user the map stays empty, but the request is still sent.
                if (user != null) {
                    paramsCompany.put("uid", user.uid);
                    paramsCompany.put("uname", nameEdit.getText().toString().trim());
                    paramsCompany.put("oauth_token", user.oauth_token);
                    paramsCompany.put("oauth_token_secret", user.oauth_token_secret);
                }
                Intent intent = new Intent();
                // The caller gets the same trimmed text that was sent to the server.
                intent.putExtra("user_name", nameEdit.getText().toString().trim());

                final String userurl = "http://api.example:8110/api/doctors/editdetails";

                volley.performPostRequest(userurl, paramsCompany, new BaseVolley.ResponseListener<User>() {
                    @Override
                    public void onResponse(Result<User> response) {
                        Toast.makeText(EditNameActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                        // The server message is shown in every case; the result is set and the
                        // screen closed only on success.
                        if (response.isSuccess()) {
                            EditNameActivity.this.setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the screen stays open with the typed name, so the
                        // user can retry.
                        Toast.makeText(EditNameActivity.this, getResources().getString(R.string.xiugai_shibai) + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }, User.class);
            } else {
                Toast.makeText(this, getResources().getString(R.string.input_your_name), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initActionBar() {
        barTitle = (TextView) findViewById(R.id.bar_title);
        rightText = (TextView) findViewById(R.id.bar_right_text);
        leftImage = (ImageView) findViewById(R.id.bar_left_image);

        barTitle.setText(getResources().getString(R.string.user_name));
        rightText.setText(getResources().getString(R.string.crop_save_text));
        // Gray, with no click listener, until the text differs from oldname.
        rightText.setTextColor(getResources().getColor(R.color.gray_normal));
        rightText.setVisibility(View.VISIBLE);

        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void forceInputViewGetFocus() {
        this.nameEdit.setFocusable(true);
        this.nameEdit.setFocusableInTouchMode(true);
        this.nameEdit.requestFocus();

        // TimerTask runs on a background thread after 500 ms, giving the focused view time to
        // attach before the keyboard is requested.
        final Timer timer = new Timer();

        // 延迟弹出软键盘
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) nameEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nameEdit, 0);
                // Cancels the timer after its single run so its thread ends.
                timer.cancel();
            }
        }, 500);
    }

}
