/*
 * Holds four named metrics, each a SpoItemsDetailData with name, unit, value, trends and result.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class SpoItemsData implements Serializable{

	public SpoItemsDetailData min_spo2;
	public SpoItemsDetailData ave_pr;
	public SpoItemsDetailData ts90;
	public SpoItemsDetailData odi;
	
	
}
