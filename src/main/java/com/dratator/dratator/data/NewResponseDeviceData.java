/*
 * Holds a single caseid string.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class NewResponseDeviceData implements Serializable {
    public String caseid;
}
