/*
 * Holds the name, description and status of a service as strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ServicesDetailsData implements Serializable{

	public String name;
	public String description;
	public String status;

}
