/*
 * Single-field holder of a base64 string, not Serializable.
 */
package com.dratator.dratator.data;

/**
 * 数据基本数据
 */
public class DeviceTestData {
    public String base64;
}
