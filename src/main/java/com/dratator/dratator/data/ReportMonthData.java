/*
 * Holds a report total and a severity.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ReportMonthData implements Serializable {
    public int report_total;
    public SeverityData severity;
}
