/*
 * Holds a typed result with content, totals and severity fields as strings, plus an analy_result
 * array of FvcOneDataDetailDiaitem.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ZdResult  implements Serializable{
	
	public String content;
	public String type;
	public String typename;
	public String plumage;
	public String total;
	public String isyy;
	public String severity;
	public String severityname;

	public FvcOneDataDetailDiaitem analy_result[];
	
}
