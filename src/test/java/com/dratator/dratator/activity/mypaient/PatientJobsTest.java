/*
 * Tests the patient screens against the test server's state. Most tests log in, open the patient
 * list fragment inside MainActivity and read its rows by laying out the whole list. They then act
 * through UI clicks, dialogs and started activities and check the server tables. Child screens are
 * built from the intents their parents started, and results are fed back by hand so the list
 * refreshes. Short helpers find views in a View, Dialog or Activity alike.
 */
package com.dratator.dratator.activity.mypaient;

import static com.dratator.dratator.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dratator.dratator.MainActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.mycenter.*;
import com.google.gson.*;

import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PatientJobsTest extends ServerTestBase {
    /**
     * Kept as a controller so tests can pause and resume MainActivity, which makes the list
     * reload.
     */
    private ActivityController<MainActivity> main;

    View openList() throws Exception {
        loginAndStore("13800000001", "abc12345");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        click(m(), my_patient);
        // An always-true condition still idles the looper once, letting the fragment switch
        // complete.
        await(() -> true);
        View f = m().getSupportFragmentManager().findFragmentById(framelayout_id).getView();
        await(() -> names(f).size() > 0);
        return f;
    }

    /**
     * Waits like await, then fails the test if the condition still does not hold.
     */
    static void until(BooleanSupplier b) throws Exception { await(b); assertTrue(b.getAsBoolean()); }

    /**
     * Chooses findViewById by the object's runtime type: a View, then a Dialog, and an Activity
     * otherwise.
     */
    static <V extends View> V v(Object o, int id) { return (V) (o instanceof View ? ((View) o).findViewById(id) : o instanceof Dialog ? ((Dialog) o).findViewById(id) : ((Activity) o).findViewById(id)); }
    static void click(Object o, int id) { v(o, id).performClick(); }
    static void type(Object o, int id, String s) { ((TextView) v(o, id)).setText(s); }
    static String text(Object o, int id) { return ((TextView) v(o, id)).getText().toString(); }

    static List<String> names(Object o) {
        ViewGroup rv = v(o, swipe_target);
        // EXACTLY | 20000 builds an exact 20000-pixel spec. Measuring and laying out that tall
        // makes the list bind every loaded row as a child, so the children match the loaded rows.
        int s = View.MeasureSpec.EXACTLY | 20000;
        rv.measure(s, s);
        rv.layout(0, 0, 20000, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(text(rv.getChildAt(i), tv_mypaient_name));
        return out;
    }
    /**
     * Looks the name up through names(), which lays the list out again first; an absent name gives
     * index -1.
     */
    static View row(Object o, String n) { return ((ViewGroup) v(o, swipe_target)).getChildAt(names(o).indexOf(n)); }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName()); return Robolectric.buildActivity(c, i).setup().get();
    }
    static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }
    /**
     * Hands the child's result code and the original intent to the parent as if the child had
     * finished.
     */
    static void back(Activity a, Activity to, Intent i) { shadowOf(to).receiveResult(i, shadowOf(a).getResultCode(), null); }
    /**
     * -1 and -2 are AlertDialog.BUTTON_POSITIVE and BUTTON_NEGATIVE; one idle pass lets the
     * click's work run.
     */
    static void answer(int b) throws Exception { ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(b).performClick(); await(() -> true); }
    MainActivity m() { return main.get(); }
    /**
     * The follow relation for a patient uid, or null once it has been removed.
     */
    JsonObject rel(String u) { return server.state.find("my_patients", "patient_uid", u); }
    String rel(String u, String f) { return get("my_patients", "patient_uid", u, f); }
    String get(String t, String k, String v, String f) { JsonObject o = server.state.find(t, k, v); return o == null ? null : o.get(f).getAsString(); }

    /** 22 more followed patients, p10 to p31, so the list has two pages. */
    void morePatients() {
        // Copies the third patients row and the third my_patients row as templates. The uid, name
        // and bdtime are changed on each copy, so the 22 new rows differ only in those fields.
        JsonArray ps = server.state.table("patients"), rs = server.state.table("my_patients");
        for (int i = 10; i < 32; i++) {
            JsonObject p = ps.get(2).getAsJsonObject().deepCopy(), r = rs.get(2).getAsJsonObject().deepCopy();
            p.addProperty("uid", "" + i);
            p.addProperty("uname", "p" + i);
            r.addProperty("patient_uid", "" + i);
            r.addProperty("bdtime", i);
            ps.add(p);
            rs.add(r);
        }
    }

    static int medicationIcon(View list, String name) {
        // The drawable resource the row's medication icon was created from.
        return shadowOf(((ImageView) v(row(list, name), yongyao_yaoliang)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listPagesSortsSearchesAndFilters() throws Exception {
        morePatients();
        View f = openList();
        SwipeToLoadLayout more = v(f, swipeToLoadLayout);
        // Pages hold 20 rows; loading more reaches 26, the 22 added patients plus the 4 followed
        // before.
        assertEquals(20, names(f).size());
        more.setLoadingMore(true);
        until(() -> names(f).size() == 26);
        ((TextView) v(m(), tv_spiner)).setText("报告时间降序");
        until(() -> names(f).get(0).equals("张三"));
        EditText search = v(f, et_paient_search);
        search.setText("p");
        shadowOf(m()).setCurrentFocus(search);
        // Enter on the focused search field submits the query.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> !names(f).contains("张三"));
        more.setLoadingMore(true); // a search or a cleared search starts again from the first page
        // Only the 22 added patients p10 to p31 match "p".
        until(() -> names(f).size() == 22 && names(f).stream().allMatch(n -> n.startsWith("p")));
        search.setText("");
        await(() -> names(f).contains("张三"));
        more.setLoadingMore(true);
        until(() -> names(f).size() == 26);
        // A first click on mysv3 narrows the list to 张三 alone, and a second click goes back to a
        // 20-row first page.
        click(m(), mysv3);
        until(() -> names(f).equals(List.of("张三")));
        click(m(), mysv3);
        await(() -> names(f).size() == 20);
        click(f, shaixuan_btn);
        Dialog d = ShadowDialog.getLatestDialog();
        ((GridView) v(d, fenzu_grid)).performItemClick(null, 1, 0);
        click(d, ok_btn);
        until(() -> names(f).equals(List.of("李四")));
    }

    @Test
    public void rowFollowsReportsAndMedicines() throws Exception {
        View f = openList();
        long now = System.currentTimeMillis() / 1000;
        // A report and a prescription for uid 2002 stamped now. They put 李四 first under descending
        // report time and set the red badge and the yongyao_buzuo icon checked below.
        server.state.table("reports").add(JsonParser.parseString("{id:'3100',patient_uid:'2002',casetype:'23',report_time2:" + now + ",severity:{degree:'2'}}"));
        server.state.table("medicines").add(JsonParser.parseString("{id:'7100',uid:'2002',days_used:'3',prescribe_time:'" + now + "'}"));
        ((TextView) v(m(), tv_spiner)).setText("报告时间降序");
        until(() -> names(f).get(0).equals("李四"));
        assertEquals(R.drawable.circle_red_bg, shadowOf(v(row(f, "李四"), positive_id).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.yongyao_buzuo, shadowOf(((ImageView) v(row(f, "李四"), yongyao_yaoliang)).getDrawable()).getCreatedFromResId());
        click(f, shaixuan_btn);
        Dialog d = ShadowDialog.getLatestDialog();
        ((GridView) v(d, type_grid)).performItemClick(null, 3, 0);
        click(d, ok_btn);
        until(() -> names(f).equals(List.of("李四")));
    }

    @Test
    public void createdPatientIsStoredAndListed() throws Exception {
        View f = openList();
        click(f, add_patient);
        var c = open(CreatePatientActivity.class, next(m()));
        type(c, paient_name, "周九");
        type(c, paient_height, "170");
        type(c, paient_weight, "65");
        type(c, paient_phone, "13900000009");
        click(c, paient_birthday);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1990, 4, 6);
        answer(-1);
        click(c, submit_id);
        await(c::isFinishing);
        assertEquals("1990-05-06", get("patients", "mobile", "13900000009", "birthday"));
        // Pausing and resuming the main screen reloads the list so the new patient shows.
        main.pause().resume();
        until(() -> names(f).contains("周九"));
    }

    @Test
    public void existingPatientIsAdded() throws Exception {
        View f = openList();
        click(f, add_patient);
        Intent i1 = next(m());
        var c = open(CreatePatientActivity.class, i1);
        click(c, bar_right_image);
        Intent i2 = next(c);
        var all = open(ALLOtherPatientActivity.class, i2);
        until(() -> names(all).contains("钱七"));
        // The iscds_icon must be hidden on 钱七's row.
        assertEquals(View.GONE, v(row(all, "钱七"), iscds_icon).getVisibility());
        click(row(all, "钱七"), look_report);
        Intent i3 = next(all);
        var add = open(AddOtherPatientActivity.class, i3);
        click(add, submit_id);
        await(add::isFinishing);
        // Adding sets relation 2005's status to "1".
        assertEquals("1", rel("2005", "status"));
        // Results are returned innermost first, so each parent handles its child's result before
        // its own result goes up to MainActivity.
        back(add, all, i3);
        back(all, c, i2);
        back(c, m(), i1);
        until(() -> names(f).contains("钱七"));
    }

    @Test
    public void profileEditIsStoredAndShown() throws Exception {
        View f = openList();
        row(f, "张三").performClick();
        Intent i1 = next(m());
        var show = open(MyPaientProfileShow.class, i1);
        until(() -> text(show, tv_mypaient_name).equals("张三"));
        click(show, bar_right_text);
        Intent i2 = next(show);
        var edit = open(MyPaientProfile.class, i2);
        await(() -> !text(edit, paient_name).isEmpty());
        type(edit, paient_name, "张三丰");
        type(edit, paient_weight, "72");
        click(edit, bar_right_text);
        await(edit::isFinishing);
        assertEquals("张三丰", get("patients", "uid", "2001", "uname"));
        assertEquals("72", get("patients", "uid", "2001", "weight"));
        back(edit, show, i2);
        back(show, m(), i1);
        until(() -> names(f).contains("张三丰"));
    }

    @Test
    public void bindAndUnbind() throws Exception {
        // Relation 2004 gets group "1" before the list loads, so 赵六's row already carries a group.
        rel("2004").addProperty("group_id", "1");
        View f = openList();
        row(f, "赵六").performClick();
        var add = open(AddOtherPatientActivity.class, next(m()));
        click(add, submit_id);
        answer(-1);
        await(add::isFinishing);
        assertEquals("1", rel("2004", "status"));
        row(f, "李四").performClick();
        var show = open(MyPaientProfileShow.class, next(m()));
        click(show, delete_btn);
        answer(-1);
        await(show::isFinishing);
        // Unbinding deletes the relation row instead of changing its status.
        assertNull(rel("2002"));
        main.pause().resume();
        until(() -> !names(f).contains("李四"));
    }

    @Test
    public void groupsAndTheirMembers() throws Exception {
        openList();
        click(m(), my_center);
        await(() -> true);
        ((ListView) v(m(), m_listview)).performItemClick(null, 0, 0);
        var gs = open(GroupSetting.class, next(m()));
        ListView groups = v(gs, m_listview);
        await(() -> groups.getCount() == 2);
        click(gs, add_btn);
        type(gs, m_edit_text, "随访组");
        ((EditText) v(gs, m_edit_text)).onEditorAction(6);
        await(() -> groups.getCount() == 3);
        // The new group's id is read before the rename, so the check below proves the rename keeps
        // the same id.
        String id = get("groups", "name", "随访组", "id");
        View row = groups.getAdapter().getView(2, null, groups);
        click(row, group_name);
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, modify_edit, "复诊组");
        click(d, confirm);
        until(() -> id.equals(get("groups", "name", "复诊组", "id")));
        click(row, add_icon);
        var ng = open(NoGroupPaientActivity.class, next(gs));
        // Only 王五 (uid 2003) belongs to no group.
        until(() -> names(ng).equals(List.of("王五")));
        row(ng, "王五").performClick();
        click(ng, add_id);
        await(ng::isFinishing);
        assertEquals(id, rel("2003", "group_id"));
        click(gs, add_btn);
        groups.performItemClick(null, 2, 0);
        var gp = open(GroupPatientActivity.class, next(gs));
        await(() -> names(gp).size() > 0);
        row(gp, "王五").performLongClick();
        answer(-1);
        // Removing a member blanks the relation's group_id instead of deleting the relation.
        until(() -> rel("2003", "group_id").isEmpty());
        groups.getOnItemLongClickListener().onItemLongClick(groups, null, 2, 0);
        answer(-1);
        until(() -> groups.getCount() == 2);
        assertNull(get("groups", "id", id, "id"));
    }

    @Test
    public void newPatientRequests() throws Exception {
        // A pending request (status '0') from uid 2005, who has no relation yet.
        server.state.table("new_patients").add(JsonParser.parseString("{id:'9002',doctor_uid:'1001',patient_uid:'2005',status:'0',start_time:'1766361600'}"));
        loginAndStore("13800000001", "abc12345");
        Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = v(Robolectric.buildActivity(NewPaientActivity.class).setup().get(), lv_mypaient);
        await(() -> list.getCount() == 3);
        assertEquals("女", text(list.getAdapter().getView(1, null, list), tv_mypaient_sex));
        list.performItemClick(null, 1, 0);
        answer(-1);
        // Accepting row 1 sets relation 2004's status to "1".
        until(() -> rel("2004", "status").equals("1"));
        list.performItemClick(null, 2, 0);
        // Refusing row 2 marks request 9002 with status "2" and creates no relation for 2005.
        answer(-2);
        until(() -> "2".equals(get("new_patients", "id", "9002", "status")));
        assertNull(rel("2005"));
    }

    @Test
    public void medicationRecords() throws Exception {
        morePatients();
        // Moves prescription 7001 back 40 days (40 × 86400 s), which gives 张三 the yongyao_yongwan
        // icon below.
        server.state.find("medicines", "id", "7001").addProperty("prescribe_time", "" + (System.currentTimeMillis() / 1000 - 40 * 86400));
        View f = openList();
        ((TextView) v(m(), tv_spiner)).setText("报告时间降序");
        until(() -> names(f).get(0).equals("张三"));
        ((SwipeToLoadLayout) v(f, swipeToLoadLayout)).setLoadingMore(true);
        until(() -> names(f).size() == 26);
        assertEquals(R.drawable.yongyao_yongwan, medicationIcon(f, "张三"));
        row(f, "张三").performClick();
        var show = open(MyPaientProfileShow.class, next(m()));
        click(show, yongyaojilu_btn);
        var lc = Robolectric.buildActivity(YongyaojiluActivity.class, next(show)).setup();
        ListView lv = v(lc.get(), yongyao_listview);
        await(() -> lv.getCount() == 1);
        click(lc.get(), bar_right_text);
        var add = open(AddYongyaojiluActivity.class, next(lc.get()));
        type(add, et_medcinename, "噻托溴铵");
        type(add, et_medcineday, "30");
        click(add, tv_medcinedate);
        answer(-1);
        click(add, tv_medcineunit);
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, et_count, "2");
        click(d, rb_ml);
        click(d, tv_ok);
        click(add, submit_id);
        await(add::isFinishing);
        assertEquals("ml", get("medicines", "medicine_name", "噻托溴铵", "unit"));
        main.pause().resume(); // back on the list, paged past the opened patient's row
        // With a new record added, 张三's icon changes to yongyao_zhengchang.
        until(() -> medicationIcon(f, "张三") == R.drawable.yongyao_zhengchang);
        ((SwipeToLoadLayout) v(f, swipeToLoadLayout)).setLoadingMore(true); // every page is still loaded
        // All pages are already loaded, so loading more only shows the no-more-data toast and the
        // count stays 26.
        until(() -> m().getString(R.string.have_no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(26, names(f).size());
        lc.pause().resume();
        await(() -> lv.getCount() == 2);
        lv.performItemClick(null, 0, 0);
        var edit = open(EditYongyaoJiluActivity.class, next(lc.get()));
        type(edit, et_medcineday, "60");
        click(edit, tv_medcineunit);
        d = ShadowDialog.getLatestDialog();
        click(d, rb_ml);
        click(d, tv_add);
        // The unit dialog is cancelled after rb_ml and tv_add, so the saved unit stays "mg".
        click(d, tv_cancel);
        click(edit, submit_id);
        await(edit::isFinishing);
        assertEquals("60", get("medicines", "id", "7001", "days_used"));
        assertEquals("mg", get("medicines", "id", "7001", "unit"));
        assertEquals("150.0", get("medicines", "id", "7001", "take_dosage"));
        // Long-clicking the first record and confirming deletes medicine 7001, leaving one record.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        answer(-1);
        await(() -> lv.getCount() == 1);
        assertNull(get("medicines", "id", "7001", "id"));
    }
}
