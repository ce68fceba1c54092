// Stand-in for the Contec CMS50EW SDK's DeviceDataIW: one stored record of the older devices.
package com.contec.jar.cms50ew;

import java.util.ArrayList;
import java.util.List;

public class DeviceDataIW {
    public int Version;
    public int _Year, _Month, _Day, _Hour, _Min, _Sec;
    /** One [spo2, pulse] pair a second. */
    public List<byte[]> valueList = new ArrayList<>();

    /** The SpO2 values of the record, in order. */
    public byte[] getSpO2() {
        byte[] spo2 = new byte[valueList.size()];
        for (int i = 0; i < spo2.length; i++) spo2[i] = valueList.get(i)[0];
        return spo2;
    }
}
