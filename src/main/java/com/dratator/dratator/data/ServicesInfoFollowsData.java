/*
 * Describes one follow record under a service slot. It holds patient ids, price, a time window,
 * status and timestamps, comments from both sides, a score and isvip, all as strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ServicesInfoFollowsData implements Serializable {

	public String pat_id;
	public String price;
	public String start_time;
	public String end_time;
	public String status;
	public String ctime;
	public String mtime;
	public String follow_status;
	public String pat_uuid;
	public String follow_ctime;
	public String follow_mtime;
	public String doctor_comments;
	public String user_comments;
	public String score;
	public String isvip;

}
