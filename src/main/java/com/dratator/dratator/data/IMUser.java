/*
 * Holds a user id plus the credentials mapped from JSON keys im_username, im_password and
 * im_nickname.
 */
package com.dratator.dratator.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IMUser implements Serializable {
	public String uid;
	
	@SerializedName("im_username")
	public String imUserName;
	
	@SerializedName("im_password")
	public String imPassword;
	
	@SerializedName("im_nickname")
	public String imNickName;
	
	
	//是否缺少用户信息
	public boolean isEmpty()
	{
		// imNickName is not checked, so a record missing only a nickname still counts as complete.
		return TextUtils.isEmpty(uid)||TextUtils.isEmpty(imUserName)||TextUtils.isEmpty(imPassword);
	}
	
	


}
