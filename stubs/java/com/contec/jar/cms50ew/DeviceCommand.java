// Stand-in for the Contec CMS50EW SDK's DeviceCommand: the commands the app writes, as Frame frames.
package com.contec.jar.cms50ew;

import java.util.Calendar;

public class DeviceCommand {
    public static final int SET_DATE = 0x01, SET_TIME = 0x02, REQUEST_DATA = 0x03, REQUEST_VERSION = 0x04,
            HANDSHAKE_OLD = 0x05, DELETE_DATA = 0x06, SET_TIME_NEW = 0x11, QUERY_CONTINUOUS = 0x12,
            GET_PULSE = 0x13, GET_SPO2 = 0x14, HANDSHAKE_NEW = 0x15, DELETE_CONTINUOUS = 0x16;

    private static byte[] now(int from, int to) {
        Calendar c = Calendar.getInstance();
        int[] v = {c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
        byte[] b = new byte[to - from];
        for (int i = from; i < to; i++) b[i - from] = (byte) v[i];
        return b;
    }

    public static byte[] SET_DATE() { return Frame.build(SET_DATE, now(0, 3)); }

    public static byte[] SET_TIME() { return Frame.build(SET_TIME, now(3, 6)); }

    public static byte[] set_time_new() { return Frame.build(SET_TIME_NEW, now(0, 6)); }

    public static byte[] REQUEST_DATA(int index, boolean all) { return Frame.build(REQUEST_DATA, (byte) index, (byte) (all ? 1 : 0)); }

    public static byte[] REQUEST_VERSION_INFO() { return Frame.build(REQUEST_VERSION); }

    public static byte[] device_Handshake_old(byte[] spo2) { return Frame.build(HANDSHAKE_OLD, spo2); }

    public static byte[] device_Handshake_new(byte[] spo2) { return Frame.build(HANDSHAKE_NEW, spo2); }

    public static byte[] DELETE_DATA(int index, boolean lowPower) { return Frame.build(DELETE_DATA, (byte) index, (byte) (lowPower ? 1 : 0)); }

    /** type 0 pulse, 1 SpO2 */
    public static byte[] query_Continuous_Data(int type) { return Frame.build(QUERY_CONTINUOUS, (byte) type); }

    public static byte[] get_Pulse_Rate(int op) { return Frame.build(GET_PULSE, (byte) op); }

    public static byte[] get_Pulse_Oxygen(int op) { return Frame.build(GET_SPO2, (byte) op); }

    public static byte[] delete_Continuous_Data(int type) { return Frame.build(DELETE_CONTINUOUS, (byte) type); }
}
