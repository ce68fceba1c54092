/*
 * Holds a list of report-center rows and an int count.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportCenterAllData implements Serializable{
	public ArrayList<ReportCenterReportData> list; 
    public int count;
}
