/*
 * Exercises the data-collect tab end to end: searching and binding simulated Bluetooth devices,
 * reading a pulse-oximeter watch and a spirometer on their detail screens, caching records in a
 * preferences file, and uploading them to the test server under a chosen patient. The @Before
 * method grants Bluetooth permissions and routes bindService for BluetoothLeService to a
 * Robolectric-built instance. bind logs in and builds MainActivity on first use, then reuses it.
 * openBound, started, forResult and choose carry each test from the hub through the detail,
 * patient-pick and cache screens, with run advancing the main looper until a condition holds.
 * Results are checked in server.state's device_cases and in the cache.
 */
package com.dratator.dratator.activity.datacollect;

import static com.dratator.dratator.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dratator.dratator.MainActivity;
import com.dratator.dratator.activity.mycenter.ServerTestBase;
import com.dratator.dratator.bluetooth.BluetoothLeService;
import com.dratator.devices.*;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.*;
import java.util.stream.IntStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataCollectJobsTest extends ServerTestBase {
    /**
     * Two distinct addresses, so hub rows and the uploaded device_code show which device they came
     * from.
     */
    static final String WATCH = "00:11:22:33:44:01", SPIRO = "00:11:22:33:44:02";
    /** The watch's session, a value a second. */
    static final byte[] SPO2 = {97, 96, 98, 95, 94, 96, 97, 95, 99}, PULSE = {72, 75, 71, 70, 68, 69, 73, 74, 70};
    /** The spirometer's tests: time, case, age, height, weight, scaler, gender, standard, medication, smoke, 11 results, flow curve. */
    static final int[] TEST1 = {25, 12, 15, 9, 30, 0, 1, 45, 170, 65, 0, 0, 1, 0, 0, 3450, 2800, 7200, 6400, 1500, 3300, 3700, 3100, 120, 40, 95,
            800, 2600, 6100, 7200, 5200, 3300, 1900, 900, 300, 0},
            TEST2 = {25, 12, 15, 9, 32, 10, 2, 45, 170, 65, 0, 1, 1, 0, 0, 3520, 2910, 7460, 6650, 1620, 3410, 3820, 3240, 130, 45, 100,
            700, 2400, 6500, 7460, 6000, 4100, 2500, 1400, 700, 300, 100, 0};
    /**
     * Null until the first bind in a test; later binds reuse the same MainActivity, so its hub
     * list grows across searches.
     */
    private ActivityController<MainActivity> main;
    private Application app;

    @Before
    public void bluetooth() {
        app = RuntimeEnvironment.getApplication();
        // Grants location and Bluetooth permissions, reports BLE support and turns the adapter on,
        // so the app's scan checks pass without prompting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The service is built here and its binder registered for the BluetoothLeService intent,
        // so the app's bindService connects to this instance.
        BluetoothLeService le = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothLeService.class),
                new ComponentName(app, BluetoothLeService.class), le.onBind(null));
    }

    /** Runs the main looper, moving its clock on, until done holds. */
    static void run(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // Up to 800 rounds, each moving the looper clock 100 ms, give a condition about 80 seconds
        // of simulated time; ok keeps the last check, so the assertion does not evaluate done
        // again.
        for (int i = 0; i < 800 && !(ok = done.getAsBoolean()); i++) {
            // A short real sleep between rounds lets work on other threads progress.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(ok);
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        // Checks that the intent targets c before building, so a wrong screen fails here rather
        // than inside setup.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Runs until the activity asks for c for a result; that request. */
    static Intent forResult(Activity a, Class<?> c) throws Exception {
        Intent[] i = new Intent[1];
        run(() -> {
            // Each poll drains every queued request and keeps the last one aimed at c; requests
            // for other screens are discarded.
            for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
                if (r.intent.getComponent().getClassName().equals(c.getName())) i[0] = r.intent;
            }
            return i[0] != null;
        });
        return i[0];
    }

    /** Runs until the app starts c; that start. */
    static Intent started(Activity a, Class<?> c) throws Exception {
        Intent[] i = new Intent[1];
        run(() -> {
            // Same draining as forResult, applied to plain starts.
            for (Intent n; (n = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (n.getComponent().getClassName().equals(c.getName())) i[0] = n;
            }
            return i[0] != null;
        });
        return i[0];
    }

    static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the button's handler before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Builds a fresh row view for the click; position and id are both passed as i.
     */
    static void tapRow(ListView l, int i) { l.performItemClick(l.getAdapter().getView(i, null, l), i, i); }

    View hub() {
        // The hub is whichever fragment sits in framelayout_id of the shared main activity.
        return main.get().getSupportFragmentManager().findFragmentById(framelayout_id).getView();
    }

    static Spo2Watch watch() {
        return new Spo2Watch(WATCH, "SpO202A1", new byte[]{25, 12, 14, 22, 30, 0}, SPO2, PULSE);
    }

    static Sp10Spirometer spirometer() throws Exception {
        return new Sp10Spirometer(SPIRO, "PULM0001", TEST1, TEST2);
    }

    /** From the data-collect tab: search, the device(s) advertise, tap the one found to bind it; back on the hub. */
    ListView bind(Runnable advertise) throws Exception {
        if (main == null) {
            loginAndStore("13800000001", "abc12345");
            // setup runs create, start and resume, so the hub fragment exists for the clicks that
            // follow.
            main = Robolectric.buildActivity(MainActivity.class).setup();
        }
        hub().findViewById(device_search).performClick();
        DeviceSearchActivity s = open(DeviceSearchActivity.class, started(main.get(), DeviceSearchActivity.class));
        advertise.run();
        ListView found = s.findViewById(lv_unsearchlist);
        // Each search here must show as a single found entry, so this text check catches extra or
        // missing results.
        assertEquals("搜索到1个设备", text(s, search_empty));
        // Tapping row 0 binds the device, after which the search screen must finish.
        tapRow(found, 0);
        assertTrue(s.isFinishing());
        // Pausing and resuming main makes the hub reload its bound list before the list is
        // returned.
        main.pause().resume();
        return hub().findViewById(device_list);
    }

    /** The device's screen, opened from its row on the hub. */
    Intent openBound(ContecDevice d) throws Exception {
        ListView bound = bind(d::advertise);
        for (int i = 0; i < bound.getCount(); i++) {
            // A row is matched by the address at its end, since row text is name, two spaces,
            // address; with several bound devices only the matching row is tapped.
            if (bound.getAdapter().getItem(i).toString().endsWith(d.device.getAddress())) tapRow(bound, i);
        }
        // A watch opens DeviceDetail4LePlusActivity; any other device opens
        // DeviceDetailSP10Activity.
        return started(main.get(), d instanceof Spo2Watch ? DeviceDetail4LePlusActivity.class : DeviceDetailSP10Activity.class);
    }

    /** Picks the followed patient by name on PaientMes and saves; returns the result for the caller. */
    static Intent choose(PaientMes p, String name) throws Exception {
        ViewGroup rv = p.findViewById(swipe_target);
        run(() -> {
            // Each poll measures and lays out the list at an exact 4000 by 20000, so rows created
            // after the data arrives get attached; child 0 is skipped because it holds the save
            // button, not a patient.
            rv.measure(View.MeasureSpec.EXACTLY | 4000, View.MeasureSpec.EXACTLY | 20000);
            rv.layout(0, 0, 4000, 20000);
            for (int i = 1; i < rv.getChildCount(); i++) {
                // performClick returns true when the click was handled, which ends the wait.
                if (name.equals(((TextView) rv.getChildAt(i).findViewById(tv_mypaient_name)).getText().toString())) return rv.getChildAt(i).performClick();
            }
            return false;
        });
        p.findViewById(tv_sure).performClick();
        run(p::isFinishing);
        // The saved choice comes back as the result intent, which the caller feeds to its own
        // screen.
        return shadowOf(p).getResultIntent();
    }

    /**
     * Each key in this preferences file is one cached record, so its size counts the records and
     * emptiness means all were uploaded or deleted.
     */
    Map<String, ?> cache() { return app.getSharedPreferences("1001", 0).getAll(); }

    /** The watch's session as the app uploads it: SpO2 and pulse, second by second. */
    static String session() {
        StringJoiner j = new StringJoiner(",", "[", "]");
        // Pairs the arrays index by index, so the string starts "[97,72,96,75".
        for (int i = 0; i < SPO2.length; i++) j.add(SPO2[i] + "," + PULSE[i]);
        return j.toString();
    }

    @Test
    public void searchFindsTheWatchAndBindsIt() throws Exception {
        ListView bound = bind(watch()::advertise);
        assertEquals(1, bound.getCount());
        // Bound row text is the device name, two spaces, then its address.
        assertEquals("SpO202A1  " + WATCH, bound.getAdapter().getItem(0));
        assertEquals(View.GONE, hub().findViewById(device_empty).getVisibility());
        // After recreation the frame must hold exactly one child, so restoring the hub does not
        // stack a second fragment view.
        main.recreate();
        assertEquals(1, ((ViewGroup) main.get().findViewById(framelayout_id)).getChildCount());
    }

    @Test
    public void searchBindsTheBpwAndPairsHeadAndChestBands() throws Exception {
        BpwRecorder bpw = new BpwRecorder(DeviceJobsTest.BPW, "BPW-3456");
        DuoCanBand head = new DuoCanBand(DeviceJobsTest.HEAD, "DC07_0001_Head"), chest = new DuoCanBand(DeviceJobsTest.CHEST, "DC07_0001_Chest");
        // The first bind builds main with the BPW; the second search reuses it and advertises both
        // bands, which must merge into one found entry.
        bind(bpw::advertise);
        ListView bound = bind(() -> {
            head.advertise();
            chest.advertise();
        });
        Set<Object> rows = new HashSet<>();
        for (int i = 0; i < bound.getCount(); i++) rows.add(bound.getAdapter().getItem(i));
        // A set compares rows regardless of list order; the paired row joins names and addresses
        // with "&".
        assertEquals(Set.of("BPW-3456  " + bpw.address, "DC07_0001_Head&DC07_0001_Chest  " + head.address + "&" + chest.address), rows);
    }

    @Test
    public void spo2WatchReadsShowsCachesAndUploads() throws Exception {
        DeviceDetail4LePlusActivity a = open(DeviceDetail4LePlusActivity.class, openBound(watch()));
        // The screen asks for a patient only after it has read the session, so by then exactly one
        // record is cached.
        Intent pick = forResult(a, PaientMes.class);
        assertEquals(1, cache().size());
        // The shown values are the last of each series, 99 and 70.
        assertEquals(SPO2[SPO2.length - 1] + " " + PULSE[PULSE.length - 1], text(a, device_spo2) + " " + text(a, device_pulse_rate));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, choose(open(PaientMes.class, pick), "张三"));
        // The cache empties once the upload under the chosen patient succeeds.
        run(() -> cache().isEmpty());
        JsonObject c = server.state.find("device_cases", "uid", "2001");
        assertEquals(WATCH, c.get("device_code").getAsString());
        assertEquals(session(), c.getAsJsonObject("data").getAsJsonObject("spo2").get("Data").toString());
        assertEquals("张三", c.getAsJsonObject("data").getAsJsonObject("spo2").getAsJsonObject("PatientInfo").get("UserName").getAsString());
    }

    /** The cache screen's upload of the ticked part (row) under the patient named. */
    static void uploadPart(DataEcgCachaActivity e, int row, String patient) throws Exception {
        // row is the id of the part's tick view, ecg_id or spo_id, clicked before upload.
        e.findViewById(row).performClick();
        e.findViewById(upload_id).performClick();
        Intent pick = forResult(e, PaientMes.class);
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, choose(open(PaientMes.class, pick), patient));
    }

    @Test
    public void ecgCacheScreenUploadsEachTickedPartOnceUnderItsPatient() throws Exception {
        DeviceDetail4LePlusActivity w = open(DeviceDetail4LePlusActivity.class, openBound(watch()));
        // Cancelling the patient pick leaves the record cached for the cache screen to handle.
        shadowOf(w).receiveResult(forResult(w, PaientMes.class), Activity.RESULT_CANCELED, null);
        String key = cache().keySet().iterator().next();
        // Each open copies screen with new Intent, so the two data extras do not overwrite each
        // other.
        Intent screen = new Intent(app, DataEcgCachaActivity.class).putExtra("key", key);
        DataEcgCachaActivity spo2Only = open(DataEcgCachaActivity.class, new Intent(screen).putExtra("data", (String) cache().get(key)));
        // A record holding only SpO2 data hides the ECG part.
        assertEquals(View.GONE, spo2Only.findViewById(ecg_id).getVisibility());
        // The ECG part is a deep copy of the SpO2 part, so its patient info matches and only Data
        // differs.
        JsonObject record = JsonParser.parseString((String) cache().get(key)).getAsJsonObject(), ecg = record.getAsJsonObject("spo2").deepCopy();
        ecg.add("Data", JsonParser.parseString("[{\"start_time\":1766700000,\"Data\":[\"512\",\"530\"]}]"));
        record.add("ecg", ecg);
        DataEcgCachaActivity e = open(DataEcgCachaActivity.class, new Intent(screen).putExtra("data", record.toString()));
        uploadPart(e, ecg_id, "张三");
        // Once the ECG part is uploaded it is hidden, leaving only SpO2 to tick.
        run(() -> e.findViewById(ecg_id).getVisibility() == View.GONE);
        uploadPart(e, spo_id, "李四");
        // After the last part is uploaded, the record leaves the cache and the screen closes.
        run(() -> cache().isEmpty() && e.isFinishing());
        assertEquals(ecg.get("Data"), server.state.find("device_cases", "uid", "2001").getAsJsonObject("data").getAsJsonObject("ecg").get("Data"));
        JsonObject second = server.state.find("device_cases", "uid", "2002").getAsJsonObject("data");
        assertEquals(session(), second.getAsJsonObject("spo2").get("Data").toString());
        // The second case carries only SpO2, showing the ECG part was not sent twice.
        assertFalse(second.has("ecg"));
    }

    @Test
    public void sp10ReadsShowsAndUploadsTheTickedTest() throws Exception {
        DeviceDetailSP10Activity a = open(DeviceDetailSP10Activity.class, openBound(spirometer()));
        // The detail screen opens DataList once it has read the tests.
        Intent list = started(a, DataList.class);
        // The screen shows the first test's first three results divided by 1000, so 3450 appears
        // as 3.45 and 2800 as 2.8.
        assertEquals(TEST1[15] / 1000.0 + " " + TEST1[16] / 1000.0 + " " + TEST1[17] / 1000.0,
                text(a, device_FVC) + " " + text(a, device_FEV1) + " " + text(a, device_PEF));
        DataList d = open(DataList.class, list);
        ListView tests = d.findViewById(lv_data);
        assertEquals(2, tests.getCount());
        // Row 1 is the second test, TEST2.
        tapRow(tests, 1);
        d.findViewById(tv_upload).performClick();
        // confirm accepts the upload dialog, after which the patient pick is requested.
        confirm();
        Intent pick = forResult(d, PaientMes.class);
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, choose(open(PaientMes.class, pick), "李四"));
        // The uploaded test leaves the list, and TEST1 stays.
        run(() -> tests.getCount() == 1);
        JsonObject plum = server.state.find("device_cases", "uid", "2002").getAsJsonObject("data").getAsJsonObject("plum");
        assertEquals(1, plum.getAsJsonArray("Data").size());
        JsonObject up = plum.getAsJsonArray("Data").get(0).getAsJsonObject();
        // Uploaded values are the raw device numbers: FVC is 3520, not 3.52, and index 18, 6650,
        // is sent as FEF25.
        assertEquals(TEST2[15], up.getAsJsonObject("Paraminfo").get("FVC").getAsDouble(), 1e-6);
        assertEquals(TEST2[18], up.getAsJsonObject("Paraminfo").get("FEF25").getAsDouble(), 1e-6);
        // Only curve points above zero are sent: TEST2 has twelve values from index 26 and the
        // last is 0, so eleven go up.
        assertEquals(IntStream.range(26, TEST2.length).filter(i -> TEST2[i] > 0).count(), up.getAsJsonArray("Data").size());
        // The test left in the cache keeps its FVC as the quoted string 3450.0.
        assertTrue(cache().values().iterator().next().toString().contains("\"FVC\":\"" + TEST1[15] + ".0\""));
    }

    @Test
    public void historyUploadsAndDeletesCachedRecords() throws Exception {
        DeviceDetail4LePlusActivity w = open(DeviceDetail4LePlusActivity.class, openBound(watch()));
        shadowOf(w).receiveResult(forResult(w, PaientMes.class), Activity.RESULT_CANCELED, null);
        DeviceDetailSP10Activity s = open(DeviceDetailSP10Activity.class, openBound(spirometer()));
        // The SP10 screen finishes on its own here and leaves its record cached, so history lists
        // two records.
        run(s::isFinishing);
        hub().findViewById(history_data).performClick();
        HistoryDataActivity h = open(HistoryDataActivity.class, started(main.get(), HistoryDataActivity.class));
        ListView rows = h.findViewById(m_listview);
        assertEquals(2, rows.getCount());
        // Row order is not fixed, so the SpO2 row is picked by its text.
        tapRow(rows, rows.getAdapter().getItem(0).toString().contains("\"spo2\"") ? 0 : 1);
        confirm();
        // After the confirm, a second dialog appears and its sleepdata option is chosen before the
        // patient pick.
        ShadowDialog.getLatestDialog().findViewById(sleepdata).performClick();
        Intent pick = forResult(h, PaientMes.class);
        shadowOf(h).receiveResult(pick, Activity.RESULT_OK, choose(open(PaientMes.class, pick), "王五"));
        // Uploading the watch record removes it from history.
        run(() -> rows.getCount() == 1);
        assertEquals(WATCH, server.state.find("device_cases", "uid", "2003").get("device_code").getAsString());
        tapRow(rows, 0);
        // Tapping the remaining spirometer record opens DataCachaActivity with its tests.
        DataCachaActivity d = open(DataCachaActivity.class, started(h, DataCachaActivity.class));
        ListView tests = d.findViewById(m_listview);
        // Long-pressing test 1 and confirming deletes it, leaving one test.
        tests.getOnItemLongClickListener().onItemLongClick(tests, null, 1, 1);
        confirm();
        d.findViewById(upload_id).performClick();
        // Upload with nothing ticked only shows this toast, and the list stays unchanged.
        assertEquals("请选择要上传的数据", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tests.getCount());
        tapRow(tests, 0);
        d.findViewById(upload_id).performClick();
        confirm();
        pick = forResult(d, PaientMes.class);
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, choose(open(PaientMes.class, pick), "赵六"));
        run(() -> tests.getCount() == 0);
        // The spirometer upload is stored with device type 11.
        assertEquals("11", server.state.find("device_cases", "uid", "2004").get("device_type").getAsString());
        // Long-pressing the last history row and confirming deletes it; with no records left the
        // history screen closes.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        confirm();
        assertTrue(cache().isEmpty());
        assertTrue(h.isFinishing());
    }
}
