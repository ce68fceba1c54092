/*
 * Describes one report: ids, type, status and a long report_time, plus a download link, a
 * SpoDetailData body, and risk and severity summaries.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class SpoReportData implements Serializable {

    public String type;

    public String id;

    public String caseCheckTime;

    public long report_time;

    public String status;

    public String downloadUrl;

    public SpoDetailData data;

    public RiskMessageData risk_message;

    public SeverityData severity;

    public String casetype;

    public String dashboard_show;

}
