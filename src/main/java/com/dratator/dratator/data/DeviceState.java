/*
 * Serializable device state: an int id, a name and a logo URL string.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class DeviceState implements Serializable {
    public int id;
    public String name;
    public String logoUrl;
}
