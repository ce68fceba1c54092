// Device stand-in for a 58 mm Bluetooth thermal receipt printer ("BlueTooth Printer ..."), classic SPP
// through ShadowBluetoothSocket's output stream: it shows up in a discovery round and parses the ESC/POS
// bytes the app sends into what was printed (resets, line feeds, raster rows and dots, paper fed, cuts).
package com.dratator.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.UUID;

public class ThermalPrinter {
    public final BluetoothDevice device;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** What the received bytes printed so far. */
    public volatile int inits, lineFeeds, rasterRows, rasterWidth, blackDots, fedDots, cuts;

    public ThermalPrinter(String address, String name) throws IOException {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                received(b, off, len);
            }

            @Override
            public void flush() {
            }
        });
    }

    /** One discovery round: this printer is found, then discovery finishes. */
    public void discoveredBy(Context context) {
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    private synchronized void received(byte[] b, int off, int len) {
        received.write(b, off, len);
        byte[] d = received.toByteArray();
        int i0 = 0, r = 0, w = 0, dots = 0, lf = 0, feed = 0, cut = 0;
        for (int i = 0; i < d.length; ) {
            int c = d[i] & 0xFF, c1 = i + 1 < d.length ? d[i + 1] & 0xFF : -1;
            if (c == 0x1B && c1 == 0x40) { i0++; i += 2; }
            else if (c == 0x0A) { lf++; i++; }
            else if (c == 0x1B && c1 == 0x4A && i + 2 < d.length) { feed += d[i + 2] & 0xFF; i += 3; }
            else if (c == 0x1D && c1 == 0x56 && i + 2 < d.length) { cut++; i += 3; }
            else if (c == 0x1D && c1 == 0x76 && i + 7 < d.length) { // GS v 0 m xL xH yL yH: raster image
                int bytes = (d[i + 4] & 0xFF) | (d[i + 5] & 0xFF) << 8, h = (d[i + 6] & 0xFF) | (d[i + 7] & 0xFF) << 8;
                if (i + 8 + bytes * h > d.length) break;
                for (int k = i + 8; k < i + 8 + bytes * h; k++) dots += Integer.bitCount(d[k] & 0xFF);
                w = bytes * 8;
                r += h;
                i += 8 + bytes * h;
            } else if ((c == 0x1B || c == 0x1D) && i + 8 > d.length) break; // maybe a command not yet whole
            else i++;
        }
        inits = i0; lineFeeds = lf; rasterRows = r; rasterWidth = w; blackDots = dots; fedDots = feed; cuts = cut;
    }
}
