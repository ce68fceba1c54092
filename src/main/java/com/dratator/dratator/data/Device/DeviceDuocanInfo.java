/*
 * Holds the latest reported state of two devices side by side, a head unit and a chest unit, with
 * each field pair split by a head or chest prefix. Callers pass a type code to the shared setters,
 * 0 for head and 1 for chest, and read combined summaries from getDevicesRecordTypes and
 * getDevicesCount. The two Clear methods reset one side, so that the summaries then see it as idle
 * and empty.
 */
package com.dratator.dratator.data.Device;

public class DeviceDuocanInfo
{
    public String headdatastartime;
    public String chestdatastartime;

    public String headdevicetime;
    public String chestdevicetime;

    public String headbattery;
    public String chestbattery;

    public String headHardVersion;
    public String chestHardVersion;

    public int HDCount;//头贴数据记录数
    public int CDCount;//胸贴数据记录数

    public int headrecordstautes;//数据记录状态  1,记录中，0未记录
    public int chestrecordstautes;
    public int headconnectstautes;//头贴连接状态
    public int chestconnectstautes;//胸贴连接状态

    public String datacountmessage;

    /**
     * Any type other than 0 or 1 changes neither field; every setter below follows the same rule.
     */
    public void setDeviceBattery(String battery,int type)
    {
        if(type == 0 )
            this.headbattery = battery;
        if(type == 1)
            this.chestbattery = battery;
    }
    public  void setDeviceTime(String time,int type)
    {

        if(type == 0 )
            this.headdevicetime = time;
        if(type == 1)
            this.chestdevicetime = time;
    }
    public  void setDeviceHadrVersion(String version,int type)
    {
        if(type == 0 )
            this.headHardVersion = version;
        if(type == 1)
            this.chestHardVersion = version;
    }
    public void setDeviceDataCount(int count,int type)
    {
        if(type==0)
            this.HDCount = count;
        if(type==1)
            this.CDCount = count;

    }
    public void setDeviceRecordStautes(int stautes,int type)
    {

        if(type == 0 )
            this.headrecordstautes = stautes;
        if(type == 1)
            this.chestrecordstautes = stautes;
    }
    public void setDataStratTime(String string,int type)
    {
        if(type == 0 )
            this.headdatastartime  = string;
        if(type == 1)
            this.chestdatastartime = string;
    }
    /**
     * Folds both recording flags (1 means recording) into one code: 0 when both record, 1 when
     * only the chest records, 2 when only the head records, 3 when neither does; the later checks
     * override the earlier ones, so the both-recording case keeps the initial 0.
     */
    public int getDevicesRecordTypes()
    {
        int type = 0;
        if(headrecordstautes ==1 || chestrecordstautes == 1)
            type =0;
        if(headrecordstautes!=1 && chestrecordstautes == 1)
            type =1;
        if(headrecordstautes ==1 && chestrecordstautes!= 1)
            type =2;
        if(headrecordstautes != 1 && chestrecordstautes!= 1)
            type =3;
        return type;
    }
    /**
     * Returns 0 when both sides hold records, 1 with a no-chest-history message when only the head
     * does, 2 when only the chest does, and 3 with a no-data message when neither does; in case 0
     * datacountmessage keeps whatever text an earlier call left.
     */
    public int getDevicesCount()
    {
        int type = 0;
        if(HDCount>0 || CDCount >0 )
            type =0;
        if(HDCount > 0  && CDCount == 0)
        {
            type =1;
            datacountmessage = "胸贴中没有保存的历史数据";
        }

        if(HDCount == 0 && CDCount > 0 )
        {
            type =2;
            datacountmessage = "头贴中没有保存的历史数据";
        }

        if(HDCount == 0 && CDCount == 0)
        {
            type =3;
            datacountmessage ="无数据";
        }

        return type;
    }
    /**
     * Strings go back to empty rather than null and the head count drops to 0, so a later
     * getDevicesCount treats the head as holding no records.
     */
    public void ClearHeadInfo()
    {
        headdevicetime  = "";
        headbattery  ="";
        headHardVersion  = "";
        headdatastartime   = "";
        headrecordstautes   = 0;
        HDCount  = 0;
        headconnectstautes = 0;
    }
    public void ClearChestInfo()
    {

        chestdevicetime  = "";
        chestbattery  = "";
        chestHardVersion  = "";
        chestdatastartime   = "";
        chestrecordstautes   = 0;
        CDCount  = 0;
        chestconnectstautes = 0;
    }
}
