/*
 * Holds one upload for the FLP device type: device identity, collection times, patient info and a
 * list of detail records.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewDeviceFLPData implements Serializable {
	public String did; //设备id
	public String sn_name;//设备序列号
	public long mStartCollectTime;//开始时间
	public long mEndCollectTime;//监测结束时间
	public int deviceType;//设备类型
	public String version;//硬件版本号
	public String sdk;//sdk版本号
	public String devicename;//设备名字
	public long start_time;//该包数据开始时间
	/**
	 * PatientInfo and Data are created with the object, so callers can fill them without a null
	 * check.
	 */
	public NewPatientInfo PatientInfo = new NewPatientInfo();//患者信息
	public ArrayList<NewDeviceFLPDetailData> Data = new ArrayList<NewDeviceFLPDetailData>();//数据：睡眠分期和脉率、血氧等数据;
}
