// Stand-in for the Contec SP10 SDK's DeviceDataJar: one stored test with its flow curve.
package com.example.sp10value;

import cn.com.contec.jar.cases.Sp10PatientInfo;

public class DeviceDataJar {
    public Sp10PatientInfo mPatientInfo;
    public ParamInfo mParamInfo;
    /** Raw flow samples in mL/s, one every 10 ms. */
    public int[] mData;
    public double[] mPtVolume, mPtTime, mPtRate;
}
