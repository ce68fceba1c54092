/*
 * Holds a user's ids and contact details, with imUserName and imNickName mapped from im_username
 * and im_nickname. type is an int, while status is a String.
 */
package com.dratator.dratator.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyServiceData implements Serializable {

	public String oid;
	public String uid;
	public String avatar;
	public String mobile;
	public String email;
	public int type;
	@SerializedName("im_username")
	public String imUserName;
	
	@SerializedName("im_nickname")
	public String imNickName;
	public String nickname;
	public String status;
	
}
