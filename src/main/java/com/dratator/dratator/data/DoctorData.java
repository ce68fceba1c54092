/*
 * Holds a doctor's profile, contact and appointment details, with SerializedName mapping the JSON
 * keys im_username, im_nickname, expired_time and appointed_time onto camel-case fields. Fields
 * without the annotation, such as im_password, are matched by their own names. The STATUS_
 * constants are four int codes from -1 to 2.
 */
package com.dratator.dratator.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DoctorData implements Serializable{
	public static final int STATUS_IDEL = -1;//初始化状态
	public static final int STATUS_VALIDATION = 0;//等待验证
	public static final int STATUS_ADDED = 1;//已通过
	public static final int STATUS_REFUSED = 2;//已拒绝
	
	/**
	 * A fixed serialVersionUID keeps older serialized copies loadable after compatible field
	 * changes; changing it makes those copies fail to deserialize.
	 */
	private static final long serialVersionUID = -1220212509404596354L;
		public String uid;
		public String name;
		public String title;
		public String avatarUrl;
		public String department;
		public String speciality;
		@SerializedName("im_username")
		public String userName;
		@SerializedName("im_nickname")
		public String imNick;
		public String logoUrl;
		public String address;	
		public String mobile;
		public String email;	
		public String worktime;
		public String grade;
		/**
		 * 过期时间
		 */
		@SerializedName("expired_time")
		public long expiredTime;
		
		/**
		 * 预约时间
		 */
		@SerializedName("appointed_time")
		public long appointmentTime;
		
		public String comment;
		
		/**
		 * 该医生是否已经加为好友
		 */
		public int friendstatus;
		
		public int status;
		
		/**
		 * 是否已经预约
		 */
		public int appointedstatus;
		public String im_password;

	
}
