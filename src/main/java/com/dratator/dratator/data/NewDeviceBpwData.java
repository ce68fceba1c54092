/*
 * Collects one device session: summary text, measurement strings in Data, patient info, device
 * identifiers and collection timestamps.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 血压采集设备测量结果数据
 */
public class NewDeviceBpwData implements Serializable {
    public String TotalCount;//测量总次数
    public String ClinicBP;//诊室血压收缩压/舒张压
    public String ClinicSystolicBP;
    public String ClinicDiastolicBP;
    public String BPTreatment;//建议
    public String NightStart;
    public String NightEnd;
    public String did;//序列号
    public String sdk; // 手机app版本
    public List<String> Data; // 测量数据
    public NewPatientInfo PatientInfo; // 患者信息
    public long start_time; // 开始上传时间
    public long mStartCollectTime; // 设置采集参数时间
    public long mEndCollectTime; // 取消采集参数时间
    public int deviceType;
    public String sn_name;

    /**
     * Creates Data and PatientInfo up front so callers can add readings and fill in patient fields
     * without null checks. Summary strings start as null and timestamps as 0.
     */
    public NewDeviceBpwData()
    {
        Data = new ArrayList<String>();
        PatientInfo = new NewPatientInfo();
    }
}
