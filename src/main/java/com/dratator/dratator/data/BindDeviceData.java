/*
 * Serializable record of one bound device: ids, type, device name and the sn field.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class BindDeviceData implements Serializable {
    public String id;
    public String device_id;
    public String type;
    public String device_name;
    public String sn;
}
