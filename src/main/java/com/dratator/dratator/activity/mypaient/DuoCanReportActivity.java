/*
 * Shows a multi-parameter monitoring report. It reads a report id, PDF url and report time from
 * the launching Intent, then requests the report through BaseVolley. The response fills the check
 * date and time, the maximum temperature, the rounded average SpO2 and pulse rate, and the
 * hypoxemia count. For each of the three measures, one of four bands is chosen, and it sets a
 * label, a status icon and a marker drawable. It also shifts the value text and marker along a bar
 * to a fixed fraction of that bar's measured width. The header buttons open the PDF viewer, or
 * screenshot or share the scroll view.
 */
package com.dratator.dratator.activity.mypaient;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dratator.dratator.utils.Utils;

public class DuoCanReportActivity extends BaseActivity {
    private ScrollView scrollView;
    private TextView title, LookBtn, screenShot, share, tv_checkdate, tv_checktime, tv_ewen, tv_pjybhd, tv_pjxl, tv_hypoxemiaCount, tv_tempvalue, tv_spovalue, tv_tempsize, tv_sposize, tv_prvalue, tv_prsize;
    private ImageView iv_tempvalue, iv_spovalue, iv_prvalue, iv_tempstautes, iv_spostautes, iv_prstautes;
    private LinearLayout ll_temp, ll_spo, ll_pr;
    /**
     * These are filled from Intent extras in initData and stay null if the extra is missing;
     * pdf_url is only forwarded to ReportViewActivity.
     */
    private String report_id, pdf_url, report_time;
    /**
     * This default instance is replaced by the one inside the response once a successful result
     * arrives.
     */
    private Hypoxemia hypoxemia = new Hypoxemia(); //血氧的数据
    private ReportNewBootPageData reportNewBootPageData;
    private BaseVolley volley;

    /**
     * These hold the rounded averages and maxTemp from the last successful response; the band
     * choices in getReportData compare against them.
     */
    long pr, spo;
    double temp;


    @Override
    public void setContentView() {
        // The layout must contain every id looked up in findIDs and onClick.
        setContentView(R.layout.activity_report_duocan);
    }

    @Override
    public void findIDs() {
        title = (TextView) findViewById(R.id.bar_title);
        LookBtn = (TextView) findViewById(R.id.download_button);
        screenShot = (TextView) findViewById(R.id.screenShot);
        share = (TextView) findViewById(R.id.share);
        scrollView = (ScrollView) findViewById(R.id.sc_report_duocan);

        tv_checkdate = (TextView) findViewById(R.id.tv_checkdate);
        tv_checktime = (TextView) findViewById(R.id.tv_checktime);

        tv_ewen = (TextView) findViewById(R.id.tv_ewen);                     //额温
        tv_pjybhd = (TextView) findViewById(R.id.tv_pjybhd);                 //平均血氧饱和度
        tv_pjxl = (TextView) findViewById(R.id.tv_pjxl);                     //平均心率
        tv_hypoxemiaCount = (TextView) findViewById(R.id.tv_hypoxemiaCount); //低氧次数

        //temp下面布局的控件
        tv_tempvalue = (TextView) findViewById(R.id.tv_tempvalue);
        iv_tempvalue = (ImageView) findViewById(R.id.iv_tempvalue);
        ll_temp = (LinearLayout) findViewById(R.id.ll_temp);
        //spo下面布局的控件
        tv_spovalue = (TextView) findViewById(R.id.tv_spovalue);
        iv_spovalue = (ImageView) findViewById(R.id.iv_spovalue);
        ll_spo = (LinearLayout) findViewById(R.id.ll_spo);
        //pr下面布局的控件
        tv_prvalue = (TextView) findViewById(R.id.tv_prvalue);
        iv_prvalue = (ImageView) findViewById(R.id.iv_prvalue);
        ll_pr = (LinearLayout) findViewById(R.id.ll_pr);
        //其余的状态
        iv_tempstautes = (ImageView) findViewById(R.id.iv_tempstautes);
        iv_spostautes = (ImageView) findViewById(R.id.iv_spostautes);
        iv_prstautes = (ImageView) findViewById(R.id.iv_prstautes);

        //体温状态
        tv_tempsize = (TextView) findViewById(R.id.tv_tempsize);
        //血氧
        tv_sposize = (TextView) findViewById(R.id.tv_sposize);
        //心率
        tv_prsize = (TextView) findViewById(R.id.tv_prsize);

    }

    @Override
    public void initData() {
        // The back arrow's listener is set here rather than in setListener; onClick closes the
        // screen for it.
        findViewById(R.id.bar_left_image).setOnClickListener(this);
        title.setText("多参数生理指标监测报告");
        volley = new BaseVolley(this);

        // report_id is sent unchanged as the second argument of the report request.
        report_id = getIntent().getStringExtra("report_id");
        pdf_url = getIntent().getStringExtra("pdf_url");
        report_time = getIntent().getStringExtra("report_time");

        // Started last so that every view field is already assigned when the response callback
        // writes to it.
        getReportData();

    }

    @Override
    public void setListener() {
        LookBtn.setOnClickListener(this);
        screenShot.setOnClickListener(this);
        share.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; clicks from ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.bar_left_image:
                finish();
                break;
            case R.id.download_button:
                // Opens ReportViewActivity with only the pdf_url extra; report_id and report_time
                // are not passed on.
                Intent intent = new Intent(DuoCanReportActivity.this,
                        ReportViewActivity.class);
                intent.putExtra("pdf_url", pdf_url);
                startActivity(intent);
                break;
            case R.id.screenShot:
                // ButtonUtils.isFastDoubleClick is keyed by this button's id; a tap it flags as a
                // repeat shows a toast instead of starting another capture.
                if (ButtonUtils.isFastDoubleClick(R.id.screenShot)) {
                    Toast.makeText(this, "请勿重复点击按钮", Toast.LENGTH_SHORT).show();
                } else {
                    // Hands the whole scroll view to ScreenSHotAndShare rather than the visible
                    // window.
                    ScreenSHotAndShare.screenShot(DuoCanReportActivity.this, scrollView);
                }
                break;
            case R.id.share:
                if (ButtonUtils.isFastDoubleClick(R.id.share)) {
                    Toast.makeText(this, "请勿重复点击按钮", Toast.LENGTH_SHORT).show();
                } else {
                    ScreenSHotAndShare.sharePic(DuoCanReportActivity.this, scrollView);
                }
                break;
        }

    }

    /**
     * 报告详情
     */
    private void getReportData() {
        // The request sends an empty string as its first argument and report_id as its second; the
        // answer comes back through the listener below.
        volley.getNewReportBootPage("", report_id, new BaseVolley.ResponseListener<ReportNewBootPageData>() {
            @Override
            public void onResponse(Result<ReportNewBootPageData> result) {
                // Only a successful result with data updates the screen; otherwise every view
                // keeps its layout default.
                if (result.isSuccess() && result.data != null) {
                    reportNewBootPageData = new ReportNewBootPageData();

                    reportNewBootPageData = result.data;
                    // Reads diagnosis.result.hypoxemia without null checks, so those nested
                    // objects are expected in every successful response.
                    hypoxemia = reportNewBootPageData.diagnosis.result.hypoxemia;

                    String checkDate = "";

                    String start_d = reportNewBootPageData.diagnosis.result.start_d;
                    // Slashes become hyphens, so "a/b/c" shows as "a-b-c"; a string without
                    // slashes is shown as is.
                    if (start_d.contains("/")) {
                        checkDate = start_d.replace("/", "-");    //规范日期格式
                    } else {
                        checkDate = start_d;
                    }
                    tv_checkdate.setText(checkDate);
                    tv_checktime.setText(reportNewBootPageData.diagnosis.result.start_t);


                    // avgSpo2 and avgPR below arrive as strings, are parsed as doubles and rounded
                    // half up. For example, "96.5" becomes 97. A null or non-numeric string throws
                    // from Double.parseDouble.
                    temp = hypoxemia.maxTemp;

                    //平均血氧饱和度保留整数显示
                    spo = Math.round(Double.parseDouble(hypoxemia.avgSpo2));
                    //平均心率
                    pr = Math.round(Double.parseDouble(hypoxemia.avgPR));

                    // Concatenation prints the double as Java formats it, so a maxTemp of 37 shows
                    // as "37.0" while the averages show as whole numbers.
                    tv_ewen.setText(temp + "");
                    tv_pjybhd.setText(spo + "");
                    tv_pjxl.setText(pr + "");
                    tv_hypoxemiaCount.setText(hypoxemia.hypoxemiaCount);

                    //数据部分设置
                    int tempWidth, spoWidth, prWidth;  //总区间
                    //体温区间显示
                    tv_tempvalue.setText(hypoxemia.maxTemp + "\u2103");//℃
                    // getMeasuredWidth is 0 until the bar has been measured, in which case every
                    // offset below reduces to the view's current left plus 25 px.
                    tempWidth = ll_temp.getMeasuredWidth();
                    //正常
                    if (36.8 > temp) {
                        // Temperature bands are: below 36.8 is normal, 36.8 to 37.2 inclusive is
                        // warning, above 37.2 up to 38.0 is mild, and above 38.0 is severe. The
                        // fractions 0.125, 0.375, 0.625 and 0.875 are the midpoints of the bar's
                        // four quarters. For example, temp 37.5 picks 0.625, which on an 800 px
                        // bar adds 500 px.
                        setLeftMargin(tempWidth, tv_tempvalue, 0.125f);
                        setleftMarginImage(tempWidth, iv_tempvalue, 0.125f);
                        tv_tempsize.setText("正常范围");
                        iv_tempstautes.setBackground(getResources().getDrawable(R.drawable.gantanhaogreen));
                    }
                    //预警
                    else if (36.8 <= temp && temp <= 37.2) {
                        // Every band but normal swaps the marker drawable; the normal band keeps
                        // whatever drawable the layout gives.
                        iv_tempvalue.setImageDrawable(getResources().getDrawable(R.drawable.diyangbilv_yellow));
                        setLeftMargin(tempWidth, tv_tempvalue, 0.375f);
                        setleftMarginImage(tempWidth, iv_tempvalue, 0.375f);
                        tv_tempsize.setText("预警");
                        iv_tempstautes.setBackground(getResources().getDrawable(R.drawable.gantanyellow));
                    }
                    //轻度异常
                    else if (37.2 < temp && temp <= 38.0) {
                        iv_tempvalue.setImageDrawable(getResources().getDrawable(R.drawable.diyangbilv_oranger));
                        setLeftMargin(tempWidth, tv_tempvalue, 0.625f);
                        setleftMarginImage(tempWidth, iv_tempvalue, 0.625f);
                        tv_tempsize.setText("轻度异常");
                        iv_tempstautes.setBackground(getResources().getDrawable(R.drawable.introduction_zhuyidapx));
                    }
                    //严重异常
                    else {
                        iv_tempvalue.setImageDrawable(getResources().getDrawable(R.drawable.diyangbilv_red));
                        setLeftMargin(tempWidth, tv_tempvalue, 0.875f);
                        setleftMarginImage(tempWidth, iv_tempvalue, 0.875f);
                        tv_tempsize.setText("严重异常");
                        iv_tempstautes.setBackground(getResources().getDrawable(R.drawable.gantanred));

                    }


                    // The SpO2 bar is placed by hypoxemia count and alarm value, not by the
                    // rounded average spo.
                    tv_spovalue.setText(hypoxemia.hypoxemiaCount + "阵次");
                    //血氧区间显示
                    spoWidth = ll_spo.getMeasuredWidth();
                    // A count of exactly "0" is tested first, so it shows normal whatever the
                    // alarm value. Otherwise, alarm values "95", "93" and "90" give warning, mild
                    // and severe. Matching is exact string equality, so any other string, such as
                    // "95.0", falls to normal.
                    if ("0".equals(hypoxemia.hypoxemiaCount)) {
                        setLeftMargin(spoWidth, tv_spovalue, 0.125f);
                        setleftMarginImage(spoWidth, iv_spovalue, 0.125f);
                        tv_sposize.setText("正常范围");
                        iv_spostautes.setBackground(getResources().getDrawable(R.drawable.gantanhaogreen));

                    } else if ("95".equals(hypoxemia.hypoxemiaAlarmValue)) {
                        iv_spovalue.setImageDrawable(getResources().getDrawable(R.drawable.diyangbilv_yellow));
                        setLeftMargin(spoWidth, tv_spovalue, 0.375f);
                        setleftMarginImage(spoWidth, iv_spovalue, 0.375f);
                        tv_sposize.setText("预警");
                        iv_spostautes.setBackground(getResources().getDrawable(R.drawable.gantanyellow));

                    } else if ("93".equals(hypoxemia.hypoxemiaAlarmValue)) {
                        iv_spovalue.setImageDrawable(getResources().getDrawable(R.drawable.diyangbilv_oranger));
                        setLeftMargin(spoWidth, tv_spovalue, 0.625f);
                        setleftMarginImage(spoWidth, iv_spovalue, 0.625f);
                        tv_sposize.setText("轻度异常");
                        iv_spostautes.setBackground(getResources().getDrawable(R.drawable.introduction_zhuyidapx));

                    } else if ("90".equals(hypoxemia.hypoxemiaAlarmValue)) {
                        iv_spovalue.setImageDrawable(getResources().getDrawable(R.drawable.diyangbilv_red));
                        setLeftMargin(spoWidth, tv_spovalue, 0.875f);
                        setleftMarginImage(spoWidth, iv_spovalue, 0.875f);
                        tv_sposize.setText("严重异常");
                        iv_spostautes.setBackground(getResources().getDrawable(R.drawable.gantanred));

                    } else {
                        setLeftMargin(spoWidth, tv_spovalue, 0.125f);
                        setleftMarginImage(spoWidth, iv_spovalue, 0.125f);
                        tv_sposize.setText("正常范围");
                        iv_spostautes.setBackground(getResources().getDrawable(R.drawable.gantanhaogreen));

                    }
                    //心率区间显示
                    prWidth = ll_pr.getMeasuredWidth();
                    tv_prvalue.setText(pr + "次/分");
                    // Pulse bands are: 0 to 100 is normal, 101 to 119 is warning, 120 to 159 is
                    // mild, and 160 and above is severe. Because pr is a whole number these cover
                    // every non-negative value, so the last else is reached only for a negative
                    // pr.
                    if (0 <= pr && pr <= 100) {
                        setLeftMargin(prWidth, tv_prvalue, 0.125f);
                        setleftMarginImage(prWidth, iv_prvalue, 0.125f);
                        tv_prsize.setText("正常范围");
                        iv_prstautes.setBackground(getResources().getDrawable(R.drawable.gantanhaogreen));

                    } else if (101 <= pr && pr <= 119) {
                        iv_prvalue.setImageDrawable(getResources().getDrawable(R.drawable.diyangbilv_yellow));
                        setLeftMargin(prWidth, tv_prvalue, 0.375f);
                        setleftMarginImage(prWidth, iv_prvalue, 0.375f);
                        tv_prsize.setText("预警");
                        iv_prstautes.setBackground(getResources().getDrawable(R.drawable.gantanyellow));

                    } else if (120 <= pr && pr <= 159) {
                        iv_prvalue.setImageDrawable(getResources().getDrawable(R.drawable.diyangbilv_oranger));
                        setLeftMargin(prWidth, tv_prvalue, 0.625f);
                        setleftMarginImage(prWidth, iv_prvalue, 0.625f);
                        tv_prsize.setText("轻度异常");
                        iv_prstautes.setBackground(getResources().getDrawable(R.drawable.introduction_zhuyidapx));

                    } else if (pr >= 160) {
                        iv_prvalue.setImageDrawable(getResources().getDrawable(R.drawable.diyangbilv_red));
                        setLeftMargin(prWidth, tv_prvalue, 0.875f);
                        setleftMarginImage(prWidth, iv_prvalue, 0.875f);
                        tv_prsize.setText("严重异常");
                        iv_prstautes.setBackground(getResources().getDrawable(R.drawable.gantanred));

                    } else {
                        setLeftMargin(prWidth, tv_prvalue, 0.125f);
                        setleftMarginImage(prWidth, iv_prvalue, 0.125f);
                        tv_prsize.setText("正常范围");
                        iv_prstautes.setBackground(getResources().getDrawable(R.drawable.gantanhaogreen));

                    }

                }
            }

            // Network errors are ignored, so the screen keeps its layout defaults with no message.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


    }

    /**
     * Builds new RelativeLayout params from the view's current ones; this constructor takes the
     * ViewGroup overload, which carries over only width and height. The left margin is the view's
     * current left plus round(width × fraction) plus 25 px. For example, left 0, width 800 and
     * 0.375 give 325 px.
     */
    private void setLeftMargin(int pBasicValue, TextView view, float v) {
        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
        pParams.leftMargin = view.getLeft() + Math.round(pBasicValue * v) + 25;
        view.setLayoutParams(pParams);
    }

    /**
     * Works the same way as setLeftMargin for the marker image. It also sets the top margin to the
     * image's current top minus 10 dp, converted to pixels by Utils.dip2px.
     */
    private void setleftMarginImage(int pBasicValue, ImageView img, float v) {
        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(img.getLayoutParams());
        pParams.leftMargin = img.getLeft() + Math.round(pBasicValue * v) + 25;
        pParams.topMargin = img.getTop() - Utils.dip2px(this, 10.0f);
        img.setLayoutParams(pParams);
    }
}
