/*
 * Report record fields for one case, with the times and the diagnostic content as strings.
 */
package com.dratator.dratator.data.XueYangYinDao;

public class XueYangYinDaoData {
    public String casefid;
    public String report_time;// 诊断时间
    public String report_dashboard;// 诊断完成时间
    public String report_diagnostic;// 诊断内容
}
