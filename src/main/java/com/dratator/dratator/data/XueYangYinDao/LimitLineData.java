/*
 * One point of a limit line: a start time string that is parsed when set, plus night systolic,
 * diastolic and pulse values. getXValue places the point on an hour axis counted from the first
 * point's calendar day, and IsNight tests a time string against a night window.
 */
package com.dratator.dratator.data.XueYangYinDao;

import com.dratator.dratator.utils.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * 限值线数据
 */

public class LimitLineData {
    public String starttime;
    private  java.util.Date times;
    public int NightSBPvalue;//晚上收缩压
    public int NightDBPvalue;//晚上舒张压
    public String PRvalue;//脉率

    private java.util.Date limittimes;

    public String getStarttime() {
        return starttime;
    }

    /**
     * Also parses the string into times; getXValue needs this to have run on both this point and
     * the list's first point.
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
    public float getXValue(List<LimitLineData> limitLineDataLinkedList) {
        // Adds 24 hours per calendar day after the first point, so a point one day later at 02:30
        // gives 24 + 2 + 0.5 = 26.5; the list must not be empty.
        int days=   differentDaysByDate(  limitLineDataLinkedList.get(0).times,times );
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



        int year=year2-year1;
        if(year==1)
        {
            month1=-1;
        }
        int   month=  month2-month1;
        if(month==1)
        {
            // Day 0 of the next month resolves to the last day of Date1's month, so Dec 31 to Jan
            // 1 gives month1 -1, month 1, day1 31 - 31 = 0 and a result of 1.
            day1 = day1 - new Date(year1, Date1.getMonth() + 1, 0).getDate();
        }
        return   day2 - day1;  }

    /**
     * Midnight counts as hour 24 and both ends are inclusive; with start 22 and end 6 the wrapped
     * branch accepts 23 and midnight but rejects 7.
     */
    public boolean IsNight(String Time,int nightend,int nightstart) {
        limittimes = DateUtil.stringToDate( Time);
        int   hours=  limittimes.getHours();
        if(hours==0)
        {
            hours=24;
        }
        if (nightend>nightstart)
        {
            if(hours>=nightstart && hours<=nightend)
            {
                return true;
            }

        }
        else
        {
            if(hours>=nightstart || hours<= nightend)
            {
                return  true;
            }
        }
        return false;
    }
}
