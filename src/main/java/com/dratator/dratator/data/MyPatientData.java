/*
 * Holds a patient entry's profile, order and group fields. Every field is a String except
 * surplus_time, an int that is 0 when never set.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class MyPatientData implements Serializable {

	public String uid;
	public String avatar;
	public String uname;
	public String positive;
	public String patcode;
	public String height;
	public String weight;
	public String birthday;
	public String mobile;
	public String sex;
	public String idnumber;
	public String status;
	public String order_id;
	public int surplus_time;
	public String iscds;
	public String im_username;
	public String groupname;
	public String group_id;
	public String uuid;
	
}
