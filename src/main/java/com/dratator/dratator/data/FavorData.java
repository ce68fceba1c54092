/*
 * Holds one favorited post; counts, flags and times are Strings, attach is an int array, and
 * attach_info maps String keys to AttachData.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.Map;

public class FavorData implements Serializable{
	public String post_id;
	public String title;
	public String last_reply_time;
	public String post_uid;
	public String last_reply_uid;
	public String digest;
	public String read_count;
	public String reply_count;
	public String reply_all_count;
	public String content;
	public String top;
	public String lock;
	public String type;
	public String favorite_time;
	public String post_time;
	public String favor_count;	
	public String is_del;
	public String weiba_id;	
	public String recommend;
	public String recommend_time;
	/**
	 * attach and attach_info are set separately, and nothing here keeps them consistent.
	 */
	public int[] attach;
	public String feed_id;
	public String favor_uid;
	public Map<String,AttachData> attach_info;
	
}
