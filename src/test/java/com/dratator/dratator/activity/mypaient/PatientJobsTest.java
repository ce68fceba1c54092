package com.dratator.dratator.activity.mypaient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.dratator.dratator.MainActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.mycenter.*;
import com.dratator.dratator.fragment.MyPaientFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PatientJobsTest extends ServerTestBase {
    private ActivityController<MainActivity> main;

    private MyPaientFragment openList() throws InterruptedException {
        loginAndStore("13800000001", "abc12345");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.my_patient).performClick();
        await(() -> false);
        MyPaientFragment f = (MyPaientFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.framelayout_id);
        await(() -> names(f).size() > 0);
        return f;
    }

    private static List<String> names(MyPaientFragment f) {
        return names(f.getView().findViewById(R.id.swipe_target));
    }

    private static List<String> names(View rv) {
        int s = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
        rv.measure(s, s);
        rv.layout(0, 0, 20000, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ((android.view.ViewGroup) rv).getChildCount(); i++) {
            TextView t = ((android.view.ViewGroup) rv).getChildAt(i).findViewById(R.id.tv_mypaient_name);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private static View row(View rv, String name) {
        int i = names(rv).indexOf(name);
        return ((android.view.ViewGroup) rv).getChildAt(i);
    }

    private <T extends Activity> T open(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private Intent nextFromMain() {
        return shadowOf(main.get()).getNextStartedActivityForResult().intent;
    }

    private void back(Activity from, Intent request) {
        Activity to = main.get();
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private void confirm() throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    private JsonObject rel(String patientUid) {
        for (com.google.gson.JsonElement e : server.state.table("my_patients")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("doctor_uid").getAsString().equals("1001") && r.get("patient_uid").getAsString().equals(patientUid)) return r;
        }
        return null;
    }

    @Test
    public void listPagesSortsSearchesAndFilters() throws Exception {
        JsonArray ps = server.state.table("patients"), rels = server.state.table("my_patients");
        for (int i = 10; i < 30; i++) {
            JsonObject p = ps.get(2).getAsJsonObject().deepCopy(), r = rels.get(2).getAsJsonObject().deepCopy();
            p.addProperty("uid", "30" + i);
            p.addProperty("uname", "病人" + i);
            r.addProperty("patient_uid", "30" + i);
            r.addProperty("bdtime", 1700000000 + i);
            ps.add(p);
            rels.add(r);
        }
        MyPaientFragment f = openList();
        assertEquals(20, names(f).size());
        assertEquals("赵六", names(f).get(0));
        ((com.aspsine.swipetoloadlayout.SwipeToLoadLayout) f.getView().findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        await(() -> names(f).size() == 24);
        assertEquals(24, names(f).size());
        ((TextView) main.get().findViewById(R.id.tv_spiner)).setText(R.string.report_desc);
        await(() -> names(f).get(0).equals("张三"));
        assertEquals("李四", names(f).get(1));
        EditText search = f.getView().findViewById(R.id.et_paient_search);
        search.setText("李四");
        shadowOf(main.get()).setCurrentFocus(search);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> names(f).size() == 1);
        assertEquals(List.of("李四"), names(f));
        search.setText("");
        await(() -> names(f).size() == 20);
        main.get().findViewById(R.id.mysv3).performClick();
        await(() -> names(f).size() == 1);
        assertEquals(List.of("张三"), names(f));
        main.get().findViewById(R.id.mysv3).performClick();
        await(() -> names(f).size() == 20);
        f.getView().findViewById(R.id.shaixuan_btn).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        GridView groups = d.findViewById(R.id.fenzu_grid);
        groups.performItemClick(null, 1, 0);
        d.findViewById(R.id.ok_btn).performClick();
        await(() -> names(f).equals(List.of("李四")));
        assertEquals(List.of("李四"), names(f));
    }

    @Test
    public void createdPatientIsStoredAndListed() throws Exception {
        MyPaientFragment f = openList();
        f.getView().findViewById(R.id.add_patient).performClick();
        CreatePatientActivity c = open(CreatePatientActivity.class, nextFromMain());
        ((EditText) c.findViewById(R.id.paient_name)).setText("周九");
        ((EditText) c.findViewById(R.id.paient_height)).setText("170");
        ((EditText) c.findViewById(R.id.paient_weight)).setText("65");
        ((EditText) c.findViewById(R.id.paient_phone)).setText("13900000009");
        c.findViewById(R.id.paient_birthday).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(1990, 4, 6);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
        c.findViewById(R.id.is_iscds).performClick();
        c.findViewById(R.id.submit_id).performClick();
        await(c::isFinishing);
        JsonObject p = server.state.find("patients", "mobile", "13900000009");
        assertEquals("1990-05-06", p.get("birthday").getAsString());
        assertEquals("0", p.get("sex").getAsString());
        assertEquals("1", rel(p.get("uid").getAsString()).get("iscds").getAsString());
        main.pause().resume();
        await(() -> names(f).contains("周九"));
        assertTrue(names(f).contains("周九"));
    }

    @Test
    public void existingPatientIsAddedFromTheCreateScreen() throws Exception {
        MyPaientFragment f = openList();
        f.getView().findViewById(R.id.add_patient).performClick();
        Intent toCreate = nextFromMain();
        CreatePatientActivity c = open(CreatePatientActivity.class, toCreate);
        c.findViewById(R.id.bar_right_image).performClick();
        Intent toAll = shadowOf(c).getNextStartedActivityForResult().intent;
        ALLOtherPatientActivity all = open(ALLOtherPatientActivity.class, toAll);
        View rv = all.findViewById(R.id.swipe_target);
        await(() -> names(rv).contains("钱七"));
        assertEquals(List.of("钱七", "孙八"), names(rv));
        row(rv, "钱七").findViewById(R.id.look_report).performClick();
        Intent toAdd = shadowOf(all).getNextStartedActivityForResult().intent;
        AddOtherPatientActivity add = open(AddOtherPatientActivity.class, toAdd);
        await(() -> ((TextView) add.findViewById(R.id.tv_mypaient_name)).getText().length() > 0);
        assertEquals("13900000005", ((TextView) add.findViewById(R.id.paient_phone)).getText().toString());
        add.findViewById(R.id.submit_id).performClick();
        await(add::isFinishing);
        assertEquals("1", rel("2005").get("status").getAsString());
        shadowOf(all).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
        shadowOf(c).receiveResult(toAll, shadowOf(all).getResultCode(), null);
        assertTrue(c.isFinishing());
        back(c, toCreate);
        await(() -> names(f).contains("钱七"));
        assertTrue(names(f).contains("钱七"));
    }

    @Test
    public void profileEditIsStoredAndShown() throws Exception {
        MyPaientFragment f = openList();
        row(f.getView().findViewById(R.id.swipe_target), "张三").performClick();
        Intent toShow = nextFromMain();
        MyPaientProfileShow show = open(MyPaientProfileShow.class, toShow);
        await(() -> ((TextView) show.findViewById(R.id.tv_mypaient_name)).getText().length() > 0);
        assertEquals("男", ((TextView) show.findViewById(R.id.tv_mypaient_sex)).getText().toString());
        assertEquals("睡眠呼吸组", ((TextView) show.findViewById(R.id.suoshufenzu)).getText().toString());
        show.findViewById(R.id.bar_right_text).performClick();
        Intent toEdit = shadowOf(show).getNextStartedActivityForResult().intent;
        MyPaientProfile edit = open(MyPaientProfile.class, toEdit);
        EditText name = edit.findViewById(R.id.paient_name);
        await(() -> name.getText().length() > 0);
        name.setText("张三丰");
        ((EditText) edit.findViewById(R.id.paient_weight)).setText("72");
        edit.findViewById(R.id.bar_right_text).performClick();
        await(edit::isFinishing);
        JsonObject p = server.state.find("patients", "uid", "2001");
        assertEquals("张三丰", p.get("uname").getAsString());
        assertEquals("72", p.get("weight").getAsString());
        assertEquals("0", p.get("sex").getAsString());
        shadowOf(show).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        assertTrue(show.isFinishing());
        back(show, toShow);
        await(() -> names(f).contains("张三丰"));
        assertTrue(names(f).contains("张三丰"));
    }

    @Test
    public void bindRequestIsAgreedAndAPatientUnbound() throws Exception {
        rel("2004").addProperty("group_id", "1");
        MyPaientFragment f = openList();
        View rv = f.getView().findViewById(R.id.swipe_target);
        row(rv, "赵六").performClick();
        Intent toAdd = nextFromMain();
        AddOtherPatientActivity add = open(AddOtherPatientActivity.class, toAdd);
        assertEquals(View.VISIBLE, add.findViewById(R.id.delete_btn).getVisibility());
        add.findViewById(R.id.submit_id).performClick();
        confirm();
        await(add::isFinishing);
        assertEquals("1", rel("2004").get("status").getAsString());
        back(add, toAdd);
        row(rv, "李四").performClick();
        MyPaientProfileShow show = open(MyPaientProfileShow.class, nextFromMain());
        show.findViewById(R.id.delete_btn).performClick();
        confirm();
        await(show::isFinishing);
        assertNull(rel("2002"));
        main.pause().resume();
        await(() -> !names(f).contains("李四"));
        assertFalse(names(f).contains("李四"));
    }

    @Test
    public void groupsAreAddedRenamedFilledEmptiedAndDeleted() throws Exception {
        openList();
        main.get().findViewById(R.id.my_center).performClick();
        await(() -> main.get().findViewById(R.id.m_listview) != null);
        ListView menu = main.get().findViewById(R.id.m_listview);
        menu.performItemClick(null, 0, 0);
        GroupSetting gs = open(GroupSetting.class, shadowOf(main.get()).getNextStartedActivity());
        ListView groups = gs.findViewById(R.id.m_listview);
        await(() -> groups.getCount() == 2);
        gs.findViewById(R.id.add_btn).performClick();
        EditText add = gs.findViewById(R.id.m_edit_text);
        add.setText("随访组");
        add.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        await(() -> groups.getCount() == 3);
        String id = server.state.find("groups", "name", "随访组").get("id").getAsString();
        View row = groups.getAdapter().getView(2, null, groups);
        row.findViewById(R.id.group_name).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.modify_edit)).setText("复诊组");
        d.findViewById(R.id.confirm).performClick();
        await(() -> server.state.find("groups", "name", "复诊组") != null);
        assertEquals("复诊组", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
        row.findViewById(R.id.add_icon).performClick();
        NoGroupPaientActivity ng = open(NoGroupPaientActivity.class, shadowOf(gs).getNextStartedActivity());
        View ngList = ng.findViewById(R.id.swipe_target);
        await(() -> names(ngList).size() > 0);
        assertEquals(List.of("王五"), names(ngList));
        row(ngList, "王五").performClick();
        ng.findViewById(R.id.add_id).performClick();
        await(ng::isFinishing);
        assertEquals(id, rel("2003").get("group_id").getAsString());
        gs.findViewById(R.id.add_btn).performClick();
        groups.performItemClick(null, 2, 0);
        GroupPatientActivity gp = open(GroupPatientActivity.class, shadowOf(gs).getNextStartedActivity());
        View members = gp.findViewById(R.id.swipe_target);
        await(() -> names(members).size() > 0);
        row(members, "王五").performLongClick();
        confirm();
        await(() -> rel("2003").get("group_id").getAsString().isEmpty());
        assertEquals("", rel("2003").get("group_id").getAsString());
        groups.getOnItemLongClickListener().onItemLongClick(groups, null, 2, 0);
        confirm();
        await(() -> groups.getCount() == 2);
        assertNull(server.state.find("groups", "id", id));
    }

    @Test
    public void newPatientRequestsAreAgreedAndRefused() throws Exception {
        JsonObject a = server.state.table("new_patients").get(0).getAsJsonObject().deepCopy();
        a.addProperty("id", "9002");
        a.addProperty("patient_uid", "2005");
        server.state.table("new_patients").add(a);
        loginAndStore("13800000001", "abc12345");
        Robolectric.buildActivity(MainActivity.class).setup();
        NewPaientActivity n = Robolectric.buildActivity(NewPaientActivity.class).setup().get();
        ListView list = n.findViewById(R.id.lv_mypaient);
        await(() -> list.getCount() == 3);
        list.performItemClick(null, 1, 0);
        confirm();
        await(() -> rel("2004").get("status").getAsString().equals("1"));
        assertEquals("1", server.state.find("new_patients", "id", "9001").get("status").getAsString());
        list.performItemClick(null, 2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> server.state.find("new_patients", "id", "9002").get("status").getAsString().equals("2"));
        assertNull(rel("2005"));
    }

    @Test
    public void medicationRecordsAreAddedEditedAndDeleted() throws Exception {
        MyPaientFragment f = openList();
        row(f.getView().findViewById(R.id.swipe_target), "张三").performClick();
        MyPaientProfileShow show = open(MyPaientProfileShow.class, nextFromMain());
        show.findViewById(R.id.yongyaojilu_btn).performClick();
        ActivityController<YongyaojiluActivity> lc = Robolectric.buildActivity(YongyaojiluActivity.class, shadowOf(show).getNextStartedActivity()).setup();
        YongyaojiluActivity list = lc.get();
        ListView lv = list.findViewById(R.id.yongyao_listview);
        await(() -> lv.getCount() == 1);
        list.findViewById(R.id.bar_right_text).performClick();
        AddYongyaojiluActivity add = open(AddYongyaojiluActivity.class, shadowOf(list).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.et_medcinename)).setText("噻托溴铵");
        ((EditText) add.findViewById(R.id.et_medcineday)).setText("30");
        add.findViewById(R.id.tv_medcinedate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
        add.findViewById(R.id.tv_medcineunit).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_count)).setText("2");
        d.findViewById(R.id.rb_ml).performClick();
        d.findViewById(R.id.tv_ok).performClick();
        add.findViewById(R.id.submit_id).performClick();
        await(add::isFinishing);
        JsonObject m = server.state.find("medicines", "medicine_name", "噻托溴铵");
        assertEquals("ml", m.get("unit").getAsString());
        assertEquals("30", m.get("days_used").getAsString());
        lc.pause().resume();
        await(() -> lv.getCount() == 2);
        lv.performItemClick(null, 0, 0);
        EditYongyaoJiluActivity edit = open(EditYongyaoJiluActivity.class, shadowOf(list).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.et_medcineday)).setText("60");
        edit.findViewById(R.id.submit_id).performClick();
        await(edit::isFinishing);
        assertEquals("60", server.state.find("medicines", "id", "7001").get("days_used").getAsString());
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        confirm();
        await(() -> lv.getCount() == 1);
        assertNull(server.state.find("medicines", "id", "7001"));
    }
}
