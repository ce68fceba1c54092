/*
 * Serializable SP10 record: ids, start and end times, a verify string and a data version, with its
 * segments as an ordered list of DeviceDataJar.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.List;

/**
 * sp10的全部数据
 */
public class DeviceSP10Data implements Serializable {

    public String did;
    public long start_time;
    public long end_time;
    public String deviceid;
    public String verify;

    public String data_version; //数据版本
    public int deviceType;
    public List<DeviceDataJar> data;
}
