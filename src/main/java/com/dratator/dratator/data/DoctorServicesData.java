/*
 * Holds one service a doctor offers; every field, including price, pprice and the ctime and mtime
 * stamps, is a String.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class DoctorServicesData implements Serializable {
	
	public String id;
	public String doctor_id;
	public String doctor_uuid;
	public String name;
	public String type;
	public String type_name;
	public String price;
	public String pprice;
	public String description;
	public String logo_file_url;
	public String ctime;
	public String mtime;
	public String status;
	public String content;
    
}
