// Device stand-in for a DuoCan multi-parameter band (the peer of DuoCan(2)BluetoothLeService through
// BleController), holding the records the run gives it. Its name is the model and serial, then "_Head" or
// "_Chest" (e.g. DC07_0001_Head): a head and a chest of one serial pair up in the app's search.
// Replies are frames 55 AA LEN CMD payload CKS.
// The app writes every command blank (55 AA) except the clock setting (CMD 0x22), so the band
// answers blank commands in the order the app's dialogue asks them: its start-up queries on each
// link, then the steps of the action the user took, queued with expect(...).
package com.dratator.devices;

import java.util.*;

public class DuoCanBand extends WriteNotifyPeripheral {
    public enum Ask { BATTERY, TIME, VERSION, COUNT, STATUS, START_TIME, RECORDS, DELETE, START, FINISH, PARAMS_ON, WAVE_ON }

    public final boolean head;
    public int battery = 85;
    /** yy MM dd hh mm ss */
    public int[] clock = {26, 12, 15, 7, 0, 0}, recordStart = {26, 12, 14, 22, 0, 0};
    public String version = "V2.1";
    public boolean recording;
    /** head: spo2 pr rrH rrL sp pi temp sd vi; chest: hr resp rrH rrL sp vi */
    public final List<int[]> records = new ArrayList<>();
    /** live parameters, as a record, and wave samples */
    public int[] live, wave = {100, 140, 180, 120, 90};
    public final Deque<Ask> asks = new ArrayDeque<>();

    public DuoCanBand(String address, String name, int[]... records) {
        super(address, name);
        head = name.endsWith("_Head");
        this.records.addAll(Arrays.asList(records));
        live = head ? new int[]{96, 72, 3, 32, 4, 13, 165, 2, 1} : new int[]{75, 17, 3, 32, 4, 1};
    }

    public void expect(Ask... steps) {
        asks.addAll(Arrays.asList(steps));
    }

    @Override
    protected void linked() {
        asks.clear();
        expect(Ask.BATTERY, Ask.TIME, Ask.VERSION, Ask.COUNT, Ask.STATUS);
    }

    @Override
    protected void received(byte[] w) {
        if (w.length > 9 && w[3] == 0x22) {
            for (int i = 0; i < 6; i++) clock[i] = w[i + 4];
            return;
        }
        if (asks.isEmpty()) return;
        switch (asks.poll()) {
            case BATTERY: send(0x10, battery); break;
            case TIME: send(0x11, clock); break;
            case VERSION: send(0xE1, version.charAt(0), version.charAt(1), version.charAt(2), version.charAt(3)); break;
            case COUNT: send(0x15, records.size() >> 16, records.size() >> 8, records.size()); break;
            case STATUS: send(0x13, recording ? 1 : 0); break;
            case START_TIME: send(0x00, recordStart); break;
            case RECORDS: for (int[] r : records) send(0x0F, r); break;
            case DELETE: records.clear(); send(0x30, 0); break;
            case START: recording = true; recordStart = clock.clone(); break;
            case FINISH: recording = false; break;
            case PARAMS_ON: send(0x0E, live); break;
            case WAVE_ON: send(head ? 0x0D : 0x0A, wave); break;
        }
    }

    private void send(int cmd, int... payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = (byte) (payload.length + 3);
        f[3] = (byte) cmd;
        int sum = f[2] + cmd;
        for (int i = 0; i < payload.length; i++) sum += (f[i + 4] = (byte) payload[i]) & 0xff;
        f[f.length - 1] = (byte) ~sum;
        notifyApp(f);
    }
}
