// Device stand-in for the Contec SpO2 watch (CMS50 type, BLE, newer "continuous data" protocol of the
// cms50ew SDK): a GATT link through WriteNotifyPeripheral.
// It answers the newer flow (time, pulse and SpO2 segments, handshake, delete) from the stored session the
// run gives it; the older flow's commands it does not know and leaves unanswered. Replies go out as 20-byte
// notifications.
package com.dratator.devices;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class Spo2Watch extends ContecDevice {
    /** The stored session: start yy MM dd hh mm ss, then one SpO2 and one pulse value a second; a delete empties a segment. */
    public final byte[] start;
    public byte[] spo2, pulse;
    /** The device's code data, answered to the handshake. */
    private static final byte[] CODE = {0x0a, 0x4a, 0x0a, 0, 0x25, 0x7d, 0x0c, 0};
    private final Handler main = new Handler(Looper.getMainLooper());
    private final WriteNotifyPeripheral link;

    public Spo2Watch(String address, String name, byte[] start, byte[] spo2, byte[] pulse) {
        super(address, name);
        this.start = start;
        this.spo2 = spo2;
        this.pulse = pulse;
        link = new WriteNotifyPeripheral(address, name) {
            @Override
            protected void received(byte[] command) {
                byte[] written = command.clone();
                main.post(() -> Spo2Watch.this.received(written));
            }
        };
    }

    @Override
    protected void answer(int op, byte[] p) {
        switch (op) {
            case 0x11: reply(99); break;
            case 0x12:
                if (p[0] == 0) reply(pulse.length > 0 ? 117 : 101);
                else if (spo2.length > 0) reply(118, start);
                else reply(102);
                break;
            case 0x13: segment(pulse, -126, -125); break;
            case 0x14: segment(spo2, -110, -109); break;
            case 0x15: reply(53, CODE); break;
            case 0x16:
                if (p[0] == 0) pulse = new byte[0];
                else spo2 = new byte[0];
                reply(p[0] == 0 ? -64 : -63);
                break;
            default:
        }
    }

    /** A segment in frames of up to 4 values; the last frame carries the end code. */
    private void segment(byte[] values, int more, int last) {
        for (int i = 0; i < values.length; i += 4) {
            reply(i + 4 < values.length ? more : last, Arrays.copyOfRange(values, i, Math.min(i + 4, values.length)));
        }
    }

    @Override
    protected void send(byte[] frame) {
        for (int i = 0; i < frame.length; i += 20) {
            byte[] chunk = Arrays.copyOfRange(frame, i, Math.min(i + 20, frame.length));
            link.notifyApp(chunk);
        }
    }
}
