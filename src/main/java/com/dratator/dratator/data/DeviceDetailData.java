/*
 * Serializable record of one data segment: owner ids, device type, start and end times as longs,
 * length, element count, a verify string and a data string.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

/**
 * 单个数据标注的组织
 */
public class DeviceDetailData implements Serializable {
    public String did;
    public long start_time;
    public long end_time;
    public String deviceid;
    public int deviceType;

    public int data_len;
    public int element_num;
    public String verify;
    public String data;
}
