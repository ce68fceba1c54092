/*
 * Wraps one Diagnosis object holding the computed blood pressure results.
 */
package com.dratator.dratator.data.XueYangYinDao;

public class Report_diagnostic {
    public Diagnosis diagnosis;
}
