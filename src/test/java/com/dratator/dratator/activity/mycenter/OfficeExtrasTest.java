package com.dratator.dratator.activity.mycenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratator.dratator.MainActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.SplashActivity;
import com.dratator.dratator.activity.myoffice.ImageWriteExchange;
import com.dratator.dratator.activity.webview.MyWebViewActivity;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfficeExtrasTest extends ServerTestBase {
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Clicks the view (once it shows) until the activity starts another; that intent. */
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
        MainActivity main = mainCtl.get();
        await(() -> !"".equals(Oranger.getInstance().getVerified()) && Oranger.getInstance().getVerified() != null);
        return main;
    }

    private static void clickRow(ListView list, int position) throws InterruptedException {
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
    }

    private static String rowName(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.patient_name)).getText().toString();
    }

    @Test
    public void officeCardFollowersSplitIntoRecentAndHistory() throws Exception {
        JsonObject f = server.state.find("doctors", "uid", "1001").getAsJsonObject("consult_info").getAsJsonObject("list")
                .getAsJsonObject("41").getAsJsonObject("follows").getAsJsonObject("7003");
        f.addProperty("status", "2");
        MainActivity main = main("13800000001", "abc12345");
        main.findViewById(R.id.my_office).performClick();
        ImageWriteExchange a = open(ImageWriteExchange.class, clickToStart(main, R.id.image_write_id));
        assertEquals("图文咨询", ((TextView) a.findViewById(R.id.bar_title)).getText().toString());
        ListView recent = (ListView) a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.history_income_list);
        ListView history = (ListView) a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.history_income_list);
        await(() -> recent.getAdapter() != null && history.getAdapter() != null);
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals("李四", rowName(recent, 0));
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("王五", rowName(history, 0));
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
    public void realNameVerificationFromListedHospitalThenStatusPage() throws Exception {
        MainActivity main = main("13800000002", "xyz67890");
        RealNameAuthActivity r = openRealNameAuth(main).get();
        EditHospitalActivity e = forResult(r, R.id.hospital_set, EditHospitalActivity.class);
        AreaListActivity area = forResult(e, R.id.select_place, AreaListActivity.class);
        clickRow((ListView) area.findViewById(R.id.m_listview), 1);
        back(e, area);
        assertEquals("北京市", ((TextView) e.findViewById(R.id.area_id)).getText().toString());
        clickRow((ListView) e.findViewById(R.id.m_listview), 0);
        back(r, e);
        assertEquals("第一人民医院", ((TextView) r.findViewById(R.id.hospital_id)).getText().toString());
        EditMyOfficeActivity o = forResult(r, R.id.office_set, EditMyOfficeActivity.class);
        clickRow((ListView) o.findViewById(R.id.m_listview), 0);
        o.findViewById(R.id.bar_right_text).performClick();
        back(r, o);
        assertEquals("呼吸内科", ((TextView) r.findViewById(R.id.office_id)).getText().toString());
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
        await(() -> main.getString(R.string.wait_verify).equals(text(main, R.id.auth_title)));
        assertEquals(main.getString(R.string.wait_verify), text(main, R.id.auth_title));
        assertEquals(View.GONE, main.findViewById(R.id.submit_id).getVisibility());
    }

    private static String text(Activity a, int id) {
        TextView t = a.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void handEnteredHospitalShowsAndSubmitWantsPhotos() throws Exception {
        MainActivity main = main("13800000002", "xyz67890");
        ActivityController<RealNameAuthActivity> rc = openRealNameAuth(main);
        RealNameAuthActivity r = rc.get();
        EditHospitalActivity e = forResult(r, R.id.hospital_set, EditHospitalActivity.class);
        rc.pause().stop();
        AreaListActivity area = forResult(e, R.id.select_place, AreaListActivity.class);
        clickRow((ListView) area.findViewById(R.id.m_listview), 2);
        back(e, area);
        HandEditHospitalActivity h = open(HandEditHospitalActivity.class, clickToStart(e, R.id.bar_right_text));
        ((EditText) h.findViewById(R.id.edit_hospital_id)).setText("浦江诊所");
        RadioGroup grades = h.findViewById(R.id.m_radiogroup);
        await(() -> grades.getChildCount() == 6);
        grades.getChildAt(3).performClick();
        h.findViewById(R.id.bar_right_text).performClick();
        assertTrue(h.isFinishing());
        rc.restart().start().resume();
        assertEquals("浦江诊所", text(r, R.id.hospital_id));
        photo(r, R.id.id_card_right_side);
        r.findViewById(R.id.submit_data).performClick();
        assertEquals("请上传身份证反面", ShadowToast.getTextOfLatestToast());
        assertEquals("0", server.state.find("doctors", "uid", "1002").get("is_verified").getAsString());
    }
}
