/*
 * Holds the headline metric as five strings plus a float odi4, which stays 0 unless it is set.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class SpoMainData implements Serializable{

	public String result;
	public String value;
	public String unit;
	public String name;
	public String result_color;
	public float odi4;
}
