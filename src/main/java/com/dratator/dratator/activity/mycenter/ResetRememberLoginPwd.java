/*
 * Password-change screen for a user who knows the current password. It reuses the parent's
 * new-password form, reveals the old-password field and sends the trimmed old password with the
 * new one through UserApi.changePassword.
 */
package com.dratator.dratator.activity.mycenter;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.R;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.UserDetailData;
import com.dratator.dratator.net.BaseApi;
import com.dratator.dratator.net.UserApi;
import com.dratator.dratator.utils.Utils;

/**
 * "Remember" branch of the login-password reset: the old password and the new one twice. The
 * server checks the old one; on success the user logs in again.
 */
public class ResetRememberLoginPwd extends ResetFogetLoginPwdNewPwd {
    private EditText oldPasswordEdit;

    @Override
    public void findIDs() {
        // Parent lookups run first so the shared form is wired before the old-password field is
        // shown and passed to setPwd.
        super.findIDs();
        oldPasswordEdit = (EditText) findViewById(R.id.old_password_edit);
        oldPasswordEdit.setVisibility(View.VISIBLE);
        setPwd(oldPasswordEdit);
    }

    @Override
    protected void submit(String newPassword) {
        new UserApi(this).changePassword(oldPasswordEdit.getText().toString().trim(), newPassword, new BaseApi.ResponseListener<UserDetailData>() {
            @Override
            public void onResponse(Result<UserDetailData> response) {
                // A successful reply ends in forceLogout, a failed reply shows the server's msg,
                // and a null reply shows nothing.
                if (response != null && response.isSuccess()) {
                    forceLogout();
                } else if (response != null) {
                    Utils.ShowToastMsg(ResetRememberLoginPwd.this, response.msg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport errors get a fixed string rather than a server message.
                Toast.makeText(ResetRememberLoginPwd.this, getString(R.string.xiugai_shibai), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
