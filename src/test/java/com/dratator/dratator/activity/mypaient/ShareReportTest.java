package com.dratator.dratator.activity.mypaient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dratator.dratator.MainActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.mycenter.ServerTestBase;
import com.dratator.dratator.utils.ScreenSHotAndShare;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A report dashboard's share button: the screenshot is written and offered to other apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ShareReportTest extends ServerTestBase {

    @Test
    public void dashboardScreenshotIsSharedAsAnImage() throws Exception {
        // sharepath is static, so it is cleared and a path left from an earlier run cannot satisfy
        // the file checks below.
        ScreenSHotAndShare.sharepath = null;
        Field roots = FileProvider.class.getDeclaredField("sCache"); // roots cached by an earlier test's temp dirs
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Write permission is granted before the share, because the share writes the screenshot to
        // a file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loginAndStore("13800000001", "abc12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_patient).performClick();
        View[] row = new View[1];
        await(() -> {
            RecyclerView list = (RecyclerView) main.findViewById(R.id.swipe_target);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_mypaient_name);
                if ("张三".equals(name.getText().toString())) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.look_report).performClick();
        ReportAllActivity all = Robolectric.buildActivity(ReportAllActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView reports = (RecyclerView) all.findViewById(R.id.swipe_target);
        // The report list must be fully loaded; the test then taps row 8, the last of the nine.
        await(() -> reports.getChildCount() == 9);
        reports.getChildAt(8).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(all).getNextStartedActivity()) != null);
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, next[0]).setup().get();
        // The pulse value shows that the dashboard has its data before the screenshot is taken.
        await(() -> ((TextView) d.findViewById(R.id.report_tv_pulse_value)).getText().toString().equals("68"));

        d.findViewById(R.id.share).performClick();
        // The chooser is read right after the click, with no polling, so the share must start it
        // synchronously.
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dratator.dratator.provider", image.getAuthority());
        File written = new File(ScreenSHotAndShare.sharepath);
        // The URI's last path segment must match the written file's name, which ties the offered
        // stream to the screenshot on disk.
        assertEquals(written.getName(), image.getLastPathSegment());
        // Matching widths show that the screenshot covers the sc_report view at its full width.
        assertEquals(d.findViewById(R.id.sc_report).getWidth(), BitmapFactory.decodeFile(written.getPath()).getWidth());
    }
}
