/*
 * Holds one page of report summaries: a count string and the list itself.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.List;

public  class NewReportData implements Serializable{
    public String count;
    public List<NewReportDataDetail> plist;
}
