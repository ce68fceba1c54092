/*
 * Holds one report's result: a main item, three item arrays and a lasttime string.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ReportResult implements Serializable {
	public ReportData[] timeitems;
	public ReportData main;
	public ReportData[] items;
	public ReportData[] sleepitems;
	public String lasttime;
}
