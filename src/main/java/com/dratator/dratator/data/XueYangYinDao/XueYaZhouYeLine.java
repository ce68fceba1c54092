/*
 * A chart point with a start time string, night systolic and diastolic values and a pulse string.
 * getXValue places the point on an hour axis relative to the first point in its list.
 */
package com.dratator.dratator.data.XueYangYinDao;

import com.dratator.dratator.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class XueYaZhouYeLine {
    public String starttime;
    private  java.util.Date times;
    public int NightSBPvalue;//晚上收缩压
    public int NightDBPvalue;//晚上舒张压
    public String PRvalue;//脉率

    public String getStarttime() {
        return starttime;
    }

    /**
     * Parsing here fills times, which getXValue reads for this point and for the list's first
     * point.
     */
    public void setStarttime(String starttime) {
        this.starttime = starttime;
        times = DateUtil.stringToDate( starttime);
    }

    public int getNightSBPvalue() {
        return NightSBPvalue;
    }

    public void setNightSBPvalue(int npvalue) {
        NightSBPvalue = npvalue;
    }

    public int getNightDBPvalue() {
        return NightDBPvalue;
    }

    public void setNightDBPvalue(int nightDBPvalue) {
        NightDBPvalue = nightDBPvalue;
    }

    public String getPRvalue() {
        return PRvalue;
    }

    public void setPRvalue(String PRvalue) {
        this.PRvalue = PRvalue;
    }

    //    将时间转换成 x 值 (小时数)
    public float getXValue(List<XueYaZhouYeLine> xylist) {
        // Counts hours from midnight of the first point's day, so a point one day later at 02:30
        // gives 26.5.
        int days=   differentDaysByDate(  xylist.get(0).times,times );
        float  hoursindex =   times.getHours()+days*24;
        float  minuteindex= (float)(times.getMinutes())/60;
        return hoursindex+minuteindex;
    }

    // 比较两个时间之间的所跨日期数
    private  static int differentDaysByDate(Date Date1, Date Date2)  {
        int year1= Date1.getYear();
        int month1=Date1.getMonth();
        int day1=Date1.getDate();

        int year2= Date2.getYear();
        int month2=Date2.getMonth();
        int day2=Date2.getDate();



        // Both dates are rebuilt at local midnight and the gap is rounded, so a 23-hour or 25-hour
        // day across a daylight saving change still counts as one day.
        long start = new Date(year1, month1, day1).getTime();
        long end = new Date(year2, month2, day2).getTime();
        return   (int) Math.round((end - start) / 86400000.0);  }
}
