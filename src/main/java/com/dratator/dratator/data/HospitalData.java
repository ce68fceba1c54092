/*
 * Holds a hospital record and its list of DepartmentData entries.
 */
package com.dratator.dratator.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class HospitalData implements Serializable{

	public String name;
	public String id;
	public String grade;
	
	public String address;
	public String phone;
	public String logourl;
	public String code;
	public List<DepartmentData> departmentList;
	
	public int status;
	
	//是否为空的团队
	public boolean isEmpty()
	{
		// TextUtils.isEmpty is true for a null or zero-length id, so a record with a name but no
		// id still counts as empty.
		return TextUtils.isEmpty(id);
	}
}
