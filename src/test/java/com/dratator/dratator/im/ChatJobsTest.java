/*
 * Logs in as different accounts and checks the unread mark on the centre tab's 系统消息 row and the
 * chat that row opens, plus the chat buttons on the office's follower list. dot() builds
 * MainActivity one lifecycle step at a time so a fragment lifecycle callback can attach a data-set
 * observer to the centre menu's adapter before the view exists, then waits for two change
 * notifications. It keeps the controller in mainCtl so a test can later pause and resume the same
 * activity. followers() reaches ImageWriteExchange from the office tab and returns its list once
 * two rows are shown.
 */
package com.dratator.dratator.im;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratator.dratator.MainActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.mycenter.ServerTestBase;
import com.dratator.dratator.activity.myoffice.ImageWriteExchange;
import com.dratator.dratator.fragment.MyCenterFragment;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** System messages, their chat and the red dot on the center tab; the chat button of the office's followers. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ServerTestBase {

    /**
     * Logs in, builds MainActivity and clicks the given tab.
     */
    private MainActivity main(String mobile, String password, int tab) throws InterruptedException {
        loginAndStore(mobile, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        return main;
    }

    private static Intent next(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Polls because the screen may start its next activity only after an asynchronous answer.
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Set by each dot() call, which replaces any earlier controller; the chat test uses it to
     * simulate coming back from the chat screen.
     */
    private ActivityController<MainActivity> mainCtl;

    /** The unread mark of the centre menu's 系统消息 row, once the menu has redrawn for its new-patient answer. */
    private View dot(String mobile, String password) throws InterruptedException {
        loginAndStore(mobile, password);
        // Only create() runs here, so the callback below is registered before start() creates the
        // fragment views.
        mainCtl = Robolectric.buildActivity(MainActivity.class).create();
        int[] redraws = {0};
        mainCtl.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle saved) {
                // The observer is attached when the centre fragment's view is created; each
                // notifyDataSetChanged on the menu adapter counts as one redraw.
                if (f instanceof MyCenterFragment) ((ListView) v.findViewById(R.id.m_listview)).getAdapter().registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        redraws[0]++; // onResume, then the answer
                    }
                });
            }
        }, false);
        // The rest of the lifecycle is stepped by hand after the callback is in place.
        ListView list = (ListView) mainCtl.start().postCreate(null).resume().visible().get().findViewById(R.id.m_listview);
        // Two redraws are needed, and more than three rows must exist so that index 3 can be read.
        await(() -> redraws[0] >= 2 && list.getChildCount() > 3);
        // Row 3 is the 系统消息 row, as the chat test asserts.
        return list.getChildAt(3).findViewById(R.id.tv_mescount);
    }

    @Test
    public void serviceMessageShowsTheDotUntilItsChatIsOpened() throws Exception {
        // The chat helper is set up on the test application before the menu is built and a message
        // is delivered.
        DemoHelper.getInstance().init(RuntimeEnvironment.getApplication());
        View dot = dot("13800000002", "xyz67890");
        assertEquals(View.INVISIBLE, dot.getVisibility());
        // A message delivered from the system account's number must make the row's mark visible.
        ChatClient.getInstance().chatManager().deliver("oim0000000017", "认证资料已收到");
        await(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dot.getVisibility());
        MainActivity main = (MainActivity) dot.getContext();
        ListView list = (ListView) main.findViewById(R.id.m_listview);
        assertEquals("系统消息", ((TextView) list.getChildAt(3).findViewById(R.id.text_id)).getText().toString());
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent chat = next(main);
        assertEquals("oim0000000017", chat.getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER));
        ChatActivity c = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("系统消息", ((TextView) c.findViewById(R.id.bar_title)).getText().toString());
        ((EditText) c.findViewById(R.id.m_edit_text)).setText("好的");
        c.findViewById(R.id.send_message_btn).performClick();
        ListView messages = (ListView) c.findViewById(R.id.m_listview);
        // The list must hold the received message and the one just sent, each prefixed with its
        // sender.
        await(() -> messages.getChildCount() == 2);
        assertEquals("系统消息：认证资料已收到", ((TextView) messages.getChildAt(0)).getText().toString());
        assertEquals("我：好的", ((TextView) messages.getChildAt(1)).getText().toString());
        // Pausing and resuming the kept controller stands in for returning from the chat, and the
        // menu must then hide the mark.
        mainCtl.pause().resume(); // back from the chat
        // The test waits for layout to finish so it reads the redrawn row and not a stale one.
        await(() -> list.getChildAt(3) != null && !list.isLayoutRequested());
        assertEquals(View.INVISIBLE, list.getChildAt(3).findViewById(R.id.tv_mescount).getVisibility());
    }

    @Test
    public void redDotShowsOnlyWithAPendingNewPatient() throws Exception {
        assertEquals(View.INVISIBLE, dot("13800000002", "xyz67890").getVisibility());
        // The first new-patient record is reassigned to uid 1002; the next dot() call logs in
        // again and builds a fresh MainActivity that must now show the mark.
        server.state.table("new_patients").get(0).getAsJsonObject().addProperty("doctor_uid", "1002");
        assertEquals(View.VISIBLE, dot("13800000002", "xyz67890").getVisibility());
    }

    private ListView followers() throws Exception {
        MainActivity main = main("13800000001", "abc12345", R.id.my_office);
        // The button is clicked only once it exists and is shown on the office tab.
        await(() -> main.findViewById(R.id.image_write_id) != null && main.findViewById(R.id.image_write_id).isShown());
        main.findViewById(R.id.image_write_id).performClick();
        ImageWriteExchange a = Robolectric.buildActivity(ImageWriteExchange.class, next(main)).setup().get();
        // The recent list sits in the first fragment of ImageWriteExchange.
        ListView recent = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.history_income_list);
        await(() -> recent.getChildCount() == 2);
        return recent;
    }

    @Test
    public void openChatReachesTheFirstPatientOnly() throws Exception {
        ListView recent = followers();
        // Only the first follower can chat; the second shows 等待 and is disabled.
        TextView open = recent.getChildAt(0).findViewById(R.id.chat_button), wait = recent.getChildAt(1).findViewById(R.id.chat_button);
        assertEquals("打开聊天", open.getText().toString());
        assertEquals("等待", wait.getText().toString());
        assertFalse(wait.isEnabled());
        open.performClick();
        Intent chat = next((Activity) recent.getContext());
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat targets the patient's IM user name, which also becomes the chat screen's title.
        assertEquals("patient2002", chat.getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER));
        assertEquals("patient2002", ((TextView) Robolectric.buildActivity(ChatActivity.class, chat).setup().get().findViewById(R.id.bar_title)).getText().toString());
    }

    @Test
    public void patientWithoutImUserCannotChat() throws Exception {
        // Blanking the patient's IM user name must turn the click into a toast with no activity
        // started.
        server.state.find("patients", "uid", "2002").addProperty("im_username", "");
        ListView recent = followers();
        recent.getChildAt(0).findViewById(R.id.chat_button).performClick();
        assertEquals("暂时不能聊天", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Activity) recent.getContext()).getNextStartedActivity());
    }
}
