/*
 * Holds an im_id and an array of report entries.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class PulmData implements Serializable {
    public String im_id;
    public PulmReportData[] report_list;
}
