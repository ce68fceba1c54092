/*
 * Calls BaseVolley and SettingApi directly against the test server, with no activity involved.
 * Each call gets an Answer, which records either the result or the error and is polled on the main
 * looper. The tests cover login, a rejected token coming back as a server code inside the Result,
 * the offline case answered without a request, an avatar upload read back through its URL, and how
 * the server envelope maps onto Result fields. A new BaseVolley is built before each test, and
 * login() saves the user so later calls use its token.
 */
package com.dratator.dratator.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.VolleyError;
import com.dratator.dratator.activity.mycenter.ServerTestBase;
import com.dratator.dratator.data.DoctorDetailData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.UpgradeInfo;
import com.dratator.dratator.data.User;
import com.dratator.dratator.utils.Preferences;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseVolleyTest extends ServerTestBase {
    private BaseVolley volley;

    /** Collects one answer; await() runs the main looper until it arrives. */
    static class Answer<T> implements BaseApi.ResponseListener<T> {
        /**
         * Filled by whichever callback fires; polling stops on the first non-null field.
         */
        Result<T> result;
        VolleyError error;

        public void onResponse(Result<T> r) { result = r; }

        public void onErrorResponse(VolleyError e) { error = e; }

        Answer<T> await() throws InterruptedException {
            ServerTestBase.await(() -> result != null || error != null);
            return this;
        }
    }

    @Before
    public void setUp() {
        volley = new BaseVolley(RuntimeEnvironment.getApplication());
    }

    /**
     * Saves the returned user in Preferences, which later calls read; the token test changes the
     * token and saves it again to get a rejected request.
     */
    private User login() throws Exception {
        Answer<User> a = new Answer<>();
        volley.login("13800000001", "abc12345", a);
        User user = a.await().result.data;
        Preferences.saveUserInfo(user);
        return user;
    }

    @Test
    public void loginReturnsAUserThatValidateUserAccepts() throws Exception {
        User user = login();
        assertTrue(volley.validateUser(user));
        assertEquals("1001", user.uid);
        assertEquals("2", user.is_verified);
    }

    @Test
    public void wrongTokenComesBackWithTheServersErrorCode() throws Exception {
        User user = login();
        user.oauth_token = "not-a-token";
        Preferences.saveUserInfo(user);
        Answer<DoctorDetailData> a = new Answer<>();
        volley.getProfile(a);
        // A 401 from the server arrives as a Result with serverCode set, not through
        // onErrorResponse, and isSuccess reports false.
        assertEquals(401, a.await().result.serverCode);
        assertFalse(a.result.isSuccess());
    }

    @Test
    public void networkDownAnswers404WithoutARequest() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login call answers at once with error code 404, so the assert
        // runs without await().
        shadowOf(cm).setActiveNetworkInfo(null);
        Answer<User> a = new Answer<>();
        volley.login("13800000001", "abc12345", a);
        assertEquals(404, a.error.getErrorCode());
    }

    @Test
    public void uploadedAvatarComesBackByUrl() throws Exception {
        login();
        File png = File.createTempFile("avatar", ".png");
        // A few arbitrary bytes make up the avatar file so they can be compared after the round
        // trip.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        Answer<User> a = new Answer<>();
        volley.uploadAvatar(png.getPath(), a);
        String url = a.await().result.data.avatar;
        // The returned URL is fetched directly, and its bytes must equal the uploaded file.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void envelopeIsParsedIntoResult() throws Exception {
        Answer<UpgradeInfo> a = new Answer<>();
        // SettingApi is called without logging in, and the answer must still parse into a Result.
        new SettingApi().checkUpgrade(a);
        Result<UpgradeInfo> r = a.await().result;
        assertEquals(200, r.serverCode);
        assertEquals("ok", r.msg);
        assertEquals("/api/setting/version", r.api);
        assertEquals(0, r.more);
        assertEquals(1, r.data.versionCode);
        // The download URL must point at the test server's host and port.
        assertTrue(r.data.downloadUrl.startsWith("http://dev.health-platform.example:8110/"));
    }
}
