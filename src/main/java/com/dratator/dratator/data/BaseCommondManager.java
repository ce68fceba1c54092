/*
 * Decodes response byte arrays into strings or a BPWColockData by reading fixed indexes. The last
 * battery, switch, count and history results stay in static fields that every caller shares.
 */
package com.dratator.dratator.data;

import com.dratator.dratator.utils.Utils;

public class BaseCommondManager {

    static String datastring;
    public static String battery;//电量
    public static int highswitch;//高线开关
    public static String allcount;//获取全部测量总数
    /**
     * Reads byte 3 as a signed decimal, so 0x5A gives "90" but values over 127 come out negative.
     */
    public static String ReadBattery(byte[] data){

        battery=data[3]+"";





        return  battery;
    }

    public static int ReadHighSwitch(byte[] data){

        highswitch= Utils.toHex(data[4]);
        return  highswitch;
    }
    public static String ReadAllCount(byte[] data){

        allcount=data[6]+"";
        return  allcount;
    }
    /**
     * Needs at least 9 bytes. The year is "20" plus byte 3, and month, day and hour are not
     * padded, while minute and second get a leading zero up to 9: bytes 24,3,5,7,4,9 give
     * "2024/3/5 7:04:09".
     */
    public static String ReadSYStime(byte[] data) {

        String ssee="";
            String sy = "20"+data[3];
            String mo = data[4]+"";
            String dd = data[5]+"";
            String hh = data[6]+"";
            String mm = "";
            String se = "";
        byte mmm=data[7];
        byte sss=data[8];
            if(mmm>9)
                mm=mmm+"";
            else
                mm="0"+mmm;

            if(sss>9)
                se=sss+"";
            else
                se="0"+sss;

            ssee=sy+"/"+mo+"/"+dd+" "+hh+":"+mm+":"+se;

        return ssee;
    }

    /**
     * Byte 7 is skipped, and only the interval in byte 8 is masked to unsigned: bytes 22,0,6,30
     * and interval 200 give "22:00", "06:30" and "200".
     */
    public static BPWColockData ReadSPOtime(byte[] data) {
        String st=data[3]<10?("0"+data[3]):(""+data[3]);
        String sm=data[4]<10?("0"+data[4]):(""+data[4]);

        String et=data[5]<10?("0"+data[5]):(""+data[5]);
        String em=data[6]<10?("0"+data[6]):(""+data[6]);


        String jg=""+(data[8]&0xFF);

        BPWColockData bpwColockData=new BPWColockData();
        bpwColockData.starttime=st+":"+sm;
        bpwColockData.endtime=et+":"+em;
        bpwColockData.jiange=jg;
        return  bpwColockData;
    }

    /**
     * Joins the decimal values of the first len bytes with no separator, so {1,23,4} gives "1234".
     * A len beyond the array length throws.
     */
    public static String ReadHisData(byte[] data,int len){

        datastring="";
        for(int i=0;i<len;i++){

            datastring=datastring+data[i]+"";
        }


        return  datastring;
    }

}
