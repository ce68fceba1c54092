package com.dratator.dratator.activity.datacollect;

import static com.dratator.dratator.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.dratator.dratator.activity.mycenter.ServerTestBase;
import com.dratator.dratator.bluetooth.*;
import com.dratator.dratator.MainActivity;
import com.dratator.dratator.data.*;
import com.dratator.dratator.utils.*;
import com.dratator.devices.*;
import com.dratator.devices.DuoCanBand.Ask;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends ServerTestBase {
    static final String BPW = "C4:7F:0E:12:34:56", HEAD = "D0:C1:00:00:00:01", CHEST = "D0:C2:00:00:00:02";
    final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper with its clock moving until done holds. */
    static void run(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 900 && !done.getAsBoolean(); i++) {
            Thread.sleep(4);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    static <V extends View> V v(Object o, int id) { return (V) (o instanceof View ? ((View) o).findViewById(id) : ((Activity) o).findViewById(id)); }
    static String text(Object o, int id) { return ((TextView) v(o, id)).getText().toString(); }
    static String row(ListView l, int i, int... ids) {
        View r = l.getAdapter().getView(i, null, l);
        return String.join(" ", Arrays.stream(ids).mapToObj(id -> text(r, id)).toArray(String[]::new));
    }
    static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    <S extends Service> void bindable(Class<S> c) {
        S s = Robolectric.buildService(c).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c), s.onBind(null));
    }

    ActivityController<DeviceDetail4BPWActivity> bc;

    /** Binds d as DeviceSearchActivity does, taps its hub row: the screen's intent. */
    Intent fromHub(DeviceSearchData d) {
        DeviceData b = new DeviceData();
        b.SetDeviceDataInfo(d);
        new FileUtil(app).saveFile(JsonUtils.toJson(b), b.sn);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) m.getSupportFragmentManager().findFragmentById(framelayout_id).getView().findViewById(device_list)).performItemClick(null, 0, 0);
        return next(m);
    }

    /** Opens the BPW screen from the hub, and waits for the download. */
    DeviceDetail4BPWActivity openBpw() throws Exception {
        loginAndStore("13800000001", "abc12345");
        bindable(CYBPWBluetoothLeService.class);
        DeviceSearchData d = new DeviceSearchData();
        d.name = "BPW-3456";
        d.address = BPW;
        DeviceDetail4BPWActivity a = (bc = Robolectric.buildActivity(DeviceDetail4BPWActivity.class, fromHub(d)).setup()).get();
        run(() -> "上传".equals(text(a, tv_status)));
        return a;
    }

    /** Picks the followed patient in PaientMes, saves, and hands the result back to the caller. */
    void choosePatient(Activity from, String where, String name) throws Exception {
        Intent i = next(from);
        assertEquals(where, i.getStringExtra("where"));
        PaientMes pm = Robolectric.buildActivity(PaientMes.class, i).setup().get();
        ViewGroup rv = v(pm, swipe_target);
        BooleanSupplier listed = () -> {
            rv.measure(View.MeasureSpec.EXACTLY | 4000, View.MeasureSpec.EXACTLY | 20000);
            rv.layout(0, 0, 4000, 20000);
            return rv.getChildCount() > 1;
        };
        run(listed);
        for (int k = 1; k < rv.getChildCount(); k++) {
            if (name.equals(text(rv.getChildAt(k), tv_mypaient_name))) rv.getChildAt(k).performClick();
        }
        listed.getAsBoolean();
        v(rv.getChildAt(0), tv_sure).performClick();
        run(pm::isFinishing);
        shadowOf(from).receiveResult(i, shadowOf(pm).getResultCode(), shadowOf(pm).getResultIntent());
    }

    JsonObject upload(String type) throws Exception {
        run(() -> server.state.find("device_cases", "device_type", type) != null);
        return server.state.find("device_cases", "device_type", type);
    }

    @Test
    public void bpwReadsShowsChoosesPatientUploadsAndClears() throws Exception {
        BpwRecorder dev = new BpwRecorder(BPW);
        DeviceDetail4BPWActivity a = openBpw();
        assertEquals("76%", text(a, tv_battery));
        ListView l = v(a, datalistview);
        assertEquals(3, l.getAdapter().getCount());
        assertEquals("128 82 71", row(l, 0, datasysh, datadia, datapul));
        assertTrue(text(a, tv_datetime).startsWith(Calendar.getInstance().get(Calendar.YEAR) + "/"));

        v(a, tv_status).performClick();
        choosePatient(a, "8", "张三");
        JsonObject up = upload("16");
        assertEquals("2001", up.get("uid").getAsString());
        assertEquals("C47F0E123456", up.get("device_code").getAsString());
        JsonObject bp = up.getAsJsonObject("data").getAsJsonObject("BP");
        assertEquals("2026/12/14 22:00*128*82*71", bp.getAsJsonArray("Data").get(0).getAsString());
        assertEquals("张三", bp.getAsJsonObject("PatientInfo").get("UserName").getAsString());
        run(() -> dev.readings.isEmpty() && l.getAdapter().getCount() == 0);
    }

    @Test
    public void bpwScheduleIsReadAndSet() throws Exception {
        BpwRecorder dev = new BpwRecorder(BPW);
        DeviceDetail4BPWActivity a = openBpw();
        v(a, bar_right_image).performClick();
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        p.getContentView().findViewById(setcolock).performClick();
        run(() -> shadowOf(a).peekNextStartedActivity() != null);
        bc.pause();
        BPWColockActivity s = Robolectric.buildActivity(BPWColockActivity.class, next(a)).setup().get();
        ListView l = v(s, lv_colock);
        assertEquals("07:00 22:00 (时间间隔30分钟）", row(l, 0, starttime, endtime, jiange));
        assertEquals("22:00 07:00 (时间间隔60分钟）", row(l, 1, starttime, endtime, jiange));

        v(s, tv_reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(() -> v(s, rl_loading).getVisibility() == View.GONE && "22:00".equals(row(v(s, lv_colock), 0, starttime)));
        l = v(s, lv_colock);
        assertEquals("22:00 06:00 (时间间隔60分钟）", row(l, 0, starttime, endtime, jiange));
        assertEquals("06:00 22:00 (时间间隔30分钟）", row(l, 1, starttime, endtime, jiange));
        assertArrayEquals(new int[]{6, 0, 22, 0, 30}, dev.schedule.get(1));

        s.finish();
        bc.resume();
        v(a, bar_right_image).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(setcolock).performClick();
        run(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(2, ((List<?>) next(a).getSerializableExtra("colocklist")).size());
        assertNull(next(a));
    }

    ActivityController<DeviceDetail4NewDuoCanActivity> dc;

    /** The DuoCan screen: head band from the hub; the pair with the hub's extras (its bound file loses the partner). */
    DeviceDetail4NewDuoCanActivity openBand(boolean pair) throws Exception {
        loginAndStore("13800000001", "abc12345");
        bindable(DuoCanBluetoothLeService.class);
        bindable(DuoCan2BluetoothLeService.class);
        DeviceSearchData d = new DeviceSearchData();
        d.name = d.headName = "DC01Head";
        d.address = d.sn = d.headaddress = HEAD;
        d.chestname = "DC01Chest";
        d.chestaddress = CHEST;
        if (pair) {
            d.name += "&DC01Chest";
            d.address = d.sn = HEAD + "&" + CHEST;
            d.ismatchDevices = 1;
        }
        dc = Robolectric.buildActivity(DeviceDetail4NewDuoCanActivity.class, pair ? new Intent(app, DeviceDetail4NewDuoCanActivity.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, d).putExtra("EXTRA_device_name", d.name).putExtra("sn", d.sn) : fromHub(d)).setup();
        DeviceDetail4NewDuoCanActivity a = dc.get();
        run(() -> text(a, tv_devicecount).equals(pair ? "已连接2个设备" : "已连接1个设备") && "85%".equals(text(a, pair ? tv_chestbattery : tv_headbattery)));
        return a;
    }

    @Test
    public void duoCanPairDownloadsChoosesPatientUploadsAndClears() throws Exception {
        DuoCanBand band = new DuoCanBand(HEAD, true), chest = new DuoCanBand(CHEST, false);
        DeviceDetail4NewDuoCanActivity a = openBand(true);
        assertEquals("未记录", text(a, tv_chestrecordstatues));
        band.expect(Ask.START_TIME, Ask.RECORDS, Ask.DELETE);
        chest.expect(Ask.START_TIME, Ask.RECORDS, Ask.DELETE);
        v(a, tv_uploaddata).performClick();
        ShadowDialog.getLatestDialog().findViewById(nosleepdata).performClick();
        run(() -> shadowOf(a).peekNextStartedActivity() != null);
        choosePatient(a, "11", "李四");
        JsonObject up = upload("18");
        assertEquals("2002", up.get("uid").getAsString());
        assertEquals("27", up.get("case_type").getAsString());
        JsonObject data = up.getAsJsonObject("data").getAsJsonObject("dc").getAsJsonObject("Data");
        assertEquals("[97,95,92]", data.getAsJsonObject("Head").get("spo2").toString());
        assertEquals("[800,820,840]", data.getAsJsonObject("Head").get("rr").toString());
        assertEquals("[72,70]", data.getAsJsonObject("Chest").get("hr").toString());
        assertEquals("DC01Head&DC01Chest", up.get("device_name").getAsString());
        run(() -> band.records.isEmpty() && chest.records.isEmpty());
    }

    @Test
    public void duoCanStartsRecordingAfterClearing() throws Exception {
        DuoCanBand band = new DuoCanBand(HEAD, true);
        DeviceDetail4NewDuoCanActivity a = openBand(false);
        band.expect(Ask.DELETE, Ask.START, Ask.COUNT, Ask.STATUS);
        v(a, tv_startrecord).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(() -> {
            TextView t = ShadowDialog.getLatestDialog().findViewById(tv_message);
            return t != null && "设备开启记录成功!".equals(t.getText().toString());
        });
        assertEquals("已记录", text(a, tv_headrecordstatues));
        assertTrue(band.recording && band.records.isEmpty());
    }

    @Test
    public void duoCanLiveViewShowsHeadAndChestValues() throws Exception {
        DuoCanBand band = new DuoCanBand(HEAD, true), chest = new DuoCanBand(CHEST, false);
        DeviceDetail4NewDuoCanActivity a = openBand(true);
        v(a, rl_realtime).performClick();
        Intent i = next(a);
        dc.pause();
        band.expect(Ask.PARAMS_ON, Ask.WAVE_ON);
        DuoCanRealTimeDataActivity live = Robolectric.buildActivity(DuoCanRealTimeDataActivity.class, i).setup().get();
        run(() -> "96".equals(text(live, tv_spo2)));
        assertEquals("72 800 36.5 摄氏度 仰卧", text(live, tv_pluse) + " " + text(live, tv_RR) + " " + text(live, tv_TEMP) + " " + text(live, tv_sleep));
        chest.expect(Ask.PARAMS_ON, Ask.WAVE_ON);
        v(live, rb_chest).performClick();
        run(() -> v(live, tv_heart) != null && "75".equals(text(live, tv_heart)));
        assertEquals("17 800", text(live, tv_breath) + " " + text(live, tv_RR));
    }
}
