/*
 * Exercises the patient report screens end to end under Robolectric against the test server held
 * by ServerTestBase, plus the device management and device hub screens. Most tests log in, open
 * MainActivity, switch to the patients tab, find the named patient's row and open
 * ReportAllActivity, which must show nine report rows. From there, tap() clicks a row and polls
 * for the started intent, and open() builds whichever activity that intent names. Some tests edit
 * or add records in server.state after the list has loaded but before a report opens, so the
 * screen reads the changed data.
 */
package com.dratator.dratator.activity.mypaient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.andexert.calendarlistview.library.DayPickerView;
import com.dratator.dratator.MainActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.datacollect.DeviceSearchActivity;
import com.dratator.dratator.activity.mycenter.DeviceManageActivity;
import com.dratator.dratator.activity.mycenter.ServerTestBase;
import com.dratator.dratator.data.DeviceSearchData;
import com.dratator.dratator.utils.FileUtil;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonParser;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Reports of a patient (list, routing, access code, PDF, calendar, FEV1 trend) and the device screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ReportJobsTest extends ServerTestBase {

    /**
     * Stores the login first, then builds MainActivity and runs it through create, start and
     * resume with setup(); every test that starts from the main screen goes through here.
     */
    private MainActivity main() throws InterruptedException {
        loginAndStore("13800000001", "abc12345");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Resolves the activity class from the intent's component name at run time, so one helper can
     * launch any screen; it only works for explicit intents, and the unchecked cast fails with
     * ClassCastException if the caller assigns it to a different activity type.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent i) throws Exception {
        return (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so a second call for the
     * same start gives null.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** 张三's reports, opened by his row's 查看报告 on the patients tab. */
    private ReportAllActivity openReports() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.my_patient).performClick();
        // A one-element array lets the polling lambda store the row it finds, because lambdas may
        // only capture effectively final locals.
        View[] row = new View[1];
        await(() -> {
            // The list is null until the patients fragment has its view, so the loop re-checks it
            // on each pass; only laid-out children are scanned.
            for (int i = 0; list(main) != null && i < list(main).getChildCount(); i++) {
                if ("张三".equals(text(list(main).getChildAt(i), R.id.tv_mypaient_name))) row[0] = list(main).getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.look_report).performClick();
        ReportAllActivity a = open(next(main));
        // The other tests index rows 0 to 8 directly, so the list must hold exactly nine children
        // before any of them runs.
        await(() -> list(a).getChildCount() == 9);
        return a;
    }

    /**
     * swipe_target is the list id on the patients tab, the report list and the day list, so this
     * one lookup serves all three screens.
     */
    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.swipe_target);
    }

    /**
     * A row may start its screen only after an asynchronous step, so the click is followed by
     * polling until an intent appears, and that first intent is returned.
     */
    private static Intent tap(Activity a, int row) throws InterruptedException {
        list(a).getChildAt(row).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = next(a)) != null);
        return next[0];
    }

    private static String text(Object v, int id) {
        // Takes either an activity or a view, so the same helper reads screen fields and list-row
        // fields; it throws if the id is missing or is not a TextView.
        return ((TextView) (v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id))).getText().toString();
    }

    @Test
    public void eachReportTypeOpensItsScreen() throws Exception {
        ReportAllActivity a = openReports();
        server.state.find("reports", "id", "3003").getAsJsonObject("boot").getAsJsonObject("patientInfo").addProperty("Height", ""); // row 6's patient has no height
        server.state.find("reports", "id", "3002").getAsJsonObject("boot").getAsJsonObject("patientInfo").addProperty("Gender", ""); // row 7's has no sex, yet is an adult
        // The three arrays are index-aligned with the report rows; the null at index 2 skips the
        // child report, which needs an access code and has its own test.
        String[] screens = {"P10Dashboard", "ReportView", null, "DuoCanReport", "NewSpoReport", "BPWReport", "P10Dashboard", "CMS50SDashboard", "Dashboard"};
        int[] views = {R.id.tv_stytle, R.id.text, 0, R.id.tv_tempvalue, R.id.tv_minSpo2, R.id.tv_AllDaySBP, R.id.tv_stytle, R.id.odi_text, R.id.report_tv_pulse_value};
        String[] values = {"无效", "1/1", null, "37.5\u2103", "87", "135", "阻塞性", "16.5", "68"}; // one value each shows from its report
        Activity d = null;
        for (int i = 0; i < 9; i++) {
            if (screens[i] == null) continue;
            // d keeps the last screen opened, which is row 8's DashboardActivity, for the checks
            // after the loop.
            Activity screen = d = open(tap(a, i));
            assertEquals(screens[i] + "Activity", screen.getClass().getSimpleName());
            int v = i;
            // Report screens fill their fields asynchronously, so the loop polls until the
            // expected text shows before it asserts.
            await(() -> text(screen, views[v]).equals(values[v]));
            assertEquals(values[i], text(screen, views[i]));
        }
        // These three values come from row 8's DashboardActivity, the last screen the loop opened.
        assertEquals("7.2", text(d, R.id.report_tv_oxygen_value));
        assertEquals("2.1", text(d, R.id.report_tv_SPO2_value));
        assertEquals("7", text(d, R.id.report_pointer_text));
    }

    @Test
    public void childReportOpensOnlyWithTheRightAccessCode() throws Exception {
        ReportAllActivity a = openReports();
        // The wrong code is tried first and then the right one; the toast is reset on each pass so
        // the latest toast belongs to that attempt, and 1234 must raise no toast.
        for (String code : new String[]{"9999", "1234"}) {
            ShadowToast.reset();
            list(a).getChildAt(2).performClick();
            // Each click on the child row shows a new dialog, so the latest dialog is the one for
            // this pass.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.modify_edit)).setText(code);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // peekNextStartedActivity leaves the intent queued, so the class check after the loop
            // can still take it with next().
            await(() -> ShadowToast.getLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(code.equals("9999") ? "访问码错误" : null, ShadowToast.getTextOfLatestToast());
        }
        assertEquals(ChildDashboardActivity.class.getName(), next(a).getComponent().getClassName());
        // A correct code must also mark the report as confirmed on the server.
        assertEquals("1", server.state.find("reports", "id", "3007").get("is_child_confirmed").getAsString());
    }

    @Test
    public void calendarDayOpensItsTypesAndItsList() throws Exception {
        ReportAllActivity a = openReports();
        a.findViewById(R.id.bar_right_text).performClick();
        ReportCalendar c = open(next(a));
        RecyclerView months = (RecyclerView) c.findViewById(R.id.pickerView);
        // h is the height of one month view; y starts past the touch slop, so the first move
        // counts as a drag rather than a tap.
        int h = months.getChildAt(0).getHeight(), y = ViewConfiguration.get(c).getScaledTouchSlop() + 100;
        months.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        Calendar now = Calendar.getInstance();
        // back counts month steps to the target month, where MONTH is zero-based: in the same year
        // with MONTH 3, back is 0*12+3+1 = 4, which gives three full month heights and a final
        // half step.
        int back = (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) + 1;
        for (int i = 1; i <= back; i++) { // drag back to January 2026
            // Each move is 400 ms after the last and lowers the finger by one month height, which
            // scrolls the list back to earlier months; the final step moves only h/2.
            months.dispatchTouchEvent(MotionEvent.obtain(0, 400 * i, MotionEvent.ACTION_MOVE, 100, y += i < back ? h : h / 2, 0));
        }
        months.dispatchTouchEvent(MotionEvent.obtain(0, 400 * back + 1000, MotionEvent.ACTION_UP, 100, y, 0));
        // Marked days are filled in after the scroll settles, so the test polls for the day's
        // entry before checking its colour.
        await(() -> ((DayPickerView) months).getSpecifiedDays().get("2026-01-05") != null);
        assertEquals(c.getResources().getColor(R.color.color_qingdu), ((DayPickerView) months).getSpecifiedDays().get("2026-01-05").color);
        View jan = months.getChildAt(0);
        // top is a 60 dp header; x is 1.5 column widths and y is 1.5 row heights below the header,
        // the centre of the second column in the second row. For a 700 px wide month view, x =
        // 700/7*1.5 = 150.
        float top = 60 * c.getResources().getDisplayMetrics().density, x = jan.getWidth() / 7f * 1.5f, y1 = top + (jan.getHeight() - top) / 6f * 1.5f;
        jan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y1, 0)); // the 5th: row 2, Monday
        jan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y1, 0));
        ReportTypeActivity types = open(next(c));
        // The type counts are read only after the loading view is gone.
        await(() -> types.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        assertEquals("1", text(types, R.id.spo2_count));
        assertEquals("0", text(types, R.id.sp10_count));
        types.findViewById(R.id.spo_item).performClick();
        DayReportListActivity day = open(next(types));
        await(() -> list(day).getChildCount() > 0);
        assertEquals(1, list(day).getChildCount());
        assertEquals(DashboardActivity.class.getName(), tap(day, 0).getComponent().getClassName());
    }

    @Test
    public void fev1TrendShowsTheBestBlowOfTheYear() throws Exception {
        // Row 6 is a P10 report, which opens P10DashboardActivity.
        P10DashboardActivity p = open(tap(openReports(), 6));
        // A non-empty tv_feiage shows that the report has loaded, so its trend button can be used.
        await(() -> text(p, R.id.tv_feiage).length() > 0);
        p.findViewById(R.id.look_qushi_button).performClick();
        MyReportDraw d = open(next(p));
        assertEquals("张三", text(d, R.id.tv_mypaient_name));
        LineChart chart = (LineChart) d.findViewById(R.id.lineChart);
        // The click is repeated on every poll until the chart has at least one data set;
        // performClick returns true only when a listener is set.
        await(() -> d.findViewById(R.id.btn_365).performClick() && !chart.getData().getDataSets().isEmpty());
        List<Entry> points = chart.getData().getDataSets().get(0).getValues();
        assertEquals(1, points.size()); // 01-18 has no A/B/C blow: no point
        assertEquals(2.61f, points.get(0).getY(), 0.001f);
    }

    /** The trend screen that look_qushi_button on report screen opens; the chart's values once drawn. */
    private static List<Float> trend(Activity report, String title) throws Exception {
        report.findViewById(R.id.look_qushi_button).performClick();
        Activity t = open(next(report));
        assertEquals(title, text(t, R.id.bar_title));
        LineChart chart = (LineChart) t.findViewById(R.id.lineChart);
        // The chart's data stays null until it is drawn, so the values are read only after that.
        await(() -> chart.getData() != null);
        List<Float> values = new ArrayList<>();
        // Only the first data set is read, and its Y values are kept in dataset order.
        for (Entry e : chart.getData().getDataSets().get(0).getValues()) values.add(e.getY());
        return values;
    }

    @Test
    public void spo2TrendChartsTheOdiOfEachSpo2ReportOldestFirst() throws Exception {
        // Row 7 is the CMS50S report; its lowest-saturation text waits on the patient's data.
        Activity d = open(tap(openReports(), 7));
        await(() -> text(d, R.id.lsao2_min_text).equals("80%")); // the patient's age is known
        assertEquals(List.of(7.2f, 16.5f, 4.0f), trend(d, "血氧趋势图（ODI4）"));
    }

    @Test
    public void bpTrendChartsTheGradeOfEachBpReport() throws Exception {
        ReportAllActivity a = openReports();
        // The added record has the BP case type and belongs to the same patient, so the trend
        // gains a second point with this record's degree.
        server.state.table("reports").add(JsonParser.parseString("{id:'3100',patient_uid:'2001',casetype:'23',report_time2:1768780800,severity:{degree:'3'}}"));
        // Row 5 is the BP report, which opens BPWReportActivity.
        Activity b = open(tap(a, 5));
        assertEquals(List.of(2f, 3f), trend(b, "血压分级趋势图"));
    }

    @Test
    public void deviceIsAddedListedAndUnbound() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.my_center).performClick();
        await(() -> main.findViewById(R.id.m_listview) != null);
        ((ListView) main.findViewById(R.id.m_listview)).performItemClick(null, 1, 1);
        // The controller is kept so the management screen can be paused while the add screen is in
        // front and resumed afterwards.
        ActivityController<DeviceManageActivity> mc = Robolectric.buildActivity(DeviceManageActivity.class, next(main)).setup();
        ListView list = (ListView) mc.get().findViewById(R.id.swipe_target);
        await(() -> mc.get().findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);
        mc.get().findViewById(R.id.bar_right_text).performClick();
        // Pausing here stands in for the add screen covering the management screen; it is resumed
        // before the list is expected to show the device.
        mc.pause();
        String type = null;
        // The same serial is submitted twice: the first pass must finish the add screen, and the
        // second must stay open showing the already-bound toast.
        for (int i = 0; i < 2; i++) {
            Activity add = open(next(mc.get()));
            type = ((Spinner) add.findViewById(R.id.spinner)).getSelectedItem().toString();
            ((EditText) add.findViewById(R.id.device_sn)).setText("SN50S0001");
            add.findViewById(R.id.add_id).performClick();
            await(() -> add.isFinishing() || "该设备已被绑定".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(i == 0, add.isFinishing());
            // Only after the first pass is the add screen reopened for the duplicate attempt.
            if (i == 0) mc.get().findViewById(R.id.bar_right_text).performClick();
        }
        assertEquals(1, server.state.table("bind_devices").size());
        mc.resume();
        await(() -> list.getChildCount() == 1);
        assertEquals("SN50S0001 " + type, text(list.getChildAt(0), R.id.device_sn_id) + " " + text(list.getChildAt(0), R.id.device_type_id));
        list.getChildAt(0).findViewById(R.id.delete_id).performClick();
        // Deleting asks for confirmation first, and the binding must leave the server table as
        // well as the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> list.getChildCount() == 0);
        assertEquals(0, server.state.table("bind_devices").size());
    }

    @Test
    public void hubListsBoundDevicesAndOpensSearchAndHistory() throws Exception {
        // A saved device file, named by its serial, and one stored measurement record are seeded
        // before MainActivity is built.
        DeviceSearchData saved = new DeviceSearchData();
        saved.name = "SpO209A1";
        saved.sn = "00:11:22:33:44:55";
        Application app = RuntimeEnvironment.getApplication();
        new FileUtil(app).saveFile(new com.google.gson.Gson().toJson(saved), saved.sn);
        app.getSharedPreferences("1001", 0).edit().putString("1767571200",
                "{\"spo2\":{\"sn_name\":\"SpO209A1\",\"deviceType\":2,\"start_time\":1767571200,\"Data\":[97,70]}}").commit();
        MainActivity main = main();
        ListView[] list = new ListView[1];
        // The device list view does not exist until the hub fragment is created, so the test polls
        // for it and for its single row.
        await(() -> (list[0] = (ListView) main.findViewById(R.id.device_list)) != null && list[0].getChildCount() == 1);
        // The row shows the device name and serial joined by two spaces.
        assertEquals("SpO209A1  00:11:22:33:44:55", text(list[0].getChildAt(0), R.id.device_name));
        main.findViewById(R.id.device_search).performClick();
        Intent search = next(main);
        // The search intent carries the saved devices as a serializable list, and the first entry
        // is the seeded serial.
        assertEquals(saved.sn, ((ArrayList<DeviceSearchData>) search.getSerializableExtra("device")).get(0).sn);
        assertFalse(((DeviceSearchActivity) open(search)).isFinishing());
        main.findViewById(R.id.history_data).performClick();
        ListView records = (ListView) open(next(main)).findViewById(R.id.m_listview);
        assertEquals(1, records.getChildCount());
        assertEquals("ID:SpO209A1", text(records.getChildAt(0), R.id.watch_id));
        // The stored record's type is shown as CMS50K in the history list.
        assertEquals("CMS50K", text(records.getChildAt(0), R.id.watch_type));
    }
}
