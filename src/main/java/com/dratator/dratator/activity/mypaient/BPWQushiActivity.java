package com.dratator.dratator.activity.mypaient;

import com.dratator.dratator.data.NewReportDataDetail;
import com.dratator.dratator.utils.StringUtils;

/**
 * Blood-pressure trend of a patient (extra uid): the grade of the last 30 ambulatory BP reports.
 */
public class BPWQushiActivity extends CMS50SQushiActivity {

    @Override
    protected String caseType() {
        return "23";
    }

    @Override
    protected String titleText() {
        return "血压分级趋势图";
    }

    @Override
    protected Float value(NewReportDataDetail report) {
        return report.severity != null && StringUtils.isNotEmptyWithTrim(report.severity.degree)
                ? Float.valueOf(report.severity.degree.trim()) : null;
    }
}
