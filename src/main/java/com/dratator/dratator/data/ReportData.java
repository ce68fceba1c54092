/*
 * Holds one report item with its value, result and trend strings, plus three numbers.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ReportData implements Serializable {
	public String name;
	public String value;
	public String unit;
	public String result;
	public String result_color;
	public String trends;
	public int ts;
	public int lsao2;
	public float odi4;
}
