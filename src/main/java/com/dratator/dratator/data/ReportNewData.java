/*
 * Holds one report entry; its data field stays a raw string.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ReportNewData implements Serializable {
    public String typename;
    public String type_title;
    public RiskMessageData risk_message; //风险提示
    public SeverityData severity;
    public String type;
    public String dashboard_show; //系统配置
    /**
     * Kept as text, unlike the nested data objects of the other report types.
     */
    public String data;
    public String report_time;
    public String downloadUrl;
    public String status;
    public String caseCheckTime;
    public String casetype;
    public String id;
}
