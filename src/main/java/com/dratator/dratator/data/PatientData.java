/*
 * Holds one patient entry with contact fields and service status. The status constants below name
 * the values status can take.
 */
package com.dratator.dratator.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientData implements Serializable{
	public String uid;
	public String name;
	
	public String avatar;
	public String mobile;
	public String email;
	public String sex;
	public String grade;
	public String comment;

	/**
	 * Gson fills userName from the JSON key im_username, and imNick from im_nickname.
	 */
	@SerializedName("im_username")
	public String userName;
	@SerializedName("im_nickname")
	public String imNick;
	
	
	/**
	 * 0：代表未确认
	 * -1：代表已解除服务
	 * 1：代表已服务
	 * 2:代表拒绝服务
	 */
	public int status;
	public int friendstatus;
	public int appointedstatus;
	/**
	 * A fixed UID keeps Java serialization of earlier stored instances readable after the class
	 * changes.
	 */
	private static final long serialVersionUID = -1220212509404596354L;
	/**
	 * 未处理
	 */
	public static final int STATUS_VALIDATION=0;
	/**
	 * 解除服务
	 */
	public static final int STATUS_IDEL=-1;
	/**
	 * 已添加
	 */
	public static final int STATUS_ADDED=1;
	/**
	 * 拒绝服务
	 */
	public static final int STATUS_REFUSED=2;

}
