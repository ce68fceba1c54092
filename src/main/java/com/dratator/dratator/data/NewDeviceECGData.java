/*
 * Serializable holder for one ECG upload: device and timing fields, patient info and a list of
 * detail records; Data is null until set.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewDeviceECGData implements Serializable{
	public String did; 
	public int element_num;
	public int deviceType;
	public String sn_name;
	public long mStartCollectTime;
	public long mEndCollectTime;
	public String verify;
	public NewPatientInfo PatientInfo;
	public ArrayList<NewDeviceECGDetailData> Data;
}
