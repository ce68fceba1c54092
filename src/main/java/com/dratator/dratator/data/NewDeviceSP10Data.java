/*
 * Holds one SP10 upload: device, timing and check fields, patient info and a list of SP10 detail
 * records.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.List;

public class NewDeviceSP10Data implements Serializable{
	public String did; 
	public int element_num;
	public int deviceType;
	public String deviceid;
	public String sn_name;
	public String verify;
	public String associate;
	public long start_time;
	public long end_time;
	public String spo2check;
	public String pulsecheck;
	public String calibration_mpr;
	public NewPatientInfo PatientInfo;
	/**
	 * Kept beside the single PatientInfo; the two fields are independent.
	 */
	public List<NewPatientInfo> PatientInfoArray;
	public List<NewDeviceSP10Detail> Data;
}
