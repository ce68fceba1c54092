/*
 * A Robolectric test that runs the app's start from the launcher intent through login to each main
 * tab, saving a PNG of each screen. It starts the Server, builds the launch activity, and taps OK
 * on the agreement dialog. It then follows each activity that the current one asks to start, fills
 * the login form with the doctor account, and taps the four tabs. Helpers idle the main looper by
 * hand, because Robolectric only runs posted work when told to. The server is stopped in finally
 * even if a step throws.
 */
package com.dratator.dratator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dratator.server.Server;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the server stand-in up, the manifest's launcher activity started as Android
 * would, then the app goes on; the user's part (agree, log in as the seeded doctor, tap the tabs) is
 * played here. Prints each activity shown and saves its screenshot to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", application = StartRun.App.class)
public class StartRun {
    /** Oranger without its System.exit in onTerminate, which Robolectric calls after each test (Android never does). */
    public static class App extends Oranger {
        @Override
        public void onTerminate() {
        }
    }

    /**
     * The login form is filled with this account, and the server side must accept it for login to
     * lead on to the main activity.
     */
    static final String DOCTOR = "13800000001", PASSWORD = "abc12345";

    /** Runs the main looper until done holds (network answers arrive on it), at most ms. */
    static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        // Polls every 20ms, and each pass idles the looper so posted callbacks run before done is
        // checked. A last check after the deadline catches a result from the final sleep, and
        // false means it timed out.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
        }
        return done.getAsBoolean();
    }

    static Activity start(Intent intent) throws Exception {
        // Resolves the target class by name, so one helper starts any activity the app asks for;
        // setup takes it through create to resume and makes it visible.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Starts the activity the given one asked for, waiting up to ms for the request. */
    static Activity next(Activity from, long ms) throws Exception {
        final Intent[] next = new Intent[1];
        // Robolectric records started activities instead of launching them, so this polls for the
        // recorded intent; if none arrives within ms, the caller gets null.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
        return next[0] == null ? null : start(next[0]);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles once so the work the click posted runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        // Sizes the bitmap from the laid-out decor view; the class's native graphics mode gives it
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog has its own window outside the activity's decor view, so the latest showing one
        // is drawn centred on top, over a translucent black scrim.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shown: " + a.getClass().getName() + " -> target/screens/" + name + ".png");
    }

    @Test
    public void start() throws Exception {
        Server server = Server.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity a = start(launch);
            shot(a, "1_splash_agreement");
            // The first screen shows an agreement dialog, and its OK button lets the splash go on
            // to the login activity.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
            shot(a, "2_splash");
            Activity login = next(a, 5000);
            shot(login, "3_login");
            ((EditText) login.findViewById(R.id.account_edit)).setText(DOCTOR);
            ((EditText) login.findViewById(R.id.password_edit)).setText(PASSWORD);
            ((CheckBox) login.findViewById(R.id.i_agree)).setChecked(true);
            click(login, R.id.login_button);
            Activity main = next(login, 10000);
            int[] tabs = {R.id.data_collect, R.id.my_patient, R.id.my_office, R.id.my_center};
            for (int i = 0; i < tabs.length; i++) {
                click(main, tabs[i]);
                // A never-true condition turns waitFor into a 1.5s pause that keeps driving the
                // looper, so the tab's content can load before the shot.
                waitFor(() -> false, 1500);
                // Shot names number on from 4 and end with the tab id's resource name, e.g.
                // 4_main_data_collect.
                shot(main, (4 + i) + "_main_" + main.getResources().getResourceEntryName(tabs[i]));
            }
        } finally {
            server.stop();
        }
    }
}
