/*
 * Start and end times as "HH:mm" plus an interval, built by BaseCommondManager.ReadSPOtime.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class BPWColockData implements Serializable {
    public String starttime;//开始时间
    public String endtime;//结束时间
    public String jiange;//间隔
}
