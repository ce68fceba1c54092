/*
 * Holds a profile: personal measures, identity and insurance numbers, five calibration values, and
 * a district_city array of CityData. Every scalar is a string.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class myPaientProfileData implements Serializable {

    public String avatar;
    public String sex;
    public String age;
    public String nickname;
    public String weight;
    public String height;
    public String birthday;
    public String type;
    public String telephone;
    public String idcardno;
    public String idnumber;
    public String medicareno;
    public String bmi;

    /**
     * Five calibration strings, with calibration_time kept beside the four values.
     */
    public String calibration_dp;
    public String calibration_mpr;
    public String calibration_pr;
    public String calibration_sp;
    public String calibration_time;

    public CityData[] district_city;
}
