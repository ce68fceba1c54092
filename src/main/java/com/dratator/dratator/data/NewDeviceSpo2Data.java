/*
 * Holds one Spo2 upload: device fields, collection times, patient info and a list of integer
 * samples.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *数据结构
 */
public class NewDeviceSpo2Data implements Serializable {
    public String did; 
    public String sn_name;
    public long mStartCollectTime;
    public long mEndCollectTime;
    public String verify;	
    public String version; ///软件版本号
    public int element_num;
    public int deviceType;
    public String deviceid; //设备id
    public int spo2check; //预留
    public int pulsecheck; //预留
    public int associate; //关联设备
    public String calibration_mpr;  //校准脉率
    public long start_time;
    public NewPatientInfo PatientInfo;
    /**
     * Null until assigned; nothing here creates the list.
     */
    public ArrayList<Integer> Data;//数据数组
}
