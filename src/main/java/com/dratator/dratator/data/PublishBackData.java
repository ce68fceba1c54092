/*
 * Holds the single id returned for a publish request.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class PublishBackData implements Serializable {
	public int new_id; //针对发布文章返回的ID
}
