// Stand-in for the Contec SP10 SDK's DeviceCommand, as com.contec.jar.cms50ew.Frame frames.
package com.example.sp10value;

import com.contec.jar.cms50ew.Frame;

import java.util.Calendar;
import java.util.List;

public class DeviceCommand {
    public static final int DATE = 0x31, TIME = 0x32, REQUEST_DATA = 0x33, CODE = 0x34, DELETE = 0x35;

    public static byte[] command_Date() {
        Calendar c = Calendar.getInstance();
        return Frame.build(DATE, (byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH));
    }

    public static byte[] command_Time() {
        Calendar c = Calendar.getInstance();
        return Frame.build(TIME, (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND));
    }

    public static byte[] command_requestData() {
        return Frame.build(REQUEST_DATA);
    }

    /** Acknowledges the received tests: their count and case ids. */
    public static byte[] command_Code(List<DeviceDataJar> list) {
        byte[] p = new byte[1 + list.size() * 2];
        p[0] = (byte) list.size();
        for (int i = 0; i < list.size(); i++) {
            int id = list.get(i).mPatientInfo.mCaseID;
            p[1 + i * 2] = (byte) (id >> 8);
            p[2 + i * 2] = (byte) id;
        }
        return Frame.build(CODE, p);
    }

    public static byte[] command_delData() {
        return Frame.build(DELETE);
    }
}
