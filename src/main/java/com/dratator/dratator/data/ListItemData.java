/*
 * Holds one title and content pair, used in DoctorDetailData's contact and address lists.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ListItemData implements Serializable {
	public String title;
	public String content;
}
