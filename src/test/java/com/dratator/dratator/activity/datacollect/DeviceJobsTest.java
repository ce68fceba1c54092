/*
 * Drives the detail screens of a BPW recorder and of DuoCan head and chest bands against simulated
 * devices and the test server. Each test logs in and registers the device's Bluetooth service for
 * binding. It then opens the screen either as the hub would after a bind (fromHub) or with
 * explicit extras, and run advances the main looper until the screen has read the device.
 * choosePatient carries the patient pick back to the calling screen, and upload waits for the case
 * the server stores. Tests check screen texts, the uploaded case and the simulated device's state
 * afterwards.
 */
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
import java.util.function.ToIntFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends ServerTestBase {
    /**
     * DataCollectJobsTest reuses these addresses for its paired bind test.
     */
    static final String BPW = "C4:7F:0E:12:34:56", HEAD = "D0:C1:00:00:00:01", CHEST = "D0:C2:00:00:00:02";
    final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper with its clock moving until done holds. */
    static void run(BooleanSupplier done) throws Exception {
        // Up to 900 rounds of 100 ms simulated time give about 90 seconds; a short real sleep
        // between rounds lets other threads progress.
        for (int i = 0; i < 900 && !done.getAsBoolean(); i++) {
            Thread.sleep(4);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the loop, so a timeout fails with an assertion.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Finds a view in either a view or an activity; the cast is unchecked, so a wrong target type
     * fails where the caller uses it.
     */
    static <V extends View> V v(Object o, int id) { return (V) (o instanceof View ? ((View) o).findViewById(id) : ((Activity) o).findViewById(id)); }
    static String text(Object o, int id) { return ((TextView) v(o, id)).getText().toString(); }
    /**
     * Builds row i afresh and joins the texts of the given ids with single spaces.
     */
    static String row(ListView l, int i, int... ids) {
        View r = l.getAdapter().getView(i, null, l);
        return String.join(" ", Arrays.stream(ids).mapToObj(id -> text(r, id)).toArray(String[]::new));
    }
    /**
     * Pops the next started activity, or null when none is queued, which the schedule test relies
     * on to prove a single start.
     */
    static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    <S extends Service> void bindable(Class<S> c) {
        S s = Robolectric.buildService(c).create().get();
        // Registers the service's binder for its class intent, so the screen's bindService
        // connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c), s.onBind(null));
    }

    /**
     * Kept so the schedule test can pause and resume the BPW screen around the clock screen.
     */
    ActivityController<DeviceDetail4BPWActivity> bc;

    /** Binds d as DeviceSearchActivity does, taps its hub row: the screen's intent. */
    Intent fromHub(DeviceSearchData d) {
        DeviceData b = new DeviceData();
        b.SetDeviceDataInfo(d);
        // The device file is saved under its sn, and the MainActivity built next lists it on the
        // hub.
        new FileUtil(app).saveFile(JsonUtils.toJson(b), b.sn);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) m.getSupportFragmentManager().findFragmentById(framelayout_id).getView().findViewById(device_list)).performItemClick(null, 0, 0);
        return next(m);
    }

    /** Opens the BPW screen from the hub, and waits for the download. */
    DeviceDetail4BPWActivity openBpw(BpwRecorder dev) throws Exception {
        loginAndStore("13800000001", "abc12345");
        bindable(CYBPWBluetoothLeService.class);
        DeviceSearchData d = new DeviceSearchData();
        d.name = dev.device.getName();
        d.address = dev.address;
        DeviceDetail4BPWActivity a = (bc = Robolectric.buildActivity(DeviceDetail4BPWActivity.class, fromHub(d)).setup()).get();
        // The status label switching to this text marks the end of the download.
        run(() -> "上传".equals(text(a, tv_status)));
        return a;
    }

    /** Picks the followed patient in PaientMes, saves, and hands the result back to the caller. */
    void choosePatient(Activity from, String where, String name) throws Exception {
        Intent i = next(from);
        // The where extra names the asking screen; the tests expect 8 from the BPW screen and 11
        // from the DuoCan screen.
        assertEquals(where, i.getStringExtra("where"));
        PaientMes pm = Robolectric.buildActivity(PaientMes.class, i).setup().get();
        ViewGroup rv = v(pm, swipe_target);
        BooleanSupplier listed = () -> {
            // Exact 4000 by 20000 measuring and layout attach the rows; more than one child means
            // patient rows follow child 0, which holds the save button.
            rv.measure(View.MeasureSpec.EXACTLY | 4000, View.MeasureSpec.EXACTLY | 20000);
            rv.layout(0, 0, 4000, 20000);
            return rv.getChildCount() > 1;
        };
        run(listed);
        for (int k = 1; k < rv.getChildCount(); k++) {
            if (name.equals(text(rv.getChildAt(k), tv_mypaient_name))) rv.getChildAt(k).performClick();
        }
        // Laid out again so the click's change is in place before the save.
        listed.getAsBoolean();
        v(rv.getChildAt(0), tv_sure).performClick();
        run(pm::isFinishing);
        // The patient screen's result code and intent are replayed into the caller as its activity
        // result.
        shadowOf(from).receiveResult(i, shadowOf(pm).getResultCode(), shadowOf(pm).getResultIntent());
    }

    JsonObject upload(String type) throws Exception {
        // Waits for any case of this device type on the server and returns the one found.
        run(() -> server.state.find("device_cases", "device_type", type) != null);
        return server.state.find("device_cases", "device_type", type);
    }

    /** n readings ten minutes apart from 2026/12/14 00:00. */
    static int[][] readings(int n) {
        int[][] r = new int[n][];
        // Fields are year, month, day, hour, minute and three values; for example i = 130 gives
        // day field 14, hour 21, minute 40 and values 110, 70, 65, and the day field rises by one
        // every 144 readings.
        for (int i = 0; i < n; i++) r[i] = new int[]{26, 12, 14 + i / 144, i / 6 % 24, i % 6 * 10, 100 + i % 60, 60 + i % 30, 55 + i % 40};
        return r;
    }

    @Test
    public void bpwReadsShowsChoosesPatientUploadsAndClears() throws Exception {
        int[][] r = readings(130);
        BpwRecorder dev = new BpwRecorder(BPW, "BPW-3456", r);
        DeviceDetail4BPWActivity a = openBpw(dev);
        // Battery shows as a percentage and the count appears in brackets.
        assertEquals(dev.battery + "% (" + r.length + ")", text(a, tv_battery) + " " + text(a, data_count));
        ListView l = v(a, datalistview);
        assertEquals(r.length, l.getAdapter().getCount());
        // Row 0 holds the first reading's values 100, 60 and 55.
        assertEquals(r[0][5] + " " + r[0][6] + " " + r[0][7], row(l, 0, datasysh, datadia, datapul));
        // The shown date starts with the current year, not the device's year field.
        assertTrue(text(a, tv_datetime).startsWith(Calendar.getInstance().get(Calendar.YEAR) + "/"));

        v(a, tv_status).performClick();
        choosePatient(a, "8", "张三");
        JsonObject up = upload("16");
        assertEquals("2001", up.get("uid").getAsString());
        // device_code is the address with its colons removed.
        assertEquals("C47F0E123456", up.get("device_code").getAsString());
        JsonObject bp = up.getAsJsonObject("data").getAsJsonObject("BP");
        // The last entry is the last reading with "20" before the year field and the values joined
        // by "*"; for 130 readings it ends 21:30*109*69*64.
        assertEquals(String.format("20%d/%d/%d %02d:%02d*%d*%d*%d", Arrays.stream(r[r.length - 1]).boxed().toArray()),
                bp.getAsJsonArray("Data").get(r.length - 1).getAsString());
        assertEquals("张三", bp.getAsJsonObject("PatientInfo").get("UserName").getAsString());
        // After upload, the device's readings and the list both empty.
        run(() -> dev.readings.isEmpty() && l.getAdapter().getCount() == 0);
    }

    @Test
    public void bpwScheduleIsReadAndSet() throws Exception {
        BpwRecorder dev = new BpwRecorder(BPW, "BPW-3456", readings(3));
        DeviceDetail4BPWActivity a = openBpw(dev);
        v(a, bar_right_image).performClick();
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        // The right bar image opens a popup whose setcolock item starts the clock screen.
        p.getContentView().findViewById(setcolock).performClick();
        run(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The BPW screen is paused while the clock screen runs in front of it.
        bc.pause();
        BPWColockActivity s = Robolectric.buildActivity(BPWColockActivity.class, next(a)).setup().get();
        ListView l = v(s, lv_colock);
        // Each row shows start, end and interval label; the device begins with two entries.
        assertEquals("07:00 22:00 (时间间隔30分钟）", row(l, 0, starttime, endtime, jiange));
        assertEquals("22:00 07:00 (时间间隔60分钟）", row(l, 1, starttime, endtime, jiange));

        v(s, tv_reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list view is fetched afresh on each poll, since the reset list may replace the old
        // one; the wait ends when loading is hidden and row 0 starts at 22:00.
        run(() -> v(s, rl_loading).getVisibility() == View.GONE && "22:00".equals(row(v(s, lv_colock), 0, starttime)));
        l = v(s, lv_colock);
        assertEquals("22:00 06:00 (时间间隔60分钟）", row(l, 0, starttime, endtime, jiange));
        assertEquals("06:00 22:00 (时间间隔30分钟）", row(l, 1, starttime, endtime, jiange));
        // After reset the device's second entry is 6, 0, 22, 0, 30, matching row 1.
        assertArrayEquals(new int[]{6, 0, 22, 0, 30}, dev.schedule.get(1));
        // Each triple is the row to click and the hour and minute set on its picker.
        for (int[] t : new int[][]{{rl_starttime, 10, 1}, {rl_endtime, 10, 0}}) {
            v(s, t[0]).performClick();
            TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
            d.updateTime(t[1], t[2]);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // With the pickers set to (10,1) and (10,0), the screen shows 10:30 and 10:00.
        assertEquals("10:30 10:00", text(s, tv_setstarttime) + " " + text(s, tv_setendtime));
        v(s, tv_addtime).performClick();
        // Two simulated seconds let the add request finish; the device's first entry stays 22, 0,
        // 6, 0, 60, so adding this slot did not replace it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(new int[]{22, 0, 6, 0, 60}, dev.schedule.get(0));

        s.finish();
        bc.resume();
        v(a, bar_right_image).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(setcolock).performClick();
        run(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Reopened from the resumed BPW screen, the clock screen receives the device's list as
        // colocklist, still two entries.
        assertEquals(2, ((List<?>) next(a).getSerializableExtra("colocklist")).size());
        // The click queued no second start.
        assertNull(next(a));
    }

    /**
     * Kept so the live-view test can pause the DuoCan screen.
     */
    ActivityController<DeviceDetail4NewDuoCanActivity> dc;

    /** The DuoCan screen: head band alone from the hub; with a chest, the pair with the hub's extras (its bound file loses the partner). */
    DeviceDetail4NewDuoCanActivity openBand(DuoCanBand head, DuoCanBand chest) throws Exception {
        loginAndStore("13800000001", "abc12345");
        bindable(DuoCanBluetoothLeService.class);
        bindable(DuoCan2BluetoothLeService.class);
        DeviceSearchData d = new DeviceSearchData();
        d.name = d.headName = head.device.getName();
        // For a single band, sn and headaddress are both the head's address.
        d.address = d.sn = d.headaddress = head.address;
        boolean pair = chest != null;
        if (pair) {
            d.chestname = chest.device.getName();
            d.chestaddress = chest.address;
            d.name += "&" + d.chestname;
            // A pair joins names and addresses with "&" and sets ismatchDevices to 1.
            d.address = d.sn = d.headaddress + "&" + d.chestaddress;
            d.ismatchDevices = 1;
        }
        // A pair opens with explicit extras carrying the search data, name and sn; a single band
        // goes through fromHub.
        dc = Robolectric.buildActivity(DeviceDetail4NewDuoCanActivity.class, pair ? new Intent(app, DeviceDetail4NewDuoCanActivity.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, d).putExtra("EXTRA_device_name", d.name).putExtra("sn", d.sn) : fromHub(d)).setup();
        DeviceDetail4NewDuoCanActivity a = dc.get();
        // Waits for the connected-count label for one or two devices and for the battery text of
        // the band shown: the chest for a pair, otherwise the head.
        run(() -> text(a, tv_devicecount).equals(pair ? "已连接2个设备" : "已连接1个设备") && "85%".equals(text(a, pair ? tv_chestbattery : tv_headbattery)));
        return a;
    }

    /** One column of records, as the app uploads it. */
    static String column(int[][] records, ToIntFunction<int[]> value) {
        // For h with r -> r[0], Arrays.toString gives "[97, 95, 92, 94]", and removing spaces
        // gives "[97,95,92,94]".
        return Arrays.toString(Arrays.stream(records).mapToInt(value).toArray()).replace(" ", "");
    }

    @Test
    public void duoCanPairDownloadsChoosesPatientUploadsAndClears() throws Exception {
        int[][] h = {{97, 68, 3, 32, 4, 12, 165, 2, 1}, {95, 64, 3, 52, 4, 11, 164, 3, 1}, {92, 61, 3, 72, 3, 10, 163, 2, 2}, {94, 66, 4, 2, 3, 12, 165, 2, 1}};
        int[][] c = {{72, 16, 3, 32, 4, 1}, {70, 15, 3, 42, 4, 1}};
        DuoCanBand band = new DuoCanBand(HEAD, "DC07_0001_Head", h), chest = new DuoCanBand(CHEST, "DC07_0001_Chest", c);
        DeviceDetail4NewDuoCanActivity a = openBand(band, chest);
        assertEquals("未记录", text(a, tv_chestrecordstatues));
        band.expect(Ask.START_TIME, Ask.RECORDS, Ask.DELETE);
        chest.expect(Ask.START_TIME, Ask.RECORDS, Ask.DELETE);
        v(a, tv_uploaddata).performClick();
        // The dialog's nosleepdata option is chosen, and the patient pick starts after it.
        ShadowDialog.getLatestDialog().findViewById(nosleepdata).performClick();
        run(() -> shadowOf(a).peekNextStartedActivity() != null);
        choosePatient(a, "11", "李四");
        JsonObject up = upload("18");
        assertEquals("2002", up.get("uid").getAsString());
        assertEquals("27", up.get("case_type").getAsString());
        JsonObject data = up.getAsJsonObject("data").getAsJsonObject("dc").getAsJsonObject("Data");
        assertEquals(column(h, r -> r[0]), data.getAsJsonObject("Head").get("spo2").toString());
        // rr joins two bytes as high*256+low: the first head record gives 3*256+32 = 800, and the
        // last gives 4*256+2 = 1026.
        assertEquals(column(h, r -> r[2] * 256 + r[3]), data.getAsJsonObject("Head").get("rr").toString());
        assertEquals(column(c, r -> r[0]), data.getAsJsonObject("Chest").get("hr").toString());
        assertEquals("DC07_0001_Head&DC07_0001_Chest", up.get("device_name").getAsString());
        // The upload ends by clearing both bands' records.
        run(() -> band.records.isEmpty() && chest.records.isEmpty());
    }

    @Test
    public void duoCanStartsRecordingAfterClearing() throws Exception {
        DuoCanBand band = new DuoCanBand(HEAD, "DC07_0001_Head", new int[]{97, 68, 3, 32, 4, 12, 165, 2, 1});
        DeviceDetail4NewDuoCanActivity a = openBand(band, null);
        band.expect(Ask.DELETE, Ask.START, Ask.COUNT, Ask.STATUS);
        // Starting a recording asks for confirmation; once it is accepted, the band must be
        // cleared and set recording.
        v(a, tv_startrecord).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(() -> {
            // tv_message may be absent in earlier dialogs, hence the null check before the text.
            TextView t = ShadowDialog.getLatestDialog().findViewById(tv_message);
            return t != null && "设备开启记录成功!".equals(t.getText().toString());
        });
        assertEquals("已记录", text(a, tv_headrecordstatues));
        // The band now holds no records and is recording.
        assertTrue(band.recording && band.records.isEmpty());
    }

    @Test
    public void duoCanLiveViewShowsHeadAndChestValues() throws Exception {
        DuoCanBand band = new DuoCanBand(HEAD, "DC07_0001_Head"), chest = new DuoCanBand(CHEST, "DC07_0001_Chest");
        DeviceDetail4NewDuoCanActivity a = openBand(band, chest);
        v(a, rl_realtime).performClick();
        Intent i = next(a);
        // The DuoCan screen is paused as it would be behind the live screen.
        dc.pause();
        band.expect(Ask.PARAMS_ON, Ask.WAVE_ON);
        ActivityController<DuoCanRealTimeDataActivity> lc = Robolectric.buildActivity(DuoCanRealTimeDataActivity.class, i).setup();
        DuoCanRealTimeDataActivity live = lc.get();
        run(() -> "96".equals(text(live, tv_spo2)));
        assertEquals("72 800 36.5 摄氏度 仰卧", text(live, tv_pluse) + " " + text(live, tv_RR) + " " + text(live, tv_TEMP) + " " + text(live, tv_sleep));
        chest.expect(Ask.PARAMS_ON, Ask.WAVE_ON);
        v(live, rb_chest).performClick();
        // tv_heart is checked for null because it is only present after switching to the chest.
        run(() -> v(live, tv_heart) != null && "75".equals(text(live, tv_heart)));
        assertEquals("17 800", text(live, tv_breath) + " " + text(live, tv_RR));
        // Recreating with the chest selected, and again after switching to the head, checks that
        // the screen rebuilds in both states without failing.
        lc.recreate();
        v(lc.get(), rb_head).performClick();
        lc.recreate();
    }
}
