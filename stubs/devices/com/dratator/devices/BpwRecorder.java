// Device stand-in for the "BPW" 24 h ambulatory blood-pressure recorder (CYBPWBluetoothLeService's
// peer), holding the readings the run gives it (255 at most: its count is one byte). Most of the app's
// commands are blank, so a reply is chosen by the app's pending DeviceDetail4BPWActivity.cmdTag; clock
// and schedule writes are read from their bytes.
// Replies: A5 OP LEN payload XOR, payload from byte 3.
package com.dratator.devices;

import com.dratator.dratator.activity.datacollect.DeviceDetail4BPWActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BpwRecorder extends WriteNotifyPeripheral {
    public int battery = 76;
    public boolean measuring = true;
    /** yy MM dd hh mm ss */
    public int[] clock = {26, 12, 15, 7, 30, 0};
    /** yy M d h min SYS DIA PUL */
    public final List<int[]> readings;
    /** start h, m, end h, m, interval */
    public List<int[]> schedule = new ArrayList<>(Arrays.asList(new int[]{7, 0, 22, 0, 30}, new int[]{22, 0, 7, 0, 60}));

    public BpwRecorder(String address, String name, int[]... readings) {
        super(address, name);
        this.readings = new ArrayList<>(Arrays.asList(readings));
    }

    @Override
    protected void received(byte[] w) {
        switch (DeviceDetail4BPWActivity.cmdTag) {
            case GETDEVICEINFO:
                reply(1, battery, measuring ? 1 : 0, 0, 0, readings.size());
                break;
            case SETSYSTIME:
                if (w.length > 6 && w[0] == 0x20) for (int i = 0; i < 6; i++) clock[i] = w[i + 1];
                reply(2, 0);
                reply(2, 0);
                break;
            case GETSYSTIME:
                reply(3, clock);
                break;
            case GETHISDATA:
                reply(4, 0, readings.size());
                for (int[] r : readings) {
                    byte[] f = frame(5, r[0], r[1], r[2], r[3], r[4], r[5] >> 8, r[5] & 0xff, r[6], r[7], 0);
                    notifyApp(Arrays.copyOfRange(f, 0, 7));
                    notifyApp(Arrays.copyOfRange(f, 7, f.length));
                }
                break;
            case GETSPOTIME:
                for (int i = 0; i < schedule.size(); i++) {
                    int[] s = schedule.get(i);
                    reply(6, s[0], s[1], s[2], s[3], (i + 1) << 4 | schedule.size(), s[4]);
                }
                break;
            case SETSPOTIME:
                if (w.length > 6 && w[0] == 0x21) {
                    int at = (w[5] >> 4 & 0xf) - 1, n = w[5] & 0xf;
                    while (schedule.size() > n) schedule.remove(schedule.size() - 1);
                    while (schedule.size() < n) schedule.add(new int[5]);
                    schedule.set(at, new int[]{w[1], w[2], w[3], w[4], w[6] & 0xff});
                }
                reply(7, 0);
                break;
            case CLEARHISDATA:
                readings.clear();
                reply(8, 0);
                break;
            default:
                reply(9, 0);
        }
    }

    private void reply(int op, int... payload) {
        notifyApp(frame(op, payload));
    }

    private static byte[] frame(int op, int... payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xA5;
        f[1] = (byte) op;
        f[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) f[i + 3] = (byte) payload[i];
        for (int i = 0; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        return f;
    }
}
