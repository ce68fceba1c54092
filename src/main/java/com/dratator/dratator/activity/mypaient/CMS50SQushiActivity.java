/*
 * Activity that fetches up to 30 of a patient's reports and plots one number per report as a line
 * chart. Subclasses reshape it through three hooks: caseType picks the report types, titleText the
 * heading and value the number taken from each report; BPWQushiActivity, for example, plots
 * severity degrees. initData sets up the chart and sends the request, and a good reply goes to
 * draw, which builds the points and date labels.
 */
package com.dratator.dratator.activity.mypaient;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.MyXFormatter;
import com.dratator.dratator.data.NewReportData;
import com.dratator.dratator.data.NewReportDataDetail;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SpO2 trend of a patient (extras uid, age): the ODI of the last 30 SpO2 reports, oldest first.
 */
public class CMS50SQushiActivity extends BaseActivity {
    protected LineChart lineChart;
    private TextView title;

    /** Report types shown. */
    protected String caseType() {
        return "3,20,22,24";
    }

    protected String titleText() {
        // The age extra defaults to 0, so a missing age gives the ODI3 title; only ages above 12
        // get ODI4.
        return getIntent().getIntExtra("age", 0) > 12 ? "血氧趋势图（ODI4）" : "血氧趋势图（ODI3）";
    }

    /** The value charted for one report, or null to leave it out. */
    protected Float value(NewReportDataDetail report) {
        // Empty or blank ODI values give null and are skipped; non-numeric text throws
        // NumberFormatException, which draw catches and also treats as skipped.
        return StringUtils.isNotEmptyWithTrim(report.report_odi) ? Float.valueOf(report.report_odi.trim()) : null;
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_qushi);
    }

    @Override
    public void findIDs() {
        title = (TextView) findViewById(R.id.bar_title);
        lineChart = (LineChart) findViewById(R.id.lineChart);
        findViewById(R.id.bar_left_image).setOnClickListener(this);
    }

    @Override
    public void initData() {
        title.setText(titleText());
        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.setNoDataText(getString(R.string.no_report));
        // Paging and auth parameters: page 1, 30 rows, and the token pair of the logged-in user
        // saved in Preferences.
        User user = Preferences.getUserInfo();
        Map<String, String> map = new HashMap<>();
        map.put("uid", getIntent().getStringExtra("uid"));
        map.put("casetype", caseType());
        map.put("page", "1");
        map.put("limit", "30");
        map.put("oauth_token", user.oauth_token);
        map.put("oauth_token_secret", user.oauth_token_secret);
        BaseVolley.getInstance(this).getNewAllReport(map, new BaseVolley.ResponseListener<NewReportData>() {
            @Override
            public void onResponse(Result<NewReportData> result) {
                // A failed reply, or one with no data or no plist, shows the server's msg and
                // leaves the chart empty.
                if (result.data == null || !result.isSuccess() || result.data.plist == null) {
                    Toast.makeText(CMS50SQushiActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                draw(result.data.plist);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CMS50SQushiActivity.this, R.string.request_error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void draw(List<NewReportDataDetail> reports) {
        List<Entry> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Walks the list from its end, so the last element of plist becomes the leftmost point.
        for (int i = reports.size() - 1; i >= 0; i--) {
            NewReportDataDetail r = reports.get(i);
            Float v;
            try {
                v = value(r);
            } catch (NumberFormatException e) {
                v = null;
            }
            if (v == null) continue;
            // x is the number of labels so far, not the list index, so skipped reports leave no
            // gaps. With five reports where the second has no value, the points sit at x 0 to 3.
            entries.add(new Entry(labels.size(), v));
            // Each label comes from report_time2, parsed as a long and formatted by
            // Utils.getDateToString, when present; otherwise report_time is used as it is.
            labels.add(StringUtils.isNotEmptyWithTrim(r.report_time2)
                    ? Utils.getDateToString(Long.parseLong(r.report_time2.trim())) : String.valueOf(r.report_time));
        }
        if (!entries.isEmpty()) {
            lineChart.getXAxis().setValueFormatter(new MyXFormatter(labels.toArray(new String[0])));
            // Shows at most six axis labels, fewer when there are fewer points; false leaves their
            // exact placement to the chart.
            lineChart.getXAxis().setLabelCount(Math.min(6, labels.size()), false);
            LineDataSet set = new LineDataSet(entries, "");
            set.setColor(getResources().getColor(R.color.main_color));
            lineChart.setData(new LineData(set));
        }
        // Runs even with no entries, so the chart redraws and shows the no_report text.
        lineChart.invalidate();
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bar_left_image) {
            finish();
        }
    }
}
