/*
 * Groups a type and a title with an ordered list of ShaixuanConditionItemData entries.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ShaixuanItemData implements Serializable{

	public String type;
	public String condition_title;
	public ArrayList<ShaixuanConditionItemData> condition_items;
}
