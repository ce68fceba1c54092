/*
 * Describes one post with its counters, flags and author profile. Most values, counts included,
 * are kept as strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.Map;

public class TrendDetailData implements Serializable {

	public String post_id;
	public String feed_id;
	public String reply_count;
	public String last_reply_uid;
	public String last_reply_time;
	
	public String favor_count;
	public String weiba_id;
	public String post_uid;
	public String post_time;
	public String is_del;
	public String read_count;
	public String reply_all_count;
	public String top;
	public String digest;
	public String lock;	
	public String title;
	public String content;	
	/**
	 * attach holds int ids, while attach_info maps string keys to AttachData objects.
	 */
	public int[] attach;
	public Map<String, AttachData> attach_info;
	public String type;
	public String avatar;
	public String name;
	public String user_desc;
	/**
	 * careerList is a single string here, whereas User declares a field of the same name as a list
	 * of strings.
	 */
	public String careerList;
	public String grade;
	public String sex;
	public String recommend;	
	public String recommend_time;	
}
