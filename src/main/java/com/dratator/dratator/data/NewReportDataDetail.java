/*
 * Holds one report summary row, all values as strings, plus a nested severity.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class NewReportDataDetail implements Serializable{
    public String id;
    public String typename;
    public String report_odi;
    public String version;
    public String device_version;
    public String report_diagnostic;
    public String report_time;
    public String report_time2;
    public String reportfilename;

    public String is_child;
    public String is_child_confirmed;
    public String casetype;
    public NewReportDataDetailSeverity severity;
}
