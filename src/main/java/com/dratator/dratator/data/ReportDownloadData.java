/*
 * Holds one downloadable report with its risk, severity, result data and status.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ReportDownloadData implements Serializable {
    public RiskMessageData risk_message; //风险提示
    public SeverityData severity;
    public String type;
    public int dashboard_show; //系统配置
    public ReportResult data;
    public long report_time;
    public String downloadUrl;
    public int status;
    public int id;
}
