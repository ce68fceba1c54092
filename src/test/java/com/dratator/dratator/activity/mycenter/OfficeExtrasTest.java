package com.dratator.dratator.activity.mycenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratator.dratator.MainActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.SplashActivity;
import com.dratator.dratator.activity.myoffice.ImageWriteExchange;
import com.dratator.dratator.activity.webview.MyWebViewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfficeExtrasTest extends ServerTestBase {
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Intent clickToStart(Activity a, int id) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> {
            View v = a.findViewById(id);
            if (v != null && v.isShown()) v.performClick();
            return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    private ActivityController<MainActivity> mainCtl;

    private MainActivity main(String mobile, String password) throws InterruptedException {
        loginAndStore(mobile, password);
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        return mainCtl.get();
    }

    private static void clickRow(Activity a, int listId, int position) throws InterruptedException {
        await(() -> a.findViewById(listId) != null && ((ListView) a.findViewById(listId)).getCount() > position);
        ((ListView) a.findViewById(listId)).performItemClick(null, position, position);
    }

    private static String onlyName(ListView list) {
        assertEquals(1, list.getAdapter().getCount());
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.patient_name)).getText().toString();
    }

    @Test
    public void officeFollowersSplitIntoRecentAndHistory() throws Exception {
        server.state.find("doctors", "uid", "1001").getAsJsonObject("consult_info").getAsJsonObject("list")
                .getAsJsonObject("41").getAsJsonObject("follows").getAsJsonObject("7003").addProperty("status", "2");
        MainActivity main = main("13800000001", "abc12345");
        main.findViewById(R.id.my_office).performClick();
        ImageWriteExchange a = open(ImageWriteExchange.class, clickToStart(main, R.id.image_write_id));
        assertEquals("图文咨询", text(a, R.id.bar_title));
        ListView recent = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.history_income_list);
        ListView history = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.history_income_list);
        await(() -> recent.getAdapter() != null && history.getAdapter() != null);
        assertEquals("李四", onlyName(recent));
        assertEquals("王五", onlyName(history));
    }

    private ActivityController<RealNameAuthActivity> openRealNameAuth(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.my_office).performClick();
        return Robolectric.buildActivity(RealNameAuthActivity.class, clickToStart(main, R.id.submit_id)).setup();
    }

    private static <T extends Activity> T forResult(Activity from, int id, Class<T> c) {
        from.findViewById(id).performClick();
        return open(c, shadowOf(from).getNextStartedActivityForResult().intent);
    }

    private static void back(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void photo(RealNameAuthActivity a, int slot) {
        a.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/" + slot);
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void realNameVerificationThenStatusPage() throws Exception {
        MainActivity main = main("13800000002", "xyz67890");
        RealNameAuthActivity r = openRealNameAuth(main).get();
        EditHospitalActivity e = forResult(r, R.id.hospital_set, EditHospitalActivity.class);
        AreaListActivity area = forResult(e, R.id.select_place, AreaListActivity.class);
        clickRow(area, R.id.m_listview, 1);
        back(e, area);
        clickRow(e, R.id.m_listview, 0);
        back(r, e);
        assertEquals("第一人民医院", text(r, R.id.hospital_id));
        EditMyOfficeActivity o = forResult(r, R.id.office_set, EditMyOfficeActivity.class);
        clickRow(o, R.id.m_listview, 0);
        assertTrue(o.findViewById(R.id.bar_right_text).isShown());
        o.findViewById(R.id.bar_right_text).performClick();
        back(r, o);
        assertEquals("呼吸内科", text(r, R.id.office_id));
        photo(r, R.id.id_card_right_side);
        photo(r, R.id.id_card_other_side);
        photo(r, R.id.permit_img);
        r.findViewById(R.id.submit_data).performClick();
        await(r::isFinishing);
        JsonObject d = server.state.find("doctors", "uid", "1002");
        assertEquals("1", d.get("is_verified").getAsString());
        assertEquals("[\"第一人民医院\",\"呼吸内科\"]", d.get("department").toString());
        assertTrue(d.getAsJsonObject("certfiles").has("cert_type_2"));
        mainCtl.pause().stop().restart().start().resume();
        String waiting = main.getString(R.string.wait_verify);
        await(() -> waiting.equals(text(main, R.id.auth_title)));
        assertEquals(waiting, text(main, R.id.auth_title));
    }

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
        rc.pause().stop();
        AreaListActivity area = forResult(e, R.id.select_place, AreaListActivity.class);
        clickRow(area, R.id.m_listview, 2);
        back(e, area);
        HandEditHospitalActivity h = open(HandEditHospitalActivity.class, clickToStart(e, R.id.bar_right_text));
        ((EditText) h.findViewById(R.id.edit_hospital_id)).setText("浦江诊所");
        RadioGroup grades = h.findViewById(R.id.m_radiogroup);
        await(() -> grades.getChildCount() == 6);
        grades.getChildAt(3).performClick();
        String grade = ((TextView) grades.getChildAt(3)).getText().toString();
        h.findViewById(R.id.bar_right_text).performClick();
        assertTrue(h.isFinishing());
        rc.restart().start().resume();
        assertEquals("浦江诊所", text(r, R.id.hospital_id));
        photo(r, R.id.id_card_right_side);
        r.findViewById(R.id.submit_data).performClick();
        assertEquals("请上传身份证反面", ShadowToast.getTextOfLatestToast());
        assertEquals("0", server.state.find("doctors", "uid", "1002").get("is_verified").getAsString());
        photo(r, R.id.id_card_other_side);
        photo(r, R.id.permit_img);
        r.findViewById(R.id.submit_data).performClick();
        await(r::isFinishing);
        assertEquals("", server.state.find("doctors", "uid", "1002").get("grade").getAsString());
        JsonArray entered = server.state.db.getAsJsonObject("hospitals").getAsJsonArray("");
        assertEquals("浦江诊所", entered.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(grade, entered.get(0).getAsJsonObject().get("grade").getAsString());
    }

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
        JsonObject f = server.state.table("feedback").get(0).getAsJsonObject();
        assertEquals("1001", f.get("uid").getAsString());
        assertEquals("希望增加夜间提醒", f.get("content").getAsString());
    }

    private static String page(Activity about, int link) throws Exception {
        about.findViewById(link).performClick();
        MyWebViewActivity w = open(MyWebViewActivity.class, shadowOf(about).getNextStartedActivity());
        String url = shadowOf((WebView) w.findViewById(R.id.m_web_view)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
        byte[] apk = "PK-new-apk".getBytes(StandardCharsets.UTF_8);
        Files.write(server.state.files.resolve("doctor-2.0.apk"), apk);
        JsonObject v = server.state.db.getAsJsonObject("versions").getAsJsonObject("1-2");
        v.addProperty("versionCode", 2);
        v.addProperty("version", "2.0");
        v.addProperty("description", "修复问题");
        v.addProperty("downloadUrl", "/files/doctor-2.0.apk");
        loginAndStore("13800000001", "abc12345");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = open(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CheckUpgradeActivity c = open(CheckUpgradeActivity.class, shadowOf(main).getNextStartedActivity());
        await(() -> c.findViewById(R.id.version_layout).getVisibility() == View.VISIBLE);
        assertEquals("修复问题", text(c, R.id.upgrade_desc));
        assertTrue(text(c, R.id.upgrade_version).contains("2.0"));
        c.findViewById(R.id.download_btn).performClick();
        await(() -> "安装".equals(text(c, R.id.download_btn)));
        Intent install = shadowOf(c).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("doctor-2.0.apk"));
        assertArrayEquals(apk, Files.readAllBytes(new File(c.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "doctor-2.0.apk").toPath()));
    }
}
