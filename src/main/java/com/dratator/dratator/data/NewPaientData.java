/*
 * Holds one patient-service record, with all values kept as strings. It implements Comparator so a
 * list of these can be sorted by status.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Raw Comparator: compare accepts Object and casts both sides.
 */
public class NewPaientData implements Serializable,Comparator{
	public String id;

	public String patient_uuid;


	public String ctime;	//创建时间
	public String mtime;	//修改时间
	public String start_time;	//开始服务时间
	public String end_time;	//结束服务时间

	/**
	 * A string, but compare parses it as an int.
	 */
	public String status;
	public String patient_id;
	public String doctor_uuid;
	public String hxcg_id;
	public String im_username;
	public String im_nickname;


	//服务
	public String sid;
	public String uid;
	public String service_id;
	public String confirm_time; //确认时间
	public String follow_id; //跟踪id
	public String service_type; //类型
    //用户
	public String mobile;
	public String birthday;
	public String sex;
	public String name;

	public String logoUrl;

	public String avatar;

	public String isvip;

	public String price;


	// 按 status 数值降序排列
	@Override
	public int compare(Object lhs, Object rhs) {
		// Both arguments must be NewPaientData, or the cast throws ClassCastException; a null or
		// non-numeric status throws NumberFormatException. Example: status "2" against "1" returns
		// -1, so "2" sorts first.
		NewPaientData ld = (NewPaientData) lhs;
		NewPaientData rd = (NewPaientData) rhs;
		if (Integer.parseInt(ld.status) < Integer.parseInt(rd.status)) {
			return 1;
		} else if (Integer.parseInt(ld.status) == Integer.parseInt(rd.status)) {
			return 0;
		} else {
			return -1;
		}
	}

}
