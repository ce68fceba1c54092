/*
 * Not Serializable. Groups one DeviceDetailData per measurement kind, from spo2 through
 * pulsePoint, with an SP10-format plum block and a comments string.
 */
package com.dratator.dratator.data;

/**
 * 病人已有的所有的设备数据的标注列表
 */
public class DeviceAllData {
    public String comments;
    public DeviceDetailData spo2;
    public DeviceDetailData ecg;
    public DeviceDetailData ecgPlus;
    public DeviceDetailData move;
    public DeviceDetailData stepDay;
    public DeviceDetailData step;
    public DeviceDetailData pulse;
    public DeviceDetailData spo2Point;
    public DeviceDetailData pulsePoint;
    public DeviceSP10Data plum;
}
