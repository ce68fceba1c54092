/*
 * Holds one report entry: severity, type, detail data and status fields.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class PulmReportData implements Serializable {
    public SeverityData severity;
    public String type;
    public String dashboard_show; //系统配置
    public PulmDetailsData data;
    public String caseCheckTime;
    public String casetype;
    public String id;
    /**
     * A long, while report_time in other report types is a string.
     */
    public long report_time;
    public String status;
    public String downloadUrl;
}
