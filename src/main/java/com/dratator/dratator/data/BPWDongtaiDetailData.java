package com.dratator.dratator.data;

import java.io.Serializable;

public class BPWDongtaiDetailData implements Serializable {
    public String uid;//设备SN
    public String start_time;//开始时间
    public String TS;//滴答时间

    public String TD;//滴答间隔
    public String DaySBP;//白天收缩压
    public String NightSBP;//夜晚收缩压
    public String MorningSBP2;//早起2小时收缩压
    public String AllDaySBP;//24小时平均收缩压
    public String DayDBP;//白天舒张压
    public String NightDBP;//夜间舒张压
    public String MorningDBP2;//早起2小时舒张压
    public String AllDayDBP;//24小时舒张压
}
