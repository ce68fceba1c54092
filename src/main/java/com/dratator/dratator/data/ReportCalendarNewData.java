/*
 * A report entry with a type and severity; compareTo orders entries by report time, earliest
 * first, so sorting lists them chronologically.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ReportCalendarNewData implements Serializable, Comparable<ReportCalendarNewData> {

    public long report_time; //秒
    public int report_type;
    public int severity;

    public int getReport_type() {
        return report_type;
    }

    public int getSeverity() {
        return severity;
    }

    @Override
    public int compareTo(ReportCalendarNewData o) {
        return Long.compare(report_time, o.report_time);
    }
}
