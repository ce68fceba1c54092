/*
 * Shows ReportCenterReportData entries in the item_mytrend layout by reusing its three text views:
 * the title holds report_type, the content holds the five statistics counts, and the info line
 * holds reporttime.
 */
package com.dratator.dratator.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.ReportCenterReportData;

import java.util.ArrayList;

/**
 * Report statistics rows: type and time, then the counts per severity.
 */
public class ReportCenterAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ReportCenterReportData> reports;

    public ReportCenterAdapter(Context context, ArrayList<ReportCenterReportData> reports) {
        this.mContext = context;
        this.reports = reports;
    }

    public int getCount() {
        // reports must not be null; its size is the row count.
        return reports.size();
    }

    public ReportCenterReportData getItem(int position) {
        return reports.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mytrend, null);
        }
        // String concatenation turns each count into text as it is, whatever its type.
        ReportCenterReportData d = reports.get(position);
        ((TextView) convertView.findViewById(R.id.trend_title)).setText(d.report_type);
        ((TextView) convertView.findViewById(R.id.trend_content)).setText("正常 " + d.statis_normalcount + "  轻度 " + d.statis_lightcount
                + "  中度 " + d.statis_midcount + "  重度 " + d.statis_severecount + "  无效 " + d.statis_invalidcount);
        ((TextView) convertView.findViewById(R.id.trend_info)).setText(d.reporttime);
        return convertView;
    }
}
