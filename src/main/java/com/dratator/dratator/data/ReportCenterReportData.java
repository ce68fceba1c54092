/*
 * Holds one report-center row of counts and severity.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ReportCenterReportData implements Serializable{
	public String report_type;
	/**
	 * The normal and invalid counts are ints; the other three counts are strings.
	 */
	public int statis_normalcount;
	public String statis_lightcount;
	public String statis_midcount;
	public String statis_severecount;
	public int statis_invalidcount;
	public String severity;
	public String reporttime;
}
