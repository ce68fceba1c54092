package com.dratator.dratator.data.XueYangYinDao;

import java.util.ArrayList;

/**
 * Plain field holder with no defaults beyond Java's, so absent values read as 0, 0f or null. Data
 * starts as an empty list, so it is never null unless reassigned.
 */
public class Diagnosis {
    public ArrayList<String> Data = new ArrayList<>();//小时dbp均值
    public String ClinicBP;//诊间血压

    //日间平均收缩压/舒张压
    public float DaySBP;
    public float DayDBP;
    //夜间平均收缩压/舒张压
    public float NightSBP;
    public float NightDBP;
    //夜间平均收缩压/舒张压谷值
    public int NightSBPEnd;
    public int NightDBPEnd;

    public int NightDBPBegin;
    public int NightSBPBegin;
    public int NSBPLimit;//平均收缩压夜间限值

    public int DPB24hLimit;//平均舒张压24 小时限值
    public int DSBPLimit;//平均收缩压日间限值
    public int DDPBLimit;//平均舒张压日间限值

    public int NDPBLimit;//平均舒张压夜间限值

    public int SBP24hLimit;//平均收缩压24 小时限值

    //全天平均收缩压/舒张压
    public float AllDaySBP;
    public float AllDayDBP;
    public int TotalCount;//诊断记录条数

    //杓型血压  1杓型  2非杓型 3 反杓型
    public int CircadianRhythmResult;
    //勾画杓型css数值
    public String content;

    public int WhiteCoatHypertension;//  0：没有此病、 1：有此病
    public int MaskedHypertension;
    public int AllDayHypertension;
    public int DayHypertension;
    public int NightHypertension;
    public int MorningHypertension;  //晨间高血压

    public float AASI;//24小时动脉僵硬指数
    public float AASINormalRefValue;//24小时动脉僵硬指数参考范围
    public int associate;

    public  float AllDaySBPLoad;//24压力负荷

    public  float AllDayDBPLoad;//24压力负荷
    public  int BPTreatment;//是否达到治疗

    public float AllDaySBPStand;//标准20mmHg的收缩压数据


    public float AllDayDBPStand;//标准10mmHg的舒张压数据
    public float AllDayPR;
    public float AllDayPulsePressure;//24小时 =收缩压-舒张压

    public int ClinicSystolicBP;
    public int ClinicDiastolicBP;
    public int MorningSBP;//晨间收缩压
    public int MorningDBP;//晨间舒张压

    public float MorningSBPValue;
    public float MorningDBPValue;

    public float MorningPeakBPValue;
    public int MorningPeakBP;//晨峰血压

    //夜间时间段
    public int NightEnd;
    public int NightStart;

    public float TD;
    public float TS;

    //晨峰压血压
    public String RisingRange;

}
