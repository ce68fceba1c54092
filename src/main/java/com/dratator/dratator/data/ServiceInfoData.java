/*
 * Describes one scheduled service slot, with every scalar kept as a string. Its follows field maps
 * string keys to ServicesInfoFollowsData, which is itself Serializable, so the map can be
 * serialized along with the slot.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.HashMap;

public class ServiceInfoData implements Serializable {

	public String service_id;
	public String day;
	public String ts_index;
	public String start_time;
	public String service_type;
	public String end_time;
	public String status;
	public String price;
	public String location;
	public String doctor_uuid;
	public String ctime;
	public String mtime;
	public String is_del;
	public String service_meta_id;
	public HashMap<String, ServicesInfoFollowsData> follows;

}
