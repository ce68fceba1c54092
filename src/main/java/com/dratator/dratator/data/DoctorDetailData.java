/*
 * Holds a doctor's full profile: scalar text fields, string lists, ListItemData title and content
 * pairs for contacts and addresses, and ServiceData and ServiceInfoListData service entries.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorDetailData implements Serializable {
	public String uuid;
	public String name;
	public String speciality;
	public String avatar;
	public String mobile;
	public String email;
	public String worktime;
	public String uid;
	public String sex;
	public String grade;
	public String comment;
	public String im_username;
	public String im_nickname;
	public String is_verified;
	/**
	 * Nothing here creates the lists, so each stays null until assigned and must be checked before
	 * iterating.
	 */
	public ArrayList<String> prizeList;
	public ArrayList<ListItemData> contactList;
	public ArrayList<String> careerList;
	public ArrayList<String> certificationList;
	public ArrayList<String> department;
	public ArrayList<ListItemData> addressList;
	public ArrayList<String> statistics;
	
	public int status;
	
	/**
	 * 视频问诊
	 */
	public ServiceData appoint_info;
	
	/**
	 * 图文问诊
	 */
	public ServiceData consult_info;
	
	public ServiceInfoListData service_info;
	public String oid;
}
