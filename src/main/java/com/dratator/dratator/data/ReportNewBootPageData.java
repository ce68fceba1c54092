/*
 * Holds one report for a boot page: ids, severity, risk, diagnosis and items.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ReportNewBootPageData implements Serializable {
    public int id;
    public int uid;
    /**
     * Typed Object, so any value shape can be stored.
     */
    public Object patientInfo;
    public String severity_name;
    public int severity_new;
    public RiskMessage risk_message;
    public Diagnosis diagnosis;
    public PulmItemsData items;
    public ZdResult zdresult;
    public String version; //版本号
}
