/*
 * SerializedName maps the JSON keys 1A, 2A and 3A onto a1, a2 and a3. The keys start with a digit,
 * so they cannot be Java field names.
 */
package com.dratator.dratator.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HospitalGradeData implements Serializable {
	
	@SerializedName("1A") 
	public String a1;
	
	@SerializedName("2A") 
	public String a2;
	
	@SerializedName("3A") 
	public String a3;
	
	public String EXAM;//检查能力
	public String COMU;//沟通匹配
	public String AGENT;//代理能力
}
