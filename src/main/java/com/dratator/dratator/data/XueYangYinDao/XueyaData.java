/*
 * A serializable blood pressure reading with a start time, diastolic, systolic and limit values.
 * setStart_time parses the time, and getXValue uses it to place the reading on an hour axis
 * relative to the list's first reading. getTimeString turns such an axis value back into
 * hour:minute text.
 */
package com.dratator.dratator.data.XueYangYinDao;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class XueyaData implements Serializable {
    private Date time;
    private String start_time;
    private int shuzhangya;
    private int shousuoya;
    private  int  limitvalue;

    public String getStart_time() {
        return start_time;
    }
    /**
     * Hours wrap at 24 and minutes are not padded, so 25.5 gives "1:30".
     */
    public static String getTimeString(float index) {
        int firstvalue = (int) Math.floor(index);
        String firststring = (firstvalue % 24) + "";

        return firststring + ":" + (int) ((index - (float) firstvalue) * 60);
    }

    //    将时间转换成 x 值 (小时数)
    public float getXValue(List<XueyaData> linkedList) {
        int days=   differentDaysByDate(  linkedList.get(0).time,time );
        float  hoursindex =   time.getHours()+days*24;
        float  minuteindex= (float)(time.getMinutes())/60;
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



        // UTC midnights avoid daylight saving shifts, so the millisecond gap divides evenly into
        // whole days.
        long utc1 = Date.UTC(year1, month1, day1, 0, 0, 0);
        long utc2 = Date.UTC(year2, month2, day2, 0, 0, 0);
        return   (int) ((utc2 - utc1) / 86400000L);  }


    public void setStart_time(String start_time) {
        this.start_time = start_time;
        // Uses the deprecated Date(String) constructor, which throws IllegalArgumentException on
        // text it cannot parse.
        time= new Date(start_time);

    }

    public int getShousuoya() {
        return shousuoya;
    }

    public void setShousuoya(int shousuoya) {
        this.shousuoya = shousuoya;
    }

    public int getShuzhangya() {
        return shuzhangya;
    }

    public void setShuzhangya(int shuzhangya) {
        this.shuzhangya = shuzhangya;
    }

    public int getLimitvalue() {
        return limitvalue;
    }

    public void setLimitvalue(int limitvalue) {
        this.limitvalue = limitvalue;
    }
}
