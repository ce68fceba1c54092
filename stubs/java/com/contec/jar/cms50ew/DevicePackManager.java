// Stand-in for the Contec CMS50EW SDK's DevicePackManager: parses the device's replies (Frame frames,
// OP = the result code) into its fields and returns the code of the last whole reply, 0 if none yet.
// Payloads: 24 = yy MM dd hh mm ss then [spo2, pulse] pairs; -119 = version; 118 = the SpO2 time
// (6 bytes); -126/-125 pulse and -110/-109 SpO2 values (the second code ends a segment); 53 = code data.
package com.contec.jar.cms50ew;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class DevicePackManager {
    public DeviceDataIW mDeviceDataIW;
    public DeviceDataIW mSaveDeviceDataIW;
    public Spo2hData mSpo2h;
    private final Frame mFrame = new Frame();
    private final ByteArrayOutputStream mSegment = new ByteArrayOutputStream();

    public byte arrangeMessage(byte[] data, int len) {
        byte code = 0;
        for (byte[] m : mFrame.feed(data, len)) {
            code = m[0];
            byte[] p = Arrays.copyOfRange(m, 1, m.length);
            switch (code) {
                case 24:
                    if (p.length > 6) {
                        DeviceDataIW iw = new DeviceDataIW();
                        iw._Year = p[0]; iw._Month = p[1]; iw._Day = p[2];
                        iw._Hour = p[3]; iw._Min = p[4]; iw._Sec = p[5];
                        for (int i = 6; i + 1 < p.length; i += 2) iw.valueList.add(new byte[]{p[i], p[i + 1]});
                        mDeviceDataIW = iw;
                        mSaveDeviceDataIW = iw;
                    }
                    break;
                case -119:
                    if (mDeviceDataIW != null && p.length > 0) mDeviceDataIW.Version = p[0] & 0xff;
                    break;
                case 117:
                case 118:
                    spo2h();
                    mSegment.reset();
                    if (code == 118) for (int i = 0; i < 6 && i < p.length; i++) mSpo2h.Spo2Time[i] = p[i] & 0xff;
                    break;
                case -126:
                case -110:
                    mSegment.write(p, 0, p.length);
                    break;
                case -125:
                case -109:
                    mSegment.write(p, 0, p.length);
                    spo2h();
                    if (code == -125) mSpo2h.PulseSegment = mSegment.toByteArray();
                    else mSpo2h.Spo2Segment = mSegment.toByteArray();
                    mSegment.reset();
                    break;
                case 53:
                    spo2h();
                    mSpo2h.mCodedata = p;
                    break;
            }
        }
        return code;
    }

    private void spo2h() {
        if (mSpo2h == null) mSpo2h = new Spo2hData();
    }
}
