/*
 * Holds one patient entry: identity and contact strings plus an isCheck flag.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class NoGroupPatientData implements Serializable {
	public String uid;
	public String uname;
	public String mobile;
	public String id;
	public String avatar;
	public String sex;
	public boolean isCheck;
}
