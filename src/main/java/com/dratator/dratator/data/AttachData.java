/*
 * Serializable attachment record holding its URL, name and size, all as strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class AttachData implements Serializable {
    public String attach_url;
    public String attach_name;
    public String size;
}
