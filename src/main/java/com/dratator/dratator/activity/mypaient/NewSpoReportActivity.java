/*
 * Shows a hypoxemia monitoring report. It reads the report id and PDF URL from the launching
 * intent, fetches the report with BaseVolley.getNewReportBootPage, and fills the summary views
 * from diagnosis.result.hypoxemia and diagnosis.content. findIDs must run before initData and
 * setListener, because both use the views it looks up. The buttons open the PDF in
 * ReportViewActivity, or capture or share the scroll view as an image, and a fast repeated tap
 * only shows a toast.
 */
package com.dratator.dratator.activity.mypaient;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.Hypoxemia;
import com.dratator.dratator.data.ReportNewBootPageData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.ButtonUtils;
import com.dratator.dratator.utils.ScreenSHotAndShare;

public class NewSpoReportActivity extends BaseActivity {

    private BaseVolley volley;
    private String report_id;
    private String pdf_url;
    private String uid;

    private ReportNewBootPageData reportNewBootPageData;
    /**
     * Starts as an empty object and is replaced by the response's hypoxemia block once a
     * successful result arrives.
     */
    private Hypoxemia hypoxemia = new Hypoxemia();

    private String report_time;

    private TextView title;
    private TextView tv_avgSpo2;
    private TextView tv_minSpo2;
    private TextView tv_hypoxemiaCount;
    private TextView tv_avgPR;
    private TextView tv_starttime;
    private TextView tv_endtime;
    private TextView tv_reporttime;
    private TextView tv_result;
    private TextView LookBtn;
    private ImageView iv_result;

    private TextView screenShot;
    private TextView share;
    private ScrollView scrollView;

    @Override
    public void setContentView() {

        setContentView(R.layout.activity_newsporeport);
    }

    @Override
    public void findIDs() {

        // The back button's listener is set here, so setListener only registers the other three
        // buttons.
        findViewById(R.id.bar_left_image).setOnClickListener(this);

        title = (TextView) findViewById(R.id.bar_title);
        tv_avgSpo2 = (TextView) findViewById(R.id.tv_avgSpo2);
        tv_minSpo2 = (TextView) findViewById(R.id.tv_minSpo2);
        tv_hypoxemiaCount = (TextView) findViewById(R.id.tv_hypoxemiaCount);
        tv_avgPR = (TextView) findViewById(R.id.tv_avgPR);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_reporttime = (TextView) findViewById(R.id.tv_reporttime);
        tv_result = (TextView) findViewById(R.id.tv_result);
        iv_result = (ImageView) findViewById(R.id.iv_result);

        LookBtn = (TextView) findViewById(R.id.download_button);

        screenShot = (TextView) findViewById(R.id.screenShot);
        share = (TextView) findViewById(R.id.share);
        scrollView = (ScrollView) findViewById(R.id.sc_report_newspo);
    }

    @Override
    public void initData() {

        title.setText("低氧血症监测报告");
        report_id = getIntent().getStringExtra("report_id");
        pdf_url = getIntent().getStringExtra("pdf_url");
        uid = getIntent().getStringExtra("uid");
        report_time = getIntent().getStringExtra("report_time");

        volley = new BaseVolley(this);
        getReportData();
    }

    @Override
    public void setListener() {

        LookBtn.setOnClickListener(this);
        screenShot.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    /**
     * All four clickable views route here; the back button closes the screen and the download
     * button passes pdf_url on unchanged.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.bar_left_image: {
                finish();
            }
            break;
            case R.id.download_button: {
                Intent intent = new Intent(this, ReportViewActivity.class);
                intent.putExtra("pdf_url", pdf_url);
                startActivity(intent);
            }
            break;

            case R.id.screenShot:
                // Each button passes its own id to ButtonUtils.isFastDoubleClick, and a detected
                // fast repeat shows a toast instead of taking the capture.
                if(ButtonUtils.isFastDoubleClick(R.id.screenShot)){
                    Toast.makeText(this,"请勿重复点击按钮",Toast.LENGTH_SHORT).show();
                }else {
                    ScreenSHotAndShare.screenShot(this, scrollView);
                }
                break;
            case R.id.share:
                if(ButtonUtils.isFastDoubleClick(R.id.share)){
                    Toast.makeText(this,"请勿重复点击按钮",Toast.LENGTH_SHORT).show();
                }else {
                    ScreenSHotAndShare.sharePic(this, scrollView);
                }
                break;
        }
    }

    /**
     * The request sends an empty string as the first argument and report_id as the second; the
     * views are only filled when the result reports success and carries data.
     */
    private void getReportData() {

        volley.getNewReportBootPage("", report_id, new BaseVolley.ResponseListener<ReportNewBootPageData>() {

            @Override
            public void onResponse(Result<ReportNewBootPageData> result) {

                if (result.isSuccess() && result.data != null) {

                    reportNewBootPageData = new ReportNewBootPageData();
                    reportNewBootPageData = result.data;
                    // This assumes diagnosis, diagnosis.result and hypoxemia are all non-null
                    // whenever data is present.
                    hypoxemia = reportNewBootPageData.diagnosis.result.hypoxemia;

                    tv_avgSpo2.setText(hypoxemia.avgSpo2);
                    tv_minSpo2.setText(hypoxemia.minSpo2);
                    tv_avgPR.setText(hypoxemia.avgPR);
                    tv_hypoxemiaCount.setText(hypoxemia.hypoxemiaCount);

                    tv_starttime.setText(reportNewBootPageData.diagnosis.result.start_t);
                    tv_endtime.setText(reportNewBootPageData.diagnosis.result.end_t);

                    // The start date is what appears as the report time, with every "/" turned
                    // into "-", so "a/b/c" is shown as "a-b-c".
                    String startDate = reportNewBootPageData.diagnosis.result.start_d;
                    String s;
                    if (startDate.contains("/")) {

                        s = startDate.replace("/", "-");
                    } else {

                        s = startDate;
                    }

                    tv_reporttime.setText(s);

                    tv_result.setText(reportNewBootPageData.diagnosis.content);

                    // If the diagnosis text contains the fixed phrase checked here, the icon is
                    // hidden and color_zhengcheng is used; any other text shows the icon in
                    // main_color.
                    if (reportNewBootPageData.diagnosis.content.indexOf("未见异常") != -1) {

                        iv_result.setVisibility(View.GONE);
                        tv_result.setTextColor(getResources().getColor(R.color.color_zhengcheng));
                    } else {

                        iv_result.setVisibility(View.VISIBLE);
                        tv_result.setTextColor(getResources().getColor(R.color.main_color));
                    }

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
}
