/*
 * Robolectric tests that drive the doctor's own-info screens against the test server from
 * ServerTestBase, checking both what the screen shows and what the server then reports. Each test
 * logs in, reaches a screen by real clicks or by building the activity directly, edits through its
 * views, and confirms the result with profile(), login() or toast text. A child screen's result is
 * never delivered automatically here, so the test replays the child's result code and intent into
 * the parent with receiveResult. Server replies arrive asynchronously, so each check that depends
 * on the network is preceded by an await on a condition.
 */
package com.dratator.dratator.activity.mycenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dratator.dratator.MainActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.DoctorDetailData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseApi;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyInfoTest extends ServerTestBase {
    /**
     * Most tests log in as this doctor, and the password test depends on PASSWORD being the
     * current password when it starts.
     */
    private static final String MOBILE = "13800000002", PASSWORD = "xyz67890";

    /**
     * Asks the server for the logged-in doctor's profile through the app's own BaseVolley client
     * and waits for a callback to fill out. On an error, out holds the VolleyError and the cast on
     * return throws, which fails the test. A success with null data leaves out null, so the await
     * never sees its condition met.
     */
    private DoctorDetailData profile() throws InterruptedException {
        // A one-element array lets the anonymous listener store its result, because a captured
        // local cannot be reassigned.
        final Object[] out = new Object[1];
        BaseVolley.getInstance(RuntimeEnvironment.getApplication()).getProfile(new BaseApi.ResponseListener<DoctorDetailData>() {
            public void onResponse(Result<DoctorDetailData> r) { out[0] = r.data; }

            public void onErrorResponse(VolleyError e) { out[0] = e; }
        });
        await(() -> out[0] != null);
        return (DoctorDetailData) out[0];
    }

    /** The unverified doctor logged in, on MyInfoActivity opened from MyCenterFragment's header. */
    private MyInfoActivity openMyInfo() throws InterruptedException {
        loginAndStore(MOBILE, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The click is repeated inside the condition, and only an intent that carries a "user"
        // extra is accepted. getNextStartedActivity removes each intent it returns, so starts that
        // lack the extra are dropped along the way.
        await(() -> {
            main.findViewById(R.id.my_info).performClick();
            next[0] = shadowOf(main).getNextStartedActivity();
            return next[0] != null && next[0].getSerializableExtra("user") != null;
        });
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class, next[0]).setup().get();
        // Waiting only for "not VISIBLE" would also pass on INVISIBLE, so the next line pins the
        // state to GONE.
        await(() -> a.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE);
        assertEquals(android.view.View.GONE, a.findViewById(R.id.loading).getVisibility());
        return a;
    }

    /**
     * Returns the class name of the oldest recorded start, or null when there is none. The intent
     * is taken off the shadow's queue.
     */
    private static String nextStarted(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromGalleryReachesTheServerAndShows() throws Exception {
        MyInfoActivity a = openMyInfo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.header_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // NATIVE graphics mode makes compress write real PNG bytes for this 400x300 bitmap, and
        // those bytes are served for the picked Uri.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The supplier builds a new stream on every call, so the activity can open the Uri more
        // than once.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivers the gallery result against the exact pick intent, which is how receiveResult
        // finds the pending request.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The stored avatar path turns into an http URL once the upload has finished. The next
        // line then requires the local path and the server's profile to agree.
        await(() -> Preferences.getAvatarPath().startsWith("http"));
        assertEquals(profile().avatar, Preferences.getAvatarPath());
        ImageView header = (ImageView) a.findViewById(R.id.header_id);
        await(() -> header.getDrawable() != null);
        assertNotNull(header.getDrawable());
    }

    @Test
    public void nameEditShowsOnReturnAndInProfile() throws Exception {
        MyInfoActivity a = openMyInfo();
        a.findViewById(R.id.user_name_set).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        EditNameActivity e = Robolectric.buildActivity(EditNameActivity.class, edit.intent).setup().get();
        ((TextView) e.findViewById(R.id.edit_name_id)).setText("赵医生");
        e.findViewById(R.id.bar_right_text).performClick();
        // Saving finishes the editor. Only after that are its result code and intent set and ready
        // to be relayed.
        await(e::isFinishing);
        shadowOf(a).receiveResult(edit.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        // Both the returned screen and the server profile must show the new name.
        assertEquals("赵医生", ((TextView) a.findViewById(R.id.name_id)).getText().toString());
        assertEquals("赵医生", profile().name);
    }

    @Test
    public void sexEditShowsOnReturnOnlyOnceTheServerTakesIt() throws Exception {
        MyInfoActivity a = openMyInfo();
        a.findViewById(R.id.user_sex_set).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        EditSexActivity e = Robolectric.buildActivity(EditSexActivity.class, edit.intent).setup().get();
        e.findViewById(R.id.select_man).performClick();
        // The stored token is swapped for a bad one so the save request is refused. The editor
        // must then stay open, and the original token is written back before the retry.
        User user = Preferences.getUserInfo();
        String token = user.oauth_token;
        user.oauth_token = "expired"; // the session ran out
        Preferences.saveUserInfo(user);
        e.findViewById(R.id.bar_right_text).performClick();
        await(() -> "登录信息已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        user.oauth_token = token;
        Preferences.saveUserInfo(user);
        e.findViewById(R.id.bar_right_text).performClick();
        await(e::isFinishing);
        shadowOf(a).receiveResult(edit.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("男", ((TextView) a.findViewById(R.id.sex_id)).getText().toString());
        // The screen shows the sex label, while the server stores the male choice as "0".
        assertEquals("0", profile().sex);
    }

    /** Taps the row of from that opens ResetLoginPassword, then its choice row (remember or forgot); the screen that opens. */
    private static <T extends Activity> T passwordScreen(Activity from, int row, int choice, Class<T> screen) {
        // Assumes the click starts exactly one activity and that nothing earlier is still queued,
        // because the next intent in the queue is the one that gets used.
        from.findViewById(row).performClick();
        ResetLoginPassword menu = Robolectric.buildActivity(ResetLoginPassword.class, shadowOf(from).getNextStartedActivity()).setup().get();
        menu.findViewById(choice).performClick();
        return Robolectric.buildActivity(screen, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    @Test
    public void oldPasswordChangeRefusesAWrongOldPasswordThenTakesTheNewOne() throws Exception {
        MyInfoActivity info = openMyInfo();
        ResetRememberLoginPwd a = passwordScreen(info, R.id.password_set, R.id.remember_password, ResetRememberLoginPwd.class);
        ((EditText) a.findViewById(R.id.old_password_edit)).setText("wrong999");
        ((EditText) a.findViewById(R.id.new_password_edit)).setText("brandnew1");
        ((EditText) a.findViewById(R.id.ok_new_password_edit)).setText("brandnew1");
        // With all three fields filled, the button must be enabled before the server is asked to
        // check the old password.
        assertTrue(a.findViewById(R.id.complete_btn).isEnabled());
        a.findViewById(R.id.complete_btn).performClick();
        // This toast is the server's refusal of the wrong old password.
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.old_password_edit)).setText(PASSWORD);
        ((EditText) a.findViewById(R.id.new_password_edit)).setText("brandnew2"); // changed after confirming
        a.findViewById(R.id.complete_btn).performClick();
        // No await precedes this assert, so the mismatch between the new and confirmed passwords
        // is caught on the click itself.
        assertEquals("请检查密码是否输入正确", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.new_password_edit)).setText("brandnew1");
        ((EditText) a.findViewById(R.id.ok_new_password_edit)).setText("brandnew1");
        a.findViewById(R.id.complete_btn).performClick();
        await(a::isFinishing);
        // A successful change finishes the screen and starts SplashActivity. The server then
        // accepts only the new password and answers 412 for the old one.
        assertEquals("com.dratator.dratator.SplashActivity", nextStarted(a));
        assertTrue(login(MOBILE, "brandnew1").isSuccess());
        assertEquals(412, login(MOBILE, PASSWORD).serverCode);
    }

    /**
     * For each digit, this finds the first view in the latest dialog whose text matches and clicks
     * it. The keys must be the first match, and get(0) throws if no view carries that digit.
     */
    private static void typePayPassword(String digits) {
        for (char c : digits.toCharArray()) {
            ArrayList<View> key = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(key, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            key.get(0).performClick();
        }
    }

    @Test
    public void payPasswordSetInPayModeIsTheOneTakeMoneyChecks() throws Exception {
        loginAndStore(MOBILE, PASSWORD);
        ChangePassWord change = Robolectric.buildActivity(ChangePassWord.class).setup().get(); // nothing starts it
        ResetRememberPayPwdNew a = passwordScreen(change, R.id.change_pay_password, R.id.remember_password, ResetRememberPayPwdNew.class);
        ((EditText) a.findViewById(R.id.new_password_edit)).setText("135790");
        ((EditText) a.findViewById(R.id.ok_new_password_edit)).setText("135790");
        ((EditText) a.findViewById(R.id.new_password_edit)).setText("135791"); // changed after confirming
        assertTrue(a.findViewById(R.id.complete_btn).isEnabled());
        a.findViewById(R.id.complete_btn).performClick();
        // The confirmation differs from the new password, so the click must not finish the screen.
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.new_password_edit)).setText("246810");
        ((EditText) a.findViewById(R.id.ok_new_password_edit)).setText("246810");
        a.findViewById(R.id.complete_btn).performClick();
        // No await here, so the matching pair finishes the screen as soon as it is clicked.
        assertTrue(a.isFinishing());
        // For this doctor, 111111 is refused and the newly set 246810 is accepted. The returned
        // value is the amount shown after the accepted try.
        assertEquals("100.0", takeMoneyRefusedThenTaken("111111", "246810"));
        loginAndStore("13800000001", "abc12345"); // another doctor on the same phone
        // With the other doctor logged in, the roles swap: 246810 is refused and 111111 is
        // accepted, so the pay password belongs to each account.
        assertEquals("100.0", takeMoneyRefusedThenTaken("246810", "111111"));
    }

    @Test
    public void forgottenPayPasswordIsResetOnlyWithTheSmsCode() throws Exception {
        loginAndStore(MOBILE, PASSWORD);
        ChangePassWord change = Robolectric.buildActivity(ChangePassWord.class).setup().get(); // nothing starts it
        ResetFogetPayPwd a = passwordScreen(change, R.id.change_pay_password, R.id.foget_password, ResetFogetPayPwd.class);
        a.findViewById(R.id.send_security_btn).performClick();
        // Waits until the server holds an SMS code for this mobile.
        await(() -> smsCode(MOBILE, "1") != null);
        String code = smsCode(MOBILE, "1");
        ((EditText) a.findViewById(R.id.message_security_code_edit)).setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        a.findViewById(R.id.next_btn).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // After a wrong code, nothing has been started.
        assertNull(nextStarted(a));
        ((EditText) a.findViewById(R.id.message_security_code_edit)).setText(code);
        a.findViewById(R.id.next_btn).performClick();
        // peek leaves the intent in the queue so nextStarted can still read it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ResetRememberPayPwdNew.class.getName(), nextStarted(a));
    }

    /** Asks TakeMoneyActivity (nothing starts it) for 80 with a refused pay password, then retries with the right one; the amount it shows, which is all it then lets out. */
    private static String takeMoneyRefusedThenTaken(String refused, String right) {
        TakeMoneyActivity t = Robolectric.buildActivity(TakeMoneyActivity.class).setup().get();
        ((EditText) t.findViewById(R.id.input_money_edit)).setText("80");
        // This click opens the pay-password dialog, which typePayPassword finds as the latest
        // dialog.
        t.findViewById(R.id.next_btn).performClick();
        String before = ((TextView) t.findViewById(R.id.can_take_money_text)).getText().toString();
        typePayPassword(refused);
        // A refused password must leave the available amount unchanged.
        assertEquals(before, ((TextView) t.findViewById(R.id.can_take_money_text)).getText().toString());
        // Retry is tapped on the same latest dialog before the right password is typed.
        ShadowDialog.getLatestDialog().findViewById(R.id.retry_text).performClick();
        typePayPassword(right);
        String left = ((TextView) t.findViewById(R.id.can_take_money_text)).getText().toString();
        ((EditText) t.findViewById(R.id.input_money_edit)).setText("150"); // more than is left
        t.findViewById(R.id.next_btn).performClick();
        assertEquals(View.VISIBLE, t.findViewById(R.id.over_can_take_money).getVisibility());
        return left;
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        MyInfoActivity a = openMyInfo();
        a.findViewById(R.id.exit_btn).performClick();
        // Confirms the logout alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(a));
        // The stored user survives logout with validtime set to 0. Deleting the account, by
        // contrast, removes the stored user entirely.
        assertEquals(0, Preferences.getUserInfo().validtime);
    }

    @Test
    public void deletedAccountCannotLogIn() throws Exception {
        MyInfoActivity a = openMyInfo();
        a.findViewById(R.id.account_logoff).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirms the account-deletion dialog.
        confirm.findViewById(R.id.zhuxiao_ok).performClick();
        await(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(a));
        assertNull(Preferences.getUserInfo());
        // After deletion, the server answers this login with 411.
        assertEquals(411, login(MOBILE, PASSWORD).serverCode);
    }
}
