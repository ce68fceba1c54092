/*
 * Describes a severity level as five strings, among them a colour, a description and a title.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class SeverityData implements Serializable {
	public String degree;
	public String name;
	public String degree_color;
	public String degree_description;
	public String degree_title;
}
