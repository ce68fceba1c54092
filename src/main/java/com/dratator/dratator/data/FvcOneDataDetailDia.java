/*
 * Holds diagnosis text fields plus an array of FvcOneDataDetailDiaitem entries in analy_result.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class FvcOneDataDetailDia implements Serializable{
	public String content;
	public String operator;
	public String physician;
	public String total;
	public String title;
	public FvcOneDataDetailDiaitem[] analy_result;


}
