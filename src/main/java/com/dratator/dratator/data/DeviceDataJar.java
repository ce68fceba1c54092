/*
 * Pairs a PatientInfo with a ParamInfo result. The constructor takes the patient first, then the
 * result, and stores both references as given.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

/**
 * 当个段数据，sp10由多个段组成
 */
public class DeviceDataJar implements Serializable {
    public ParamInfo TestResult;
    public PatientInfo PatientInfo;

    public DeviceDataJar(PatientInfo PatientInfo,ParamInfo TestResult) {
        this.PatientInfo = PatientInfo;
        this.TestResult = TestResult;
    }
}
