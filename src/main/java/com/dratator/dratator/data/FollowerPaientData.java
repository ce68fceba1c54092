/*
 * Holds one follow-up record that combines service, follow-up and patient fields. Every value,
 * including price, score, start_time, end_time and is_del, is a String and stays null unless
 * assigned.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

/**
 * 随访病人信息
 */
public class FollowerPaientData implements Serializable {
	
	public String id;
	public String uid;
	public String doc_id;
	public String type;
	public String price;
	public String service_id;
	public String day;
	public String ts_index;
	public String start_time;
	public String end_time;
	public String follow_status;
	public String score;
	public String user_comments;
	public String doctor_comments;
	public String service_status;
	public String follow_ctime;
	public String follow_mtime;
	public String is_del;
	public String service_ctime;
	public String service_mtime;
	public String hxcg_id;
	public String uname;
	public String mobile;
	public String location;
	public String pat_id;
	public String im_username;
}
