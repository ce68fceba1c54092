/*
 * Carries one device usage flag: 0 fixed, 1 in use.
 */
package com.dratator.dratator.data.Device;

public class DeviceStatus
{
    public int dev_status;//设备是否在使用状态0固定状态，1使用状态
}
