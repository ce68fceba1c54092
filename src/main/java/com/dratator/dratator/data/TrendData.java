/*
 * Wraps the list array of TrendDetailData posts, which is null until it is assigned.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class TrendData implements Serializable {

	public TrendDetailData[] list;
}
