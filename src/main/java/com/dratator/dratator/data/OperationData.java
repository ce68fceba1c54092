/*
 * Holds one operation record as three strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class OperationData implements Serializable {
    public String groupid;//主键id
    public String upload_time;//监测时间
    public String report_type;//报告类型标识
}
