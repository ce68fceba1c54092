// Device stand-in for the Contec SP10 spirometer (classic Bluetooth SPP, sp10value SDK frames) through
// ShadowBluetoothSocket's streams: a thread reads what the app writes and answers date, time, test list,
// code and delete commands from the device's stored tests; after a delete the device holds none.
package com.dratator.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

public class Sp10Spirometer extends ContecDevice {
    /** Stored tests: time, case id, age, height, weight, FVC, FEV1, PEF (mL, mL/s), flow samples (mL/s). */
    public static final int[][] TESTS = {
            {25, 12, 15, 9, 30, 0, 1, 45, 170, 65, 3450, 2800, 7200},
            {25, 12, 15, 9, 32, 10, 2, 45, 170, 65, 3520, 2910, 7460}};
    private static final int[] FLOW = {800, 2600, 6100, 7200, 5200, 3300, 1900, 900, 300, 0};
    private final OutputStream out;
    private volatile boolean hasTests = true;

    public Sp10Spirometer(String address, String name) throws IOException {
        super(address, name);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        out = shadowOf(socket).getInputStreamFeeder();
        InputStream written = shadowOf(socket).getOutputStreamSink();
        Thread link = new Thread(() -> {
            try {
                while (true) {
                    int n = written.available();
                    if (n > 0) received(written.readNBytes(n));
                    else Thread.sleep(2);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        }, "SP10 stand-in");
        link.setDaemon(true);
        link.start();
    }

    @Override
    protected void answer(int op, byte[] p) {
        switch (op) {
            case 0x31: reply(7); break;
            case 0x32: reply(3); break;
            case 0x33:
                if (hasTests) reply(1, tests());
                else reply(2);
                break;
            case 0x34: reply(70); break;
            case 0x35: hasTests = false; reply(5); break;
            default:
        }
    }

    private static byte[] tests() {
        ByteBuffer b = ByteBuffer.allocate(TESTS.length * (40 + FLOW.length * 2));
        for (int[] t : TESTS) {
            for (int i = 0; i < 6; i++) b.put((byte) t[i]);
            b.putShort((short) t[6]).put((byte) t[7]).put((byte) t[8]).put((byte) t[9]);
            b.put(new byte[]{0, 0, 1, 0, 0});
            b.putShort((short) t[10]).putShort((short) t[11]).putShort((short) t[12]);
            for (int v : new int[]{6400, 1500, 3300, 3700, 3100, 120, 40, 95}) b.putShort((short) v);
            b.putShort((short) FLOW.length);
            for (int v : FLOW) b.putShort((short) v);
        }
        return b.array();
    }

    @Override
    protected void send(byte[] frame) {
        try {
            out.write(frame);
            out.flush();
        } catch (IOException ignored) {
        }
    }
}
