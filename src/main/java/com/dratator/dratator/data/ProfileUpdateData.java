/*
 * Holds profile fields to update, as strings and floats; unlike its neighbors it is not
 * Serializable.
 */
package com.dratator.dratator.data;

public class ProfileUpdateData {
	public String nickname;
	public String sex;
	public String telephone;
	public String birthday;
	public String idcardno;
	public String medicareno;
	public float weight;
	public float height;
	public float calibration_mpr;
	public float calibration_dp;
	public float calibration_sp;
	public float calibration_pr;
	public String district_city;
}
