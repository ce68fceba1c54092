/*
 * Lets the user switch between the male and female option and saves the choice to the server. The
 * "sex" extra picks the starting button; any value other than the woman string starts on man.
 * Checking a button copies its label into sexName. Save maps that label to "0" or "1", posts it
 * with uid and tokens to editdetails, and on success returns the label as "user_sex" and closes.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * 修改用户性别
 */
public class EditSexActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private ImageView leftImage;
    private TextView barTitle;
    private TextView rightText;

    private RadioGroup mRadioGroup;
    private RadioButton manButton;
    private RadioButton womanButton;

    /**
     * Label of the chosen option; it must equal R.string.man or R.string.woman for onClick to send
     * a sex value.
     */
    private String sexName;
    /**
     * Result intent, filled with the current label on each click before the request is sent.
     */
    Intent intent = new Intent();
    private BaseVolley volley;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_edit_sex);
        // Read here so findIDs can use it to set the starting button.
        sexName = getIntent().getStringExtra("sex");
        initActionBar();
    }

    @Override
    public void findIDs() {
        mRadioGroup = (RadioGroup) findViewById(R.id.sex_group);
        manButton =(RadioButton) findViewById(R.id.select_man);
        womanButton = ( RadioButton)findViewById(R.id.select_woman);
        // Set before setChecked below, so the initial check also runs onCheckedChanged and
        // overwrites sexName with the button's label.
        mRadioGroup.setOnCheckedChangeListener(this);
        volley = BaseVolley.getInstance(this);
        // Any value other than the woman string, such as an empty one, falls back to man.
        if (sexName.equals(getResources().getString(R.string.woman))) {
            sexName = getResources().getString(R.string.woman);
            womanButton.setChecked(true);
        } else {
            sexName = getResources().getString(R.string.man);
            manButton.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        intent.putExtra("user_sex", sexName);
        if (v.getId() == R.id.bar_right_text) {
            User user = Preferences.getUserInfo();
            HashMap<String, String> params = new HashMap<String, String>();
            if (user != null) {
                params.put("uid", user.uid);
                // Man maps to "0" and woman to "1"; a label matching neither string sends no sex
                // value.
                if (sexName.equals(getResources().getString(R.string.man))) {
                    params.put("sex", "0");
                } else if (sexName.equals(getResources().getString(R.string.woman))) {
                    params.put("sex", "1");
                }
                params.put("oauth_token", user.oauth_token);
                params.put("oauth_token_secret", user.oauth_token_secret);
            }
            final String url = "http://api.example:8110/api/doctors/editdetails";
            volley.performPostRequest(url, params, new BaseVolley.ResponseListener<User>() {
                @Override
                public void onResponse(Result<User> response) {
                    // On success the result is set and the screen closed; the server message is
                    // shown in every case.
                    if (response.isSuccess()) {
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    Toast.makeText(EditSexActivity.this, response.msg,Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the screen stays open with the current choice.
                    Toast.makeText(EditSexActivity.this, error.toString(),Toast.LENGTH_SHORT).show();

                }
            }, User.class);

        }
    }

    private void initActionBar() {
        barTitle = (TextView) findViewById(R.id.bar_title);
        rightText = (TextView) findViewById(R.id.bar_right_text);
        leftImage = (ImageView) findViewById(R.id.bar_left_image);

        barTitle.setText(getResources().getString(R.string.user_sex));
        rightText.setText(getResources().getString(R.string.crop_save_text));
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);

        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (checkedId == R.id.select_man) {
            // Uses the button's visible text, which therefore has to match the string resources
            // compared in onClick.
            sexName = manButton.getText().toString();
        } else if (checkedId == R.id.select_woman) {
            sexName = womanButton.getText().toString();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {

    }
}
