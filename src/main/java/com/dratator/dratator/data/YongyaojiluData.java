/*
 * Describes one medicine entry: name, number, dosage, days used, unit, a suggestion and surplus
 * time, all as strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class YongyaojiluData implements Serializable{

	public String id;
	public String prescribe_time;
	public String uid;
	public String medicine_name;
	public String medicine_number;
	public String take_dosage;
	public String days_used;
	public String unit;
	public String suggest;
	public String surplus_time;

}
