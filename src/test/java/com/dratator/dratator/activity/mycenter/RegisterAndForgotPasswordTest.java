/*
 * Tests registration and password reset through the login screen's links, against the test server.
 * Each test types into the screen's fields and reads the SMS code the server stored for that
 * mobile. It then checks the outcome by logging in directly through BaseVolley.
 */
package com.dratator.dratator.activity.mycenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dratator.dratator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndForgotPasswordTest extends ServerTestBase {

    /** Clicks a link on the login screen and opens the screen it starts. */
    private <T extends Activity> T openFromLogin(int linkId, Class<T> screen) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(linkId).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private RegisterActivity registerUpToCode(String phone) throws Exception {
        RegisterActivity a = openFromLogin(R.id.register, RegisterActivity.class);
        type(a, R.id.input_phone_number, phone);
        a.findViewById(R.id.get_security_code).performClick();
        // Registration asks for a code of type "0"; the loop polls the server table until the code
        // appears.
        await(() -> smsCode(phone, "0") != null);
        // The get-code button must stay disabled once a code has been sent.
        assertFalse(a.findViewById(R.id.get_security_code).isEnabled());
        type(a, R.id.input_password, "newpass1");
        ((CheckBox) a.findViewById(R.id.i_agree)).setChecked(true);
        return a;
    }

    @Test
    public void registerThenLogIn() throws Exception {
        RegisterActivity a = registerUpToCode("13900000009");
        type(a, R.id.input_security_code, smsCode("13900000009", "0"));
        a.findViewById(R.id.register).performClick();
        await(a::isFinishing);
        assertTrue(a.isFinishing());
        assertTrue(login("13900000009", "newpass1").isSuccess());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        RegisterActivity a = registerUpToCode("13900000008");
        // Picks a code that differs from the real one: if the real code is 000000 it types 111111,
        // otherwise 000000.
        String wrong = smsCode("13900000008", "0").equals("000000") ? "111111" : "000000";
        type(a, R.id.input_security_code, wrong);
        a.findViewById(R.id.register).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // No account may exist after a refused code, so logging in returns server code 411.
        assertEquals(411, login("13900000008", "newpass1").serverCode);
    }

    @Test
    public void passwordResetChangesWhichPasswordLogsIn() throws Exception {
        FogetPassword a = openFromLogin(R.id.foget_password, FogetPassword.class);
        type(a, R.id.phone_edit, "13800000002");
        a.findViewById(R.id.get_security_code).performClick();
        // The reset screen requests a code of type "1".
        await(() -> smsCode("13800000002", "1") != null);
        type(a, R.id.input_security_code, smsCode("13800000002", "1"));
        type(a, R.id.new_password_edit, "fresh123");
        type(a, R.id.ok_new_password_edit, "fresh123");
        a.findViewById(R.id.tv_sure).performClick();
        await(a::isFinishing);
        assertTrue(login("13800000002", "fresh123").isSuccess());
        // The old password must now fail with server code 412.
        assertEquals(412, login("13800000002", "xyz67890").serverCode);
    }
}
