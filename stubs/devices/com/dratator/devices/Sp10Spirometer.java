// Device stand-in for the Contec SP10 spirometer (classic Bluetooth SPP, sp10value SDK frames) through
// ShadowBluetoothSocket's streams: a thread reads what the app writes and answers date, time, test list,
// code and delete commands from the stored tests the run gives it; after a delete the device holds none.
package com.dratator.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Sp10Spirometer extends ContecDevice {
    /**
     * Stored tests, each: yy MM dd hh mm ss, case id, age, height, weight, scaler, gender, standard,
     * medication, smoke, FVC FEV1 PEF FEF25 FEF75 FEF2575 FEF50 (mL, mL/s), FET EV EOTV PEFT, then its
     * flow curve (mL/s, one sample each 10 ms, any number).
     */
    public final List<int[]> tests;
    private final OutputStream out;

    public Sp10Spirometer(String address, String name, int[]... tests) throws IOException {
        super(address, name);
        this.tests = new CopyOnWriteArrayList<>(tests);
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
                if (!tests.isEmpty()) reply(1, tests());
                else reply(2);
                break;
            case 0x34: reply(70); break;
            case 0x35: tests.clear(); reply(5); break;
            default:
        }
    }

    private byte[] tests() {
        ByteBuffer b = ByteBuffer.allocate(tests.stream().mapToInt(t -> 40 + (t.length - 26) * 2).sum());
        for (int[] t : tests) {
            for (int i = 0; i < 6; i++) b.put((byte) t[i]);
            b.putShort((short) t[6]);
            for (int i = 7; i < 15; i++) b.put((byte) t[i]);
            for (int i = 15; i < 26; i++) b.putShort((short) t[i]);
            b.putShort((short) (t.length - 26));
            for (int i = 26; i < t.length; i++) b.putShort((short) t[i]);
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
