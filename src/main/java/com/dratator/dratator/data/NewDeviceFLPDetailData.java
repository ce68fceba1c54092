/*
 * Holds one FLP detail record: a device code, a time string and three lists.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewDeviceFLPDetailData implements Serializable{
	public String DeviceCode;
	public String Time;
	/**
	 * Elements are typed Object, so the lists accept values of any type.
	 */
	public ArrayList<Object> SleepStageList = new ArrayList();
	public ArrayList<Object> Spo2List = new ArrayList();
	public ArrayList<Object> PulseList = new ArrayList();
}
