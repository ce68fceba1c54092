/*
 * Tests the Bluetooth thermal printer flow end to end against the test server. Each test logs in,
 * opens PrinterSetting from the my-center menu and starts discovery, then has the ThermalPrinter
 * object announce itself, clicks its row and waits for the connected status. The print test then
 * opens a PNG report and checks the counters the printer recorded for the job. The printer service
 * is static on Oranger, so the @After hook stops it to keep tests apart.
 */
package com.dratator.dratator.activity.mycenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dratator.dratator.MainActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.mypaient.ReportViewActivity;
import com.dratator.dratator.utils.download.DownloadManager;
import com.dratator.devices.ThermalPrinter;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The Bluetooth thermal printer: search, pair and connect in PrinterSetting; print a PNG report. */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsTest extends ServerTestBase {
    private Application app;
    /**
     * Records what the app sends it (cuts, raster size, dots, feeds, inits); the print test reads
     * these counters back.
     */
    private ThermalPrinter printer;

    @Before
    public void bluetooth() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Location, connect and scan permissions are granted before any activity starts, so the
        // app's runtime permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        printer = new ThermalPrinter("00:11:22:33:44:60", "BlueTooth Printer 58");
    }

    @After
    public void disconnect() {
        // The service comes from a static accessor and outlives each test, so it is stopped here
        // and the next test starts disconnected.
        Oranger.getPrinterBluetoothService().stop();
    }

    /** My center → menu item 2 → Bluetooth printer → the found printer's 连接; the page once connected. */
    private PrinterSetting connect() throws Exception {
        loginAndStore("13800000001", "abc12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_center).performClick();
        await(() -> main.findViewById(R.id.m_listview) != null);
        ListView menu = (ListView) main.findViewById(R.id.m_listview);
        // Position 2 of the my-center menu must start PrinterSetting; the assert below fails early
        // if another screen opens.
        menu.performItemClick(null, 2, 2);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PrinterSetting.class.getName(), next.getComponent().getClassName());
        PrinterSetting s = Robolectric.buildActivity(PrinterSetting.class, next).setup().get();
        s.findViewById(R.id.remin_printer).performClick();
        // Clicking remin_printer must put the adapter into discovery; the device is announced only
        // after that.
        assertTrue(Oranger.getmBluetoothAdapter().isDiscovering());
        printer.discoveredBy(s);
        ListView found = (ListView) s.findViewById(R.id.device_listview);
        await(() -> found.getAdapter().getCount() > 0);
        assertEquals(1, found.getAdapter().getCount());
        android.view.View row = found.getAdapter().getView(0, null, found);
        // A found row is labelled with the device name, a newline, then its address.
        assertEquals("BlueTooth Printer 58\n00:11:22:33:44:60", ((TextView) row.findViewById(R.id.printer_device_name)).getText().toString());
        row.findViewById(R.id.printer_connect).performClick();
        await(() -> "已连接".equals(text(s, R.id.printer_status)));
        return s;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void searchPairConnectShowsTheConnectedPrinter() throws Exception {
        PrinterSetting s = connect();
        assertEquals("已连接", text(s, R.id.printer_status));
        assertEquals("BlueTooth Printer 58\n00:11:22:33:44:60", text(s, R.id.printer_name));
        // The service's state code after connecting; only its value 3 is checked, not its meaning.
        assertEquals(3, Oranger.getPrinterBluetoothService().getState());
        // The saved printer_id must equal the remin_printer view id; the 0 default would show that
        // nothing was stored.
        assertEquals(R.id.remin_printer, s.getSharedPreferences("printer_info", 0).getInt("printer_id", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printingAPngReportSendsARasterJob() throws Exception {
        connect();
        Intent view = new Intent(app, ReportViewActivity.class).putExtra("pdf_url", "http://api.example:8110/reports/r3002.png");
        ReportViewActivity v = Robolectric.buildActivity(ReportViewActivity.class, view).setup().get();
        File png = new File(DownloadManager.getDownloadPath(), "r3002.png");
        // Printing waits until the download reaches its full 112 bytes, so the job is not built
        // from a partial file.
        await(() -> png.length() == 112);
        v.findViewById(R.id.bar_right_2_image).performClick();
        await(() -> printer.cuts > 0);
        assertEquals(1, printer.cuts);
        assertEquals(384, printer.rasterWidth);
        assertEquals(96, printer.rasterRows);
        // 384 × 96 = 36864, the whole raster, so every dot printed is black.
        assertEquals(384 * 96, printer.blackDots);
        assertEquals(30, printer.fedDots);
        assertEquals(1, printer.lineFeeds);
        assertEquals(2, printer.inits);
    }
}
