/*
 * Gives each test a freshly started Server and helpers that work on its state. await() alternates
 * short sleeps with idling the main looper, so Volley callbacks posted to the main thread can run.
 * login() and loginAndStore() go through the app's own BaseVolley. smsCode() reads the server's
 * verifycodes table directly.
 */
package com.dratator.dratator.activity.mycenter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.dratator.dratator.StartRun;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseApi;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;
import com.dratator.server.Server;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Starts the server stand-in for each test; runs the main looper until a condition holds. */
@Config(application = StartRun.App.class)
public abstract class ServerTestBase {
    /**
     * Replaced before every test; subclasses seed and inspect its state tables.
     */
    protected Server server;

    @Before
    public void startServer() throws Exception {
        server = Server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s of sleeping. It returns quietly on timeout, so
        // callers must assert the condition themselves.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle runs any work posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login answer for these credentials, through the app's BaseVolley. */
    protected Result<User> login(String username, String password) throws InterruptedException {
        // A one-element array so the anonymous listener can write the answer. The success path
        // stores a Result and the error path stores a VolleyError, so either one ends the wait.
        final Object[] out = new Object[1];
        BaseVolley.getInstance(RuntimeEnvironment.getApplication()).login(username, password, new BaseApi.ResponseListener<User>() {
            public void onResponse(Result<User> r) { out[0] = r; }

            public void onErrorResponse(VolleyError e) { out[0] = e; }
        });
        await(() -> out[0] != null);
        @SuppressWarnings("unchecked") Result<User> r = (Result<User>) out[0];
        return r;
    }

    /** Logs in and stores the user as LoginActivity does. */
    protected User loginAndStore(String username, String password) throws InterruptedException {
        User user = login(username, password).data;
        // Copies the typed credentials onto the returned user before saving, as the login screen's
        // stored user would carry them.
        user.username = username;
        user.password = password;
        Preferences.saveUserInfo(user);
        return user;
    }

    /** The SMS code the server printed for this mobile and type. */
    protected String smsCode(String mobile, String type) {
        // Scans the table in order and returns the first row with this mobile, this type and a
        // code. It returns null until the server has written one, so callers poll with await.
        for (JsonElement e : server.state.table("verifycodes")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("mobile").getAsString().equals(mobile) && row.get("type").getAsString().equals(type) && row.has("code")) {
                return row.get("code").getAsString();
            }
        }
        return null;
    }
}
