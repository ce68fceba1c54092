/*
 * Pairs an im_id with an array of SpoReportData reports.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class SpoData implements Serializable {

	public String im_id;
	
	public SpoReportData[] report_list;
}
