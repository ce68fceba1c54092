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
import com.dratator.devices.ContecDevice;
import com.dratator.devices.Sp10Spirometer;
import com.dratator.devices.Spo2Watch;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Map;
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

@RunWith(RobolectricTestRunner.class)
public class DataCollectJobsTest extends ServerTestBase {
    static final String WATCH = "00:11:22:33:44:01", SPIRO = "00:11:22:33:44:02";
    private ActivityController<MainActivity> main;
    private Application app;

    @Before
    public void bluetooth() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLeService le = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothLeService.class),
                new ComponentName(app, BluetoothLeService.class), le.onBind(null));
    }

    /** Runs the main looper, moving its clock on, until done holds. */
    static void run(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 800 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(ok);
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Runs until the activity asks for c for a result; that request. */
    static Intent forResult(Activity a, Class<?> c) throws Exception {
        Intent[] i = new Intent[1];
        run(() -> {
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
            for (Intent n; (n = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (n.getComponent().getClassName().equals(c.getName())) i[0] = n;
            }
            return i[0] != null;
        });
        return i[0];
    }

    static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static void tapRow(ListView l, int i) { l.performItemClick(l.getAdapter().getView(i, null, l), i, i); }

    View hub() {
        return main.get().getSupportFragmentManager().findFragmentById(framelayout_id).getView();
    }

    /** From the data-collect tab: search, the device advertises, tap it to bind; back on the hub. */
    ListView bind(ContecDevice d) throws Exception {
        if (main == null) {
            loginAndStore("13800000001", "abc12345");
            main = Robolectric.buildActivity(MainActivity.class).setup();
        }
        hub().findViewById(device_search).performClick();
        DeviceSearchActivity s = open(DeviceSearchActivity.class, started(main.get(), DeviceSearchActivity.class));
        d.advertise();
        ListView found = s.findViewById(lv_unsearchlist);
        assertEquals("搜索到1个设备", text(s, search_empty));
        tapRow(found, 0);
        assertTrue(s.isFinishing());
        main.pause().resume();
        return hub().findViewById(device_list);
    }

    /** The device's screen, opened from its row on the hub. */
    Intent openBound(ContecDevice d) throws Exception {
        ListView bound = bind(d);
        for (int i = 0; i < bound.getCount(); i++) {
            if (bound.getAdapter().getItem(i).toString().endsWith(d.device.getAddress())) tapRow(bound, i);
        }
        return started(main.get(), d instanceof Spo2Watch ? DeviceDetail4LePlusActivity.class : DeviceDetailSP10Activity.class);
    }

    /** Picks the followed patient by name on PaientMes and saves; returns the result for the caller. */
    static Intent choose(PaientMes p, String name) throws Exception {
        ViewGroup rv = p.findViewById(swipe_target);
        run(() -> {
            rv.measure(View.MeasureSpec.EXACTLY | 4000, View.MeasureSpec.EXACTLY | 20000);
            rv.layout(0, 0, 4000, 20000);
            for (int i = 1; i < rv.getChildCount(); i++) {
                if (name.equals(((TextView) rv.getChildAt(i).findViewById(tv_mypaient_name)).getText().toString())) return rv.getChildAt(i).performClick();
            }
            return false;
        });
        p.findViewById(tv_sure).performClick();
        run(p::isFinishing);
        return shadowOf(p).getResultIntent();
    }

    Map<String, ?> cache() { return app.getSharedPreferences("1001", 0).getAll(); }

    @Test
    public void searchFindsTheWatchAndBindsIt() throws Exception {
        ListView bound = bind(new Spo2Watch(WATCH, "SpO202A1"));
        assertEquals(1, bound.getCount());
        assertEquals("SpO202A1  " + WATCH, bound.getAdapter().getItem(0));
        assertEquals(View.GONE, hub().findViewById(device_empty).getVisibility());
    }

    @Test
    public void spo2WatchReadsShowsCachesAndUploads() throws Exception {
        DeviceDetail4LePlusActivity a = open(DeviceDetail4LePlusActivity.class, openBound(new Spo2Watch(WATCH, "SpO202A1")));
        Intent pick = forResult(a, PaientMes.class);
        assertEquals(1, cache().size());
        assertEquals("97", text(a, device_spo2));
        assertEquals("73", text(a, device_pulse_rate));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, choose(open(PaientMes.class, pick), "张三"));
        run(() -> cache().isEmpty());
        JsonObject c = server.state.find("device_cases", "uid", "2001");
        assertEquals(WATCH, c.get("device_code").getAsString());
        assertEquals("[97,72,96,75,98,71,95,70,94,68,96,69,97,73]", c.getAsJsonObject("data").getAsJsonObject("spo2").get("Data").toString());
        assertEquals("张三", c.getAsJsonObject("data").getAsJsonObject("spo2").getAsJsonObject("PatientInfo").get("UserName").getAsString());
    }

    @Test
    public void sp10ReadsShowsAndUploadsTheTickedTest() throws Exception {
        DeviceDetailSP10Activity a = open(DeviceDetailSP10Activity.class, openBound(new Sp10Spirometer(SPIRO, "PULM0001")));
        Intent list = started(a, DataList.class);
        assertEquals("3.45", text(a, device_FVC));
        assertEquals("2.8", text(a, device_FEV1));
        assertEquals("7.2", text(a, device_PEF));
        DataList d = open(DataList.class, list);
        ListView tests = d.findViewById(lv_data);
        assertEquals(2, tests.getCount());
        tapRow(tests, 1);
        d.findViewById(tv_upload).performClick();
        confirm();
        Intent pick = forResult(d, PaientMes.class);
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, choose(open(PaientMes.class, pick), "李四"));
        run(() -> tests.getCount() == 1);
        JsonObject plum = server.state.find("device_cases", "uid", "2002").getAsJsonObject("data").getAsJsonObject("plum");
        assertEquals(1, plum.getAsJsonArray("Data").size());
        assertEquals("3520.0", plum.getAsJsonArray("Data").get(0).getAsJsonObject().getAsJsonObject("Paraminfo").get("FVC").getAsString());
        assertTrue(cache().values().iterator().next().toString().contains("\"FVC\":\"3450.0\""));
    }

    @Test
    public void historyUploadsAndDeletesCachedRecords() throws Exception {
        DeviceDetail4LePlusActivity w = open(DeviceDetail4LePlusActivity.class, openBound(new Spo2Watch(WATCH, "SpO202A1")));
        shadowOf(w).receiveResult(forResult(w, PaientMes.class), Activity.RESULT_CANCELED, null);
        DeviceDetailSP10Activity s = open(DeviceDetailSP10Activity.class, openBound(new Sp10Spirometer(SPIRO, "PULM0001")));
        run(s::isFinishing);
        hub().findViewById(history_data).performClick();
        HistoryDataActivity h = open(HistoryDataActivity.class, started(main.get(), HistoryDataActivity.class));
        ListView rows = h.findViewById(m_listview);
        assertEquals(2, rows.getCount());
        tapRow(rows, rows.getAdapter().getItem(0).toString().contains("\"spo2\"") ? 0 : 1);
        confirm();
        ShadowDialog.getLatestDialog().findViewById(sleepdata).performClick();
        Intent pick = forResult(h, PaientMes.class);
        shadowOf(h).receiveResult(pick, Activity.RESULT_OK, choose(open(PaientMes.class, pick), "王五"));
        run(() -> rows.getCount() == 1);
        assertEquals(WATCH, server.state.find("device_cases", "uid", "2003").get("device_code").getAsString());
        tapRow(rows, 0);
        DataCachaActivity d = open(DataCachaActivity.class, started(h, DataCachaActivity.class));
        ListView tests = d.findViewById(m_listview);
        tapRow(tests, 0);
        d.findViewById(upload_id).performClick();
        confirm();
        pick = forResult(d, PaientMes.class);
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, choose(open(PaientMes.class, pick), "赵六"));
        run(() -> tests.getCount() == 1);
        assertEquals("11", server.state.find("device_cases", "uid", "2004").get("device_type").getAsString());
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        confirm();
        assertTrue(cache().isEmpty());
        assertTrue(h.isFinishing());
    }
}
