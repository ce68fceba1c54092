/*
 * Serializable wrapper holding a single DeviceSP10Data in plum.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class DeviceSP10AllData implements Serializable {
    public DeviceSP10Data plum; //菲利普head的数据
}
