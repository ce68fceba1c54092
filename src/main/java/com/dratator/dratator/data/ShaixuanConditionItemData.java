/*
 * Pairs a type name with a type value, both as strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ShaixuanConditionItemData implements Serializable{

	public String type_name;
	public String type_value;
}
