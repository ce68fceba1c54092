/*
 * Holds one SP10 detail record with its parameter block and string samples, plus a boolean
 * isCheck.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewDeviceSP10Detail implements Serializable{
	public boolean isCheck;
	public long start_time;
	public String element_num;
	public String BDT;
	public String pid;
	public String verify;
	public NewSP10ParamInfo Paraminfo;
	public ArrayList<String> Data;


	/**
	 * isCheck is also public, so these accessors and direct field use share one value.
	 */
	public void setCheck(boolean check) {
		isCheck = check;
	}

	public boolean isCheck() {
		return isCheck;
	}
}
