package com.dratator.dratator.activity.mypaient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.calendarlistview.library.DayPickerView;
import com.dratator.dratator.MainActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.mycenter.ServerTestBase;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ReportJobsTest extends ServerTestBase {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 张三's reports, opened by his row's 查看报告 on the patients tab. */
    private ReportAllActivity openReports() throws InterruptedException {
        loginAndStore("13800000001", "abc12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_patient).performClick();
        View[] row = new View[1];
        await(() -> {
            RecyclerView rows = list(main);
            for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                if ("张三".equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_mypaient_name)).getText().toString())) row[0] = rows.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.look_report).performClick();
        ReportAllActivity a = open(ReportAllActivity.class, shadowOf(main).getNextStartedActivity());
        await(() -> list(a).getChildCount() == 8);
        return a;
    }

    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.swipe_target);
    }

    private static Intent tap(Activity a, int row) throws InterruptedException {
        list(a).getChildAt(row).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eachReportTypeOpensItsScreen() throws Exception {
        ReportAllActivity a = openReports();
        String[] screens = {"ReportViewActivity", null, "DuoCanReportActivity", "NewSpoReportActivity",
                "BPWReportActivity", "P10DashboardActivity", "CMS50SDashboardActivity", "DashboardActivity"};
        for (int i = 0; i < 8; i++) {
            if (screens[i] == null) continue;
            Intent next = tap(a, i);
            assertEquals(screens[i], next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            assertTrue(next.getStringExtra("pdf_url").endsWith(".pdf"));
            Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader().loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            long end = System.currentTimeMillis() + 800;
            await(() -> System.currentTimeMillis() > end);
            assertFalse(screen.isFinishing());
        }
        DashboardActivity d = open(DashboardActivity.class, tap(a, 7));
        await(() -> text(d, R.id.report_tv_pulse_value).equals("68"));
        assertEquals("7.2", text(d, R.id.report_tv_oxygen_value));
        assertEquals("2.1", text(d, R.id.report_tv_SPO2_value));
        assertEquals("7", text(d, R.id.report_pointer_text));
    }

    @Test
    public void childReportOpensOnlyWithTheRightAccessCode() throws Exception {
        ReportAllActivity a = openReports();
        for (String code : new String[]{"9999", "1234"}) {
            ShadowToast.reset();
            list(a).getChildAt(1).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.modify_edit)).setText(code);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> ShadowToast.getLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(code.equals("9999") ? "访问码错误" : null, ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChildDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", server.state.find("reports", "id", "3007").get("is_child_confirmed").getAsString());
    }

    @Test
    public void pdfReportIsDownloadedAndItsPagesCounted() throws Exception {
        ReportViewActivity v = open(ReportViewActivity.class, tap(openReports(), 0));
        await(() -> text(v, R.id.text).contains("/"));
        assertTrue(text(v, R.id.text).matches("1/[1-9]\\d*"));
    }

    @Test
    public void calendarDayOpensItsTypesAndItsList() throws Exception {
        ReportAllActivity a = openReports();
        a.findViewById(R.id.bar_right_text).performClick();
        ReportCalendar c = open(ReportCalendar.class, shadowOf(a).getNextStartedActivity());
        RecyclerView months = (RecyclerView) c.findViewById(R.id.pickerView);
        int h = months.getChildAt(0).getHeight(), y = ViewConfiguration.get(c).getScaledTouchSlop() + 100;
        long t = SystemClock.uptimeMillis(); // drag eleven months back, to January 2026
        months.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 12; i++) months.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 * i, MotionEvent.ACTION_MOVE, 100, y += i < 12 ? h : h / 2, 0));
        months.dispatchTouchEvent(MotionEvent.obtain(t, t + 9000, MotionEvent.ACTION_UP, 100, y, 0));
        await(() -> c.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(c.getResources().getColor(R.color.color_qingdu), ((DayPickerView) months).getSpecifiedDays().get("2026-01-05").color);
        View jan = months.getChildAt(0);
        float dp = c.getResources().getDisplayMetrics().density, cw = jan.getWidth() / 7f, ch = (jan.getHeight() - 60 * dp) / 6f;
        float x = cw * 1.5f, y1 = 60 * dp + ch * 1.5f; // 2026-01-05: Thursday the 1st, so row 2, Monday
        jan.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y1, 0));
        jan.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y1, 0));
        ReportTypeActivity types = open(ReportTypeActivity.class, shadowOf(c).getNextStartedActivity());
        await(() -> types.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        assertEquals("1", text(types, R.id.spo2_count));
        assertEquals("0", text(types, R.id.sp10_count));
        types.findViewById(R.id.spo_item).performClick();
        DayReportListActivity day = open(DayReportListActivity.class, shadowOf(types).getNextStartedActivity());
        await(() -> list(day).getChildCount() > 0);
        assertEquals(1, list(day).getChildCount());
        assertEquals(DashboardActivity.class.getName(), tap(day, 0).getComponent().getClassName());
    }

    @Test
    public void fev1TrendShowsTheBestBlowOfTheYear() throws Exception {
        P10DashboardActivity p = open(P10DashboardActivity.class, tap(openReports(), 5));
        await(() -> text(p, R.id.tv_feiage).length() > 0);
        p.findViewById(R.id.look_qushi_button).performClick();
        MyReportDraw d = open(MyReportDraw.class, shadowOf(p).getNextStartedActivity());
        assertEquals("张三", text(d, R.id.tv_mypaient_name));
        LineChart chart = (LineChart) d.findViewById(R.id.lineChart);
        await(() -> d.findViewById(R.id.btn_365).performClick() && !chart.getData().getDataSets().isEmpty());
        assertEquals(1, chart.getData().getDataSets().get(0).getValues().size());
        assertEquals(2.61f, chart.getData().getDataSets().get(0).getValues().get(0).getY(), 0.001f);
    }
}
