/*
 * Activity that lists a patient's reports of casetype 25 as one text line each, through an
 * ArrayAdapter backed by the rows list. initData sends one request for the first 20 reports. The
 * reply refills rows, notifies the adapter and shows the empty view when no lines remain.
 */
package com.dratator.dratator.activity.mypaient;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.NewReportData;
import com.dratator.dratator.data.NewReportDataDetail;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 远程监护: the patient's multi-parameter monitoring records (casetype 25).
 */
public class MyPaientJianHuActivity extends BaseActivity {
    private ListView listView;
    private TextView emptyView;
    private ArrayAdapter<String> adapter;
    /**
     * Backing list of the adapter: it is changed in place and never replaced, so
     * notifyDataSetChanged picks up the new lines.
     */
    private final ArrayList<String> rows = new ArrayList<>();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mypaient_jianhu);
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.yuancheng_jianhu);
        ImageView back = (ImageView) findViewById(R.id.bar_left_image);
        back.setOnClickListener(this);
    }

    @Override
    public void findIDs() {
        listView = (ListView) findViewById(R.id.m_listview);
        emptyView = (TextView) findViewById(R.id.empty_view);
    }

    @Override
    public void initData() {
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        User user = Preferences.getUserInfo();
        // Same query shape as the trend screens: uid from the intent extra, page 1, 20 rows, and
        // the saved user's token pair.
        Map<String, String> map = new HashMap<>();
        map.put("uid", getIntent().getStringExtra("uid"));
        map.put("casetype", "25");
        map.put("page", "1");
        map.put("limit", "20");
        map.put("oauth_token", user.oauth_token);
        map.put("oauth_token_secret", user.oauth_token_secret);
        BaseVolley.getInstance(this).getNewAllReport(map, new BaseVolley.ResponseListener<NewReportData>() {
            @Override
            public void onResponse(Result<NewReportData> result) {
                // Cleared before refilling, so a failed or empty reply leaves the list empty and
                // the empty view shown.
                rows.clear();
                if (result.isSuccess() && result.data != null && result.data.plist != null) {
                    for (NewReportDataDetail d : result.data.plist) {
                        // Each line is the date, two spaces and typename, plus two spaces and
                        // degree_title when severity is present. The date comes from report_time2
                        // through Utils.stampToDate, otherwise from report_time unchanged.
                        String date = d.report_time2 != null ? Utils.stampToDate(d.report_time2) : d.report_time;
                        rows.add(date + "  " + d.typename + (d.severity != null ? "  " + d.severity.degree_title : ""));
                    }
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport error, rows keep their previous content; only the empty view is
                // forced visible and a toast shown.
                emptyView.setVisibility(View.VISIBLE);
                Utils.showToast(MyPaientJianHuActivity.this, getString(R.string.request_error_message), 1000);
            }
        });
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
