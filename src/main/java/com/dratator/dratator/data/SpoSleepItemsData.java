/*
 * Holds five sleep metrics, each a SpoItemsDetailData: start, end, total, deep and light time.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class SpoSleepItemsData implements Serializable{

	public SpoItemsDetailData start_time;
	public SpoItemsDetailData end_time;
	public SpoItemsDetailData sleep_time;
	public SpoItemsDetailData sleep_deep_time;
	public SpoItemsDetailData sleep_light_time;
}
