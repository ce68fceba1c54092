/*
 * Drives the app's launch and login flow under Robolectric against the test server from
 * ServerTestBase. launch sets the first-use preference before each start. loginOnScreen types
 * credentials on the login screen reached from a non-first launch. onTab waits for the main
 * screen's framelayout_id fragment to be of a given class. Each test follows the activity chain
 * through StartRun.next with a time limit and checks where it lands.
 */
package com.dratator.dratator;

import static com.dratator.dratator.StartRun.next;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dratator.dratator.activity.mycenter.LoginActivity;
import com.dratator.dratator.activity.mycenter.ServerTestBase;
import com.dratator.dratator.data.User;
import com.dratator.dratator.fragment.DataCollectFragment;
import com.dratator.dratator.fragment.MyCenterFragment;
import com.dratator.dratator.fragment.NoAuthenticationFragment;
import com.dratator.dratator.utils.Preferences;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {
    private Activity launch(boolean firstUse) throws Exception {
        // commit writes synchronously, so the splash screen started next already sees the flag;
        // the preferences file and its key share one name.
        RuntimeEnvironment.getApplication().getSharedPreferences("isFirstUse", 0).edit().putBoolean("isFirstUse", firstUse).commit();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dratator.dratator");
        return StartRun.start(intent);
    }

    private Activity loginOnScreen(String user, String password) throws Exception {
        // With first use off, no agreement dialog is expected, and the next activity after the
        // splash is taken as the login screen, within 5 seconds.
        Activity login = next(launch(false), 5000);
        ((EditText) login.findViewById(R.id.account_edit)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        ((CheckBox) login.findViewById(R.id.i_agree)).setChecked(true);
        StartRun.click(login, R.id.login_button);
        return login;
    }

    private static void onTab(Activity main, Class<? extends Fragment> c) throws Exception {
        // Reads the fragment in framelayout_id on every check rather than once, since switching
        // tabs replaces it.
        BooleanSupplier on = () -> c.isInstance(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.framelayout_id));
        await(on);
        // Asserted again after await, so a wait that ends without the tab showing still fails the
        // test.
        assertTrue(on.getAsBoolean());
    }

    @Test
    public void firstRunShowsAgreementThenLogin() throws Exception {
        Activity splash = launch(true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // Tapping OK must move the splash on to LoginActivity and store the flag as false; reading
        // with default true makes a missing key fail as well.
        assertTrue(next(splash, 5000) instanceof LoginActivity);
        assertFalse(splash.getSharedPreferences("isFirstUse", 0).getBoolean("isFirstUse", true));
    }

    @Test
    public void verifiedDoctorEndsOnDataCollectTab() throws Exception {
        Activity main = next(loginOnScreen(StartRun.DOCTOR, StartRun.PASSWORD), 10000);
        assertTrue(main instanceof MainActivity);
        onTab(main, DataCollectFragment.class);
    }

    @Test
    public void unverifiedDoctorMeetsLockedTabs() throws Exception {
        // This account lands on MyCenterFragment, unlike the verified doctor who lands on the
        // data-collect tab.
        Activity main = next(loginOnScreen("13800000002", "xyz67890"), 10000);
        onTab(main, MyCenterFragment.class);
        StartRun.click(main, R.id.my_patient);
        StartRun.click(main, R.id.my_office); // left before the patient tab's profile answer arrives
        onTab(main, NoAuthenticationFragment.class);
        // The title view is found once the locked fragment is present; its text may be filled
        // later, hence the await on its content.
        TextView title = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.framelayout_id).getView().findViewById(R.id.auth_title);
        String goAuth = main.getString(R.string.please_goto_auth);
        await(() -> goAuth.contentEquals(title.getText()));
        assertEquals(goAuth, title.getText().toString());
    }

    @Test
    public void storedLoginIsReplayed() throws Exception {
        User stored = new User();
        stored.uid = "1001";
        stored.uuid = "d7c1f0a2-1001";
        stored.username = StartRun.DOCTOR;
        stored.password = StartRun.PASSWORD;
        // Only uid, uuid, name and password are set here; the token is checked after a launch that
        // must log in again with these saved credentials.
        Preferences.saveUserInfo(stored);
        assertTrue(next(launch(false), 10000) instanceof MainActivity);
        assertFalse(Preferences.getUserInfo().oauth_token.isEmpty());
    }

    @Test
    public void emptyPasswordIsRefused() throws Exception {
        Activity login = loginOnScreen(StartRun.DOCTOR, "");
        assertEquals(login.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        // next returns null when no activity follows within the limit, so a refused login stays on
        // the login screen.
        assertNull(next(login, 500));
    }
}
