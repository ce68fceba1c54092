/*
 * Describes one metric as five strings: name, unit, value, trends and result.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class SpoItemsDetailData implements Serializable{

	public String name;
	public String unit;
	public String value;
	public String trends;
	public String result;
	
}
