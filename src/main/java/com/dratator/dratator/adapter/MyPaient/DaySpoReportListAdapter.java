package com.dratator.dratator.adapter.MyPaient;

import android.content.Context;

import com.dratator.dratator.data.NewReportDataDetail;

import java.util.ArrayList;

/**
 * One day's reports of a category: the same rows and click listener as ReportAllAdapter.
 */
public class DaySpoReportListAdapter extends ReportAllAdapter {
    public DaySpoReportListAdapter(Context context, ArrayList<NewReportDataDetail> reportNewDatas) {
        super(context, reportNewDatas);
    }
}
