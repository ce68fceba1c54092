/*
 * Serializable list of BindDeviceData entries in plist, alongside a string count.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;

public class BindDevicesData implements Serializable {
    public String count;
    public ArrayList<BindDeviceData> plist;
}
