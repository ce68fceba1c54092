// Stand-in for the Contec SP10 SDK's DevicePackManager: parses replies (com.contec.jar.cms50ew.Frame,
// OP = the result code: 7 date set, 3 time set, 1 tests, 2 no tests, 70 code taken, 5 deleted, 6 delete
// failed) and returns the last code, 0 if no whole reply yet. Reply 1 holds the tests, each:
// yy MM dd hh mm ss, caseID(2), age, height, weight, scaler, gender, standard, medication, smoke,
// FVC FEV1 PEF FEF25 FEF75 FEF2575 FEF50 (mL or mL/s, 2 bytes each), FET EV EOTV PEFT (ms or mL, 2 each),
// n(2), then n flow samples in mL/s (2 each, one every 10 ms).
package com.example.sp10value;

import com.contec.jar.cms50ew.Frame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import cn.com.contec.jar.cases.Sp10PatientInfo;

public class DevicePackManager {
    public List<DeviceDataJar> mDeviceDataJarsList = new ArrayList<>();
    private final Frame mFrame = new Frame();

    public int arrangeMessage(byte[] data, int len) {
        int code = 0;
        for (byte[] m : mFrame.feed(data, len)) {
            code = m[0];
            if (code == 1) parseTests(ByteBuffer.wrap(m, 1, m.length - 1));
        }
        return code;
    }

    private static int u8(ByteBuffer b) { return b.get() & 0xff; }

    private static int u16(ByteBuffer b) { return b.getShort() & 0xffff; }

    private void parseTests(ByteBuffer b) {
        mDeviceDataJarsList.clear();
        while (b.remaining() >= 40) {
            Sp10PatientInfo pi = new Sp10PatientInfo();
            pi.mYear = u8(b); pi.mMonth = u8(b); pi.mDay = u8(b);
            pi.mHour = u8(b); pi.mMin = u8(b); pi.mSecond = u8(b);
            pi.mCaseID = u16(b); pi.mAge = u8(b); pi.mHeight = u8(b); pi.mWeight = u8(b);
            pi.mScaler = u8(b); pi.mGender = u8(b); pi.mStandard = u8(b);
            pi.mMedication = u8(b) != 0; pi.mSmoke = u8(b) != 0;
            ParamInfo r = new ParamInfo();
            r.mFVC = u16(b) / 1000.0; r.mFEV1 = u16(b) / 1000.0; r.mPEF = u16(b) / 1000.0;
            r.mFEF25 = u16(b) / 1000.0; r.mFEF75 = u16(b) / 1000.0; r.mFEF2575 = u16(b) / 1000.0; r.mFEF50 = u16(b) / 1000.0;
            r.mFET = u16(b) / 1000.0; r.mEV = u16(b) / 1000.0; r.mEOTV = u16(b) / 1000.0; r.mPEFT = u16(b) / 1000.0;
            int n = Math.min(u16(b), b.remaining() / 2);
            r.mLength = n;
            DeviceDataJar jar = new DeviceDataJar();
            jar.mPatientInfo = pi;
            jar.mParamInfo = r;
            jar.mData = new int[n];
            jar.mPtVolume = new double[n];
            jar.mPtTime = new double[n];
            jar.mPtRate = new double[n];
            double volume = 0;
            for (int i = 0; i < n; i++) {
                jar.mData[i] = u16(b);
                jar.mPtRate[i] = jar.mData[i] / 1000.0;
                volume += jar.mPtRate[i] * 0.01;
                jar.mPtVolume[i] = volume;
                jar.mPtTime[i] = (i + 1) * 0.01;
            }
            mDeviceDataJarsList.add(jar);
        }
    }
}
