/*
 * Holds one ECG detail record: its start time, two text fields and a list of strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewDeviceECGDetailData implements Serializable{
	public long start_time;
	public String Features;
	public String Pulse;
	public ArrayList<String> Data;
}
