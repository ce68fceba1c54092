/*
 * Holds one date's report total for a report type.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ReportNewMonthDetailData implements Serializable {
    public String checkdate; //时间
    public String report_type; //报告类型
    public SeverityData severity;
    public String total; //报告总数
    public String uid; //用户id
}
