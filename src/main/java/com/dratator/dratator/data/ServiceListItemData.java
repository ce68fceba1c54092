/*
 * Describes one ordered service entry. Unlike ServiceInfoData, its type, price, times and status
 * are ints rather than strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ServiceListItemData implements Serializable{

    public String order_id;
    public String service_code;
    public String service_type_name;
    public int service_type;
    public int service_price;
    public String service_name;
    public String service_description;
    public int start_time;
    public int end_time;
    public int service_status;
    public String service_logo;
}
