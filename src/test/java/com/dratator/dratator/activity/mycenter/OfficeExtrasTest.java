/*
 * Robolectric tests for the office, calendar, publishing, report, favourites, verification,
 * feedback, about, upgrade and bank-card screens, run against the test server whose in-memory data
 * is reachable as server.state. Tests often edit server.state before opening a screen, drive
 * activities with real clicks, and then assert on view text and on the changed server data.
 * Screens that return results are opened with forResult, and back replays the child's result into
 * the caller because Robolectric does not deliver it. main keeps its controller in mainCtl so a
 * test can cycle MainActivity's lifecycle later. fetch and loaded read served pages over HTTP to
 * check web content.
 */
package com.dratator.dratator.activity.mycenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratator.dratator.Const;
import com.dratator.dratator.MainActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.SplashActivity;
import com.dratator.dratator.activity.myoffice.ImageWriteExchange;
import com.dratator.dratator.activity.scienceexchange.PinglunDialog;
import com.dratator.dratator.activity.scienceexchange.PublishActivity;
import com.dratator.dratator.activity.scienceexchange.ScienceWebActivity;
import com.dratator.dratator.activity.webview.MyWebViewActivity;
import com.dratator.dratator.widget.PickerScrollView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfficeExtrasTest extends ServerTestBase {
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * The view is clicked only while it is shown, and the click repeats until a start is recorded,
     * since the view may appear only after data loads. The oldest recorded start intent is
     * returned and removed from the shadow's queue.
     */
    private static Intent clickToStart(Activity a, int id) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> {
            View v = a.findViewById(id);
            if (v != null && v.isShown()) v.performClick();
            return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /**
     * Holds the controller from the latest main() call, so that the verification test can stop and
     * restart MainActivity.
     */
    private ActivityController<MainActivity> mainCtl;

    private MainActivity main(String mobile, String password) throws InterruptedException {
        loginAndStore(mobile, password);
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        return mainCtl.get();
    }

    /**
     * Waits until the list exists and has more than position rows. The null view passes position
     * as both the position and the id.
     */
    private static void clickRow(Activity a, int listId, int position) throws InterruptedException {
        await(() -> a.findViewById(listId) != null && ((ListView) a.findViewById(listId)).getCount() > position);
        ((ListView) a.findViewById(listId)).performItemClick(null, position, position);
    }

    /**
     * Builds a fresh row view from the adapter, with no convertView, so it reads a row's text even
     * when the list has not been laid out.
     */
    private static String cell(AdapterView<?> list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Fails unless the list holds exactly one row, then returns that row's patient name.
     */
    private static String onlyName(ListView list) {
        assertEquals(1, list.getAdapter().getCount());
        return cell(list, 0, R.id.patient_name);
    }

    @Test
    public void officeFollowersSplitIntoRecentAndHistory() throws Exception {
        // Changes the status of one follower under doctor 1001's consult item 41. The asserts
        // below expect that follower in the history list and the untouched one in the recent list.
        server.state.find("doctors", "uid", "1001").getAsJsonObject("consult_info").getAsJsonObject("list")
                .getAsJsonObject("41").getAsJsonObject("follows").getAsJsonObject("7003").addProperty("status", "2");
        MainActivity main = main("13800000001", "abc12345");
        main.findViewById(R.id.my_office).performClick();
        ImageWriteExchange a = open(ImageWriteExchange.class, clickToStart(main, R.id.image_write_id));
        assertEquals("图文咨询", text(a, R.id.bar_title));
        // Both fragments use the same list id, so each list is looked up inside its own fragment's
        // view: index 0 is recent and index 1 is history.
        ListView recent = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.history_income_list);
        ListView history = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.history_income_list);
        await(() -> recent.getAdapter() != null && history.getAdapter() != null);
        assertEquals("李四", onlyName(recent));
        assertEquals("王五", onlyName(history));
    }

    @Test
    public void servicesOnOffAndBookingsOfAllSlotsOnTheOfficeCard() throws Exception {
        // A live reference into server state, so later edits and the status check act on what the
        // server serves.
        JsonObject appoint = server.state.find("doctors", "uid", "1001").getAsJsonObject("appoint_info");
        appoint.getAsJsonObject("list").getAsJsonObject("32")
                .add("follows", JsonParser.parseString("{'7004':{pat_id:'2002',pat_uuid:'p-2002',status:'1',start_time:'1767484800'}}"));
        MainActivity main = main("13800000001", "abc12345");
        main.findViewById(R.id.my_office).performClick();
        await(() -> "已有2人预约".equals(text(main, R.id.yuyue_count)));
        assertEquals("已有2人预约", text(main, R.id.yuyue_count));
        appoint.getAsJsonObject("list").getAsJsonObject("32").remove("follows"); // no longer listed
        // the same office fragment's view made again (a tab switch makes a new fragment) asks again
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment office = fm.findFragmentById(R.id.framelayout_id);
        // Detaching and reattaching inside the same manager rebuilds the fragment's view without
        // replacing the activity.
        fm.beginTransaction().detach(office).commitNow();
        fm.beginTransaction().attach(office).commitNow();
        await(() -> "已有1人预约".equals(text(main, R.id.yuyue_count)));
        assertEquals("已有1人预约", text(main, R.id.yuyue_count));
        // Built directly to reach the service toggle.
        MyOfficeActivity o = Robolectric.buildActivity(MyOfficeActivity.class).setup().get();
        View toggle = o.findViewById(R.id.yuyuejiuzhen_toggle);
        await(toggle::isShown);
        // The toggle is marked pressed before the click, as a finger press would leave it.
        toggle.setPressed(true);
        toggle.performClick();
        // Waits until the server has stored the switched-off status as "0".
        await(() -> "0".equals(appoint.getAsJsonObject("details").get("status").getAsString()));
        main.findViewById(R.id.my_center).performClick();
        // Leaving the office tab and coming back builds a new fragment, which must show the
        // waiting label once the service is off.
        main.findViewById(R.id.my_office).performClick();
        await(() -> "等待开通".equals(text(main, R.id.yuyue_count)));
        assertEquals("等待开通", text(main, R.id.yuyue_count));
    }

    @Test
    public void visitingSlotKeepsThePickedClinicTypeAndPlace() throws Exception {
        main("13800000001", "abc12345");
        // The controller is kept so that pause and resume can make the calendar list reload after
        // a slot is added.
        ActivityController<MyCalendarActivity> cc = Robolectric.buildActivity(MyCalendarActivity.class).setup();
        MyCalendarActivity cal = cc.get();
        Intent[] add = new Intent[1];
        // The add button is clicked until the started intent carries the "types" extra, meaning
        // the clinic types have been loaded into it.
        await(() -> {
            cal.findViewById(R.id.bar_right_image).performClick();
            return (add[0] = shadowOf(cal).getNextStartedActivity()).getStringArrayExtra("types") != null;
        });
        AddOutpatientCalendar a = open(AddOutpatientCalendar.class, add[0]);
        a.findViewById(R.id.menzhen_type_id).performClick();
        PickerScrollView types = a.findViewById(R.id.menzhen_type_pickerscrlllview);
        // Estimates a row as a fifth of the picker's height, never below 1 pixel. The touch goes
        // down at 4 rows and moves and lifts at 1 row, so with a height of 250 the finger drags
        // from y=200 to y=50.
        float row = Math.max(types.getHeight() / 5f, 1);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            types.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 4 * row : row, 0));
        }
        // The drag must leave this clinic type selected.
        assertEquals("主治医师门诊", text(a, R.id.menzhen_type_id));
        MyCalendarSetPriceActivity place = forResult(a, R.id.place_id, MyCalendarSetPriceActivity.class);
        ((EditText) place.findViewById(R.id.set_price_id)).setText("门诊楼3层");
        place.findViewById(R.id.bar_right_text).performClick();
        // Replays the place editor's result into the add screen, then saves.
        back(a, place);
        a.findViewById(R.id.bar_right_text).performClick();
        await(a::isFinishing);
        // Pausing and resuming the calendar makes it reload its slots.
        cc.pause().resume();
        ListView slots = cal.findViewById(R.id.time_chuzhen_listview);
        await(() -> slots.getCount() == 1);
        assertEquals("主治医师门诊", cell(slots, 0, R.id.type_id));
        assertEquals("门诊楼3层", cell(slots, 0, R.id.place_id));
    }

    @Test
    public void onlineSlotForALaterDayIsListedOnTheOnlineTab() throws Exception {
        main("13800000001", "abc12345");
        ActivityController<MyCalendarActivity> cc = Robolectric.buildActivity(MyCalendarActivity.class).setup();
        MyCalendarActivity cal = cc.get();
        ((ViewPager) cal.findViewById(R.id.vp_view)).setCurrentItem(1);
        AddOnlineCalendar a = open(AddOnlineCalendar.class, clickToStart(cal, R.id.bar_right_image));
        a.findViewById(R.id.date_set_id).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 3);
        // Sets the dialog to three days ahead; the positive button then applies that date.
        date.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        await(() -> !date.isShowing());
        // The row must read this date and time, then two spaces, then the service label.
        String when = text(a, R.id.date_setalready) + " " + text(a, R.id.time_part_time);
        a.findViewById(R.id.bar_right_text).performClick();
        await(a::isFinishing);
        cc.pause().resume();
        ListView slots = cal.findViewById(R.id.time_online_listview);
        await(() -> slots.getAdapter() != null && slots.getCount() == 1);
        assertEquals(when + "  图文咨询", cell(slots, 0, R.id.hospital_name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishedCaseShowsInTrendsAndCasesAndCountsItsComment() throws Exception {
        main("13800000001", "abc12345");
        // Opened with no intent and no posts yet: the toast is expected and the loading view ends
        // up GONE.
        MyTrendsActivity none = open(MyTrendsActivity.class, null);
        await(() -> "没有数据，请先去发布".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, none.findViewById(R.id.loading).getVisibility());
        ActivityController<PublishActivity> pc = Robolectric.buildActivity(PublishActivity.class).setup();
        PublishActivity p = pc.get();
        // A real PNG in the cache directory, with a cursor whose DATA column points to it, backs
        // the picked Uri, so a MediaStore path lookup finds the file.
        File picture = new File(p.getCacheDir(), "case.png");
        Files.write(picture.toPath(), png());
        RoboCursor media = new RoboCursor();
        media.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        media.setResults(new Object[][]{{picture.getPath()}});
        Uri picked = Uri.parse("content://gallery/images/9");
        shadowOf(p.getContentResolver()).setCursor(picked, media);
        GridView grid = p.findViewById(R.id.gridView1);
        grid.performItemClick(null, 0, 0);
        // The result is delivered between pause and resume, as it would be on returning from the
        // picker.
        pc.pause();
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        pc.resume();
        assertEquals(2, grid.getAdapter().getCount()); // the picked picture before the add button
        ((EditText) p.findViewById(R.id.patient_master_id)).setText("鼾症合并夜间低氧一例");
        ((EditText) p.findViewById(R.id.patient_describe_id)).setText("最低血氧80%。");
        p.findViewById(R.id.publish).performClick();
        await(p::isFinishing);
        ActivityController<MyTrendsActivity> tc = Robolectric.buildActivity(MyTrendsActivity.class).setup();
        ListView trends = tc.get().findViewById(R.id.mytrends_listview);
        await(() -> trends.getCount() == 1);
        // A new post starts with a reply count of 0 at the end of its info text.
        assertTrue(cell(trends, 0, R.id.trend_info).endsWith("回复 0"));
        String id = server.state.find("posts", "title", "鼾症合并夜间低氧一例").get("post_id").getAsString();
        // The dialog is built directly with a post_id query for the new post.
        PinglunDialog d = new PinglunDialog(tc.get(), "post_id=" + id);
        d.show();
        d.findViewById(R.id.pinglun_text).performClick(); // an empty comment is refused and not counted
        // String.valueOf turns a missing toast into "null", so the check does not throw before the
        // toast appears.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("缺少参数 content"));
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.m_edit_text)).setText("很有参考价值");
        d.findViewById(R.id.pinglun_text).performClick();
        await(() -> !d.isShowing());
        // Pausing and resuming reloads the list, and the reply count must have become 1.
        tc.pause().resume();
        await(() -> cell(trends, 0, R.id.trend_info).endsWith("回复 1"));
        assertTrue(cell(trends, 0, R.id.trend_info).endsWith("回复 1"));
        // The server's web pages must list the case, and the keyword search must find it while
        // leaving out an unrelated post.
        assertTrue(fetch(Const.ServerUrl.H5_url + "/cases.html").contains("鼾症合并夜间低氧一例"));
        String found = fetch(Const.ServerUrl.H5_url + "/search.html?q=" + URLEncoder.encode("低氧", "UTF-8"));
        assertTrue(found.contains("鼾症合并夜间低氧一例") && !found.contains("儿童打鼾的睡眠监测解读"));
    }

    @Test
    public void reportCentreCountsThisWeeksReportsPerTypeAndSeverity() throws Exception {
        // Two copies of report 3001 are stamped with the current epoch seconds, and one of them
        // gets degree "0". The expected counts (1 normal, 1 light) show that only these two copies
        // count for this week.
        JsonObject light = server.state.find("reports", "id", "3001").deepCopy(), normal = light.deepCopy();
        light.addProperty("report_time2", System.currentTimeMillis() / 1000);
        normal.addProperty("report_time2", System.currentTimeMillis() / 1000);
        normal.getAsJsonObject("severity").addProperty("degree", "0");
        server.state.table("reports").add(light);
        server.state.table("reports").add(normal);
        loginAndStore("13800000001", "abc12345");
        ReportCenterActivity r = Robolectric.buildActivity(ReportCenterActivity.class).setup().get();
        ListView rows = r.findViewById(R.id.swipe_target);
        await(() -> rows.getCount() == 1);
        assertEquals("睡眠血氧", cell(rows, 0, R.id.trend_title));
        assertEquals("正常 1  轻度 1  中度 0  重度 0  无效 0", cell(rows, 0, R.id.trend_content));
    }

    @Test
    public void favouritesOpenTheirPostsAndTheFavouritesPage() throws Exception {
        loginAndStore("13800000001", "abc12345");
        PatientCollectActivity c = Robolectric.buildActivity(PatientCollectActivity.class).setup().get();
        GridView grid = c.findViewById(R.id.patientcollect_gridview);
        // The seeded data must produce two favourites.
        await(() -> grid.getCount() == 2);
        assertEquals("重度OSA合并高血压一例", cell(grid, 0, R.id.collect_title));
        grid.performItemClick(null, 0, 0);
        // Tapping a favourite opens the post's web view, and the loaded page is fetched to check
        // its content.
        String post = loaded(open(ScienceWebActivity.class, shadowOf(c).getNextStartedActivity()));
        assertTrue(post.contains("重度OSA合并高血压一例") && post.contains("ODI4 38次/小时"));
        // The "is_course" extra set to "0" opens the favourites page, which must list both posts.
        String mine = loaded(open(MyWebViewActivity.class, new Intent(c, MyWebViewActivity.class).putExtra("is_course", "0")));
        assertTrue(mine.contains("重度OSA合并高血压一例") && mine.contains("儿童打鼾的睡眠监测解读"));
    }

    /**
     * Opens the office tab, then clicks submit_id until RealNameAuthActivity is started. The
     * controller is returned so a caller can drive its lifecycle.
     */
    private ActivityController<RealNameAuthActivity> openRealNameAuth(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.my_office).performClick();
        return Robolectric.buildActivity(RealNameAuthActivity.class, clickToStart(main, R.id.submit_id)).setup();
    }

    private static <T extends Activity> T forResult(Activity from, int id, Class<T> c) {
        from.findViewById(id).performClick();
        return open(c, shadowOf(from).getNextStartedActivityForResult().intent);
    }

    /**
     * receiveResult finds the pending request by its intent, so from must have been opened with
     * the exact intent returned by getNextStartedActivityForResult, as forResult does.
     */
    private static void back(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Relies on NATIVE graphics mode for real PNG bytes from compress.
     */
    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * Each slot gets its own Uri, built from the slot's view id, so every photo slot receives a
     * distinct picture.
     */
    private static void photo(RealNameAuthActivity a, int slot) {
        a.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/" + slot);
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png()));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void realNameVerificationThenStatusPage() throws Exception {
        MainActivity main = main("13800000002", "xyz67890");
        RealNameAuthActivity r = openRealNameAuth(main).get();
        EditHospitalActivity e = forResult(r, R.id.hospital_set, EditHospitalActivity.class);
        AreaListActivity area = forResult(e, R.id.select_place, AreaListActivity.class);
        // Picks area row 1 and returns it to the hospital list, then picks hospital row 0 and
        // returns that to the verification screen.
        clickRow(area, R.id.m_listview, 1);
        back(e, area);
        clickRow(e, R.id.m_listview, 0);
        back(r, e);
        assertEquals("第一人民医院", text(r, R.id.hospital_id));
        EditMyOfficeActivity o = forResult(r, R.id.office_set, EditMyOfficeActivity.class);
        clickRow(o, R.id.m_listview, 0);
        // The save button is expected only once an office row has been picked.
        assertTrue(o.findViewById(R.id.bar_right_text).isShown());
        o.findViewById(R.id.bar_right_text).performClick();
        back(r, o);
        assertEquals("呼吸内科", text(r, R.id.office_id));
        photo(r, R.id.id_card_right_side);
        photo(r, R.id.id_card_other_side);
        photo(r, R.id.permit_img);
        r.findViewById(R.id.submit_data).performClick();
        await(r::isFinishing);
        // The server now marks doctor 1002 as verified "1", stores the hospital and office as a
        // two-item array, and holds an uploaded certificate file.
        JsonObject d = server.state.find("doctors", "uid", "1002");
        assertEquals("1", d.get("is_verified").getAsString());
        assertEquals("[\"第一人民医院\",\"呼吸内科\"]", d.get("department").toString());
        assertTrue(d.getAsJsonObject("certfiles").has("cert_type_2"));
        // Cycling MainActivity's lifecycle makes it reload, after which the header must show the
        // waiting-for-verification text.
        mainCtl.pause().stop().restart().start().resume();
        String waiting = main.getString(R.string.wait_verify);
        await(() -> waiting.equals(text(main, R.id.auth_title)));
        assertEquals(waiting, text(main, R.id.auth_title));
    }

    /**
     * Returns null when the activity has no view with that id.
     */
    private static String text(Activity a, int id) {
        TextView t = a.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void handEnteredHospitalShowsWantsPhotosAndKeepsItsGradeWithTheHospital() throws Exception {
        ActivityController<RealNameAuthActivity> rc = openRealNameAuth(main("13800000002", "xyz67890"));
        RealNameAuthActivity r = rc.get();
        EditHospitalActivity e = forResult(r, R.id.hospital_set, EditHospitalActivity.class);
        // The verification screen is stopped while the sub-screens are in front and restarted
        // later, without any result being replayed into it.
        rc.pause().stop();
        AreaListActivity area = forResult(e, R.id.select_place, AreaListActivity.class);
        // Area row 2 leads to the hand-entry path through the hospital list's right button.
        clickRow(area, R.id.m_listview, 2);
        back(e, area);
        HandEditHospitalActivity h = open(HandEditHospitalActivity.class, clickToStart(e, R.id.bar_right_text));
        ((EditText) h.findViewById(R.id.edit_hospital_id)).setText("浦江诊所");
        RadioGroup grades = h.findViewById(R.id.m_radiogroup);
        // Waits for all six grade options, picks the fourth and records its label.
        await(() -> grades.getChildCount() == 6);
        grades.getChildAt(3).performClick();
        String grade = ((TextView) grades.getChildAt(3)).getText().toString();
        h.findViewById(R.id.bar_right_text).performClick();
        assertTrue(h.isFinishing());
        rc.restart().start().resume();
        assertEquals("浦江诊所", text(r, R.id.hospital_id));
        photo(r, R.id.id_card_right_side);
        r.findViewById(R.id.submit_data).performClick();
        // With only one ID photo sent, submitting shows a toast and the server leaves the doctor
        // unverified.
        assertEquals("请上传身份证反面", ShadowToast.getTextOfLatestToast());
        assertEquals("0", server.state.find("doctors", "uid", "1002").get("is_verified").getAsString());
        photo(r, R.id.id_card_other_side);
        photo(r, R.id.permit_img);
        r.findViewById(R.id.submit_data).performClick();
        await(r::isFinishing);
        // The doctor's own grade stays empty, while the picked grade must be stored with the
        // hand-entered hospital.
        assertEquals("", server.state.find("doctors", "uid", "1002").get("grade").getAsString());
        JsonArray entered = server.state.db.getAsJsonObject("hospitals").getAsJsonArray("");
        assertEquals("浦江诊所", entered.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(grade, entered.get(0).getAsJsonObject().get("grade").getAsString());
    }

    /**
     * Logs in as doctor 1001, opens the centre tab and taps a row. Row 4 is expected to open
     * feedback and row 5 the about screen.
     */
    private Intent centerItem(int position) throws InterruptedException {
        MainActivity main = main("13800000001", "abc12345");
        main.findViewById(R.id.my_center).performClick();
        clickRow(main, R.id.m_listview, position);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        IdeaFeedBackActivity a = open(IdeaFeedBackActivity.class, centerItem(4));
        ((EditText) a.findViewById(R.id.idea_edit)).setText("希望增加夜间提醒");
        a.findViewById(R.id.submit_id).performClick();
        await(a::isFinishing);
        assertEquals(a.getString(R.string.tijiao_chenggong), ShadowToast.getTextOfLatestToast());
        // The first stored feedback row must carry the doctor's uid and the typed text.
        JsonObject f = server.state.table("feedback").get(0).getAsJsonObject();
        assertEquals("1001", f.get("uid").getAsString());
        assertEquals("希望增加夜间提醒", f.get("content").getAsString());
    }

    /**
     * Reads the whole response as UTF-8 text, and the stream is closed even if the read fails.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page the activity's web view loaded, fetched from the server. */
    private static String loaded(Activity a) throws Exception {
        return fetch(shadowOf((WebView) a.findViewById(R.id.m_web_view)).getLastLoadedUrl());
    }

    /**
     * Taps a link, opens the web view activity it starts and returns the page that activity
     * loaded.
     */
    private static String page(Activity about, int link) throws Exception {
        about.findViewById(link).performClick();
        return loaded(open(MyWebViewActivity.class, shadowOf(about).getNextStartedActivity()));
    }

    @Test
    public void aboutShowsVersionAndOpensLicenceAndPrivacyPages() throws Exception {
        AboutActivity a = open(AboutActivity.class, centerItem(5));
        assertTrue(text(a, R.id.tv_version).contains("1.0"));
        assertTrue(page(a, R.id.orange_agreement_id).contains("用户使用协议"));
        assertTrue(page(a, R.id.doctor_yinsi).contains("隐私政策"));
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // Serves fake package bytes and rewrites the server's version entry to a newer versionCode
        // and download path.
        byte[] apk = "PK-new-apk".getBytes(StandardCharsets.UTF_8);
        Files.write(server.state.files.resolve("doctor-2.0.apk"), apk);
        JsonObject v = server.state.db.getAsJsonObject("versions").getAsJsonObject("1-2");
        v.addProperty("versionCode", 2);
        v.addProperty("version", "2.0");
        v.addProperty("description", "修复问题");
        v.addProperty("downloadUrl", "/files/doctor-2.0.apk");
        loginAndStore("13800000001", "abc12345");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash dialog's OK button must be tapped before Splash starts the next screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = open(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        // MainActivity offers the upgrade in an alert, and its positive button opens
        // CheckUpgradeActivity.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CheckUpgradeActivity c = open(CheckUpgradeActivity.class, shadowOf(main).getNextStartedActivity());
        await(() -> c.findViewById(R.id.version_layout).getVisibility() == View.VISIBLE);
        assertEquals("修复问题", text(c, R.id.upgrade_desc));
        assertTrue(text(c, R.id.upgrade_version).contains("2.0"));
        c.findViewById(R.id.download_btn).performClick();
        // The button's text changes once the download has finished, and an install intent has been
        // started by then.
        await(() -> "安装".equals(text(c, R.id.download_btn)));
        Intent install = shadowOf(c).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("doctor-2.0.apk"));
        // The saved file in the app's external downloads directory must match the served bytes
        // exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(c.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "doctor-2.0.apk").toPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics for the pay pad's keys
    public void bankCardAddedWithItsBankAndDeletedWithThePayPassword() throws Exception {
        // Starting from a count of 1, adding a card must return a count of 2.
        AddBankCardActivity add = open(AddBankCardActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddBankCardActivity.class).putExtra("count", 1));
        SelectBankActivity banks = forResult(add, R.id.select_bank, SelectBankActivity.class);
        ((ListView) banks.findViewById(R.id.m_listview)).performItemClick(null, 5, 5);
        back(add, banks);
        assertEquals("招商银行", text(add, R.id.select_bank));
        add.findViewById(R.id.bar_right_text).performClick();
        assertEquals(2, shadowOf(add).getResultIntent().getIntExtra("count", 0));

        BankCardActivity cards = open(BankCardActivity.class, new Intent(RuntimeEnvironment.getApplication(), BankCardActivity.class));
        // getChildAt needs the list to be laid out already, unlike cell, which builds its own row
        // view.
        assertEquals("银行卡 1", ((TextView) ((ListView) cards.findViewById(R.id.m_listview)).getChildAt(0).findViewById(R.id.hospital_name)).getText().toString());
        cards.findViewById(R.id.bar_right_text).performClick();
        PayPasswordDialog pad = (PayPasswordDialog) ShadowDialog.getLatestDialog();
        // Waits for the pad's window to be laid out. At mdpi it must span the full screen width.
        await(() -> pad.getWindow().getDecorView().getWidth() > 0);
        DisplayMetrics dm = cards.getResources().getDisplayMetrics();
        assertEquals(1f, dm.density, 0); // mdpi
        assertEquals(dm.widthPixels, pad.getWindow().getDecorView().getWidth());
        // The rows before index 2 are skipped. From index 2 on, the first three children of each
        // row are keys, and each key's text layout must fit inside its height minus its padding.
        ViewGroup rows = (ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        Map<String, TextView> keys = new HashMap<String, TextView>();
        for (int r = 2; r < rows.getChildCount(); r++) {
            for (int c = 0; c < 3; c++) {
                TextView key = (TextView) ((ViewGroup) rows.getChildAt(r)).getChildAt(c);
                assertTrue(key.getText() + " clipped", key.getLayout().getHeight() <= key.getHeight() - key.getTotalPaddingTop() - key.getTotalPaddingBottom());
                keys.put(key.getText().toString(), key);
            }
        }
        // Typing the pay password on the pad deletes the card, so the result count drops to 0 and
        // the screen finishes.
        for (char d : "135790".toCharArray()) keys.get(String.valueOf(d)).performClick();
        assertEquals(0, shadowOf(cards).getResultIntent().getIntExtra("count", -1));
        assertTrue(cards.isFinishing());
    }
}
