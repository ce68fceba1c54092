/*
 * Holds one KeyValueData for each of seven device readings as a single serializable bundle.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ResponseDeviceData implements Serializable {
	public KeyValueData FVC;
	public KeyValueData FEV1;
	public KeyValueData PEF;
	public KeyValueData pulse;
	public KeyValueData spo2;
	public KeyValueData step;
	public KeyValueData bp;
}
