/*
 * Serializable device type with an int id and a name, referenced by DeviceData.type.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class DeviceType implements Serializable {
    public int id;
    public String name;
}
