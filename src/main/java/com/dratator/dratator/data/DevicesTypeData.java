/*
 * Serializable entry with name, type_id and info, all strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class DevicesTypeData implements Serializable {
    public String name;
    public String type_id;
    public String info;
}
