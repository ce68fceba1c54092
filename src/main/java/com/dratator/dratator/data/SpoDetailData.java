/*
 * Bundles a main value, item metrics, sleep metrics and a lasttime string.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class SpoDetailData implements Serializable{

	public SpoMainData main;
	public SpoItemsData items;
	public SpoSleepItemsData sleepitems;
	public String lasttime;
}
