/*
 * Shows one blood-pressure monitoring report, fetched by the report_id passed in the launching
 * Intent. getReportData requests the report through BaseVolley and parses the nested
 * report_diagnostic JSON into a Report_diagnostic. It then fills the limit and reading views,
 * flags each reading against its limit with icons and colours, and sets the section summaries, the
 * medication advice, the grade dial and the bar gauges. For the line chart, the '*'-separated
 * reading strings are parsed into time-sorted XueYaZhouYeLine items, and one LimitLineData per
 * reading carries the matching limits. DrawLine then plots all three series. The views looked up
 * in findIDs must exist before the response callback writes to them, and the two chart lists must
 * be filled before DrawLine reads them.
 */
package com.dratator.dratator.activity.mypaient;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.XueYangYinDao.LimitLineData;
import com.dratator.dratator.data.XueYangYinDao.Report_diagnostic;
import com.dratator.dratator.data.XueYangYinDao.XueYaZhouYeLine;
import com.dratator.dratator.data.XueYangYinDao.XueYangYinDaoMainData;
import com.dratator.dratator.data.XueYangYinDao.XueyaData;
import com.dratator.dratator.data.XueYangYinDao.XueyaLineData;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.ButtonUtils;
import com.dratator.dratator.utils.DateUtil;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.ScreenSHotAndShare;
import com.dratator.dratator.utils.StringUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Activity whose lifecycle hooks (setContentView, findIDs, initData, setListener) are supplied to
 * BaseActivity; it also acts as the click listener for every button registered with
 * setOnClickListener(this).
 */
public class BPWReportActivity extends BaseActivity{
    private BaseVolley volley;
    /**
     * Read from the launching Intent in initData; pdf_url is forwarded to ReportViewActivity and
     * uid to BPWQushiActivity, and either may be null if the extra is absent.
     */
    private String report_id,pdf_url,uid;
    private TextView tv_report_time,xueyastyle,tv_BPTreatment;
    private TextView tv_SBP24hLimit,tv_DPB24hLimit,tv_DSBPLimit,tv_DDPBLimit,tv_NSBPLimit,tv_NDPBLimit,tv_NightSBPBegin,tv_NightDBPBegin;
    private TextView tv_MorningSBP,tv_MorningDBP,tv_MorningPeakBP,tv_AASINormalRefValue;
    private TextView tv_AllDaySBP,tv_AllDayDBP,tv_DaySBP,tv_DayDBP,tv_NightSBP,tv_NightDBP,tv_TS,tv_TD;
    private TextView tv_MorningSBPValue,tv_MorningDBPValue,tv_MorningPeakBPValue,tv_AASI;
    private TextView tv_qcgtiaogreen,tv_qcgtiaored,tv_qcdtiaogreen,tv_qcdtiaored,tv_cftiaogreen,tv_cftiaored;
    private TextView tv_qcgvalue,tv_qcdvalue,tv_cfvalue,tv_qcglimit,tv_qcdlimit,tv_cflimit;
    private TextView tv_aasivalue,tv_aasigreen,tv_aasired,tv_aasilimit;
    private TextView tv_dongtaixueyayc,tv_xueyazhouyeyc,tv_qingchenyc,tv_dongmaiyc;
    private LinearLayout ll_yongyaopinggu;
    private TextView tv_yongyaojianyi,tv_yongyaoliyou,tv_yishengjianyi;
    private ImageView iv_xueyabiaopan;
    /**
     * Placeholder until the first successful response replaces it with the parsed
     * report_diagnostic JSON.
     */
    private Report_diagnostic report_diagnostic = new Report_diagnostic();
    private ArrayList<XueyaData> xueyaDatas = new ArrayList<>();
    /**
     * Holds the raw reading strings copied from the diagnosis; each successful response appends to
     * its Data list before parsing.
     */
    private XueyaLineData xueyaLineData = new XueyaLineData();
    /**
     * Parsed readings, cleared and rebuilt on each response and sorted by start time; setData
     * plots them as the solid series.
     */
    ArrayList<XueYaZhouYeLine> linelistdata = new ArrayList<>();
    /**
     * One limit point per parsed reading, built in the same order; setData draws two dashed series
     * from it.
     */
    ArrayList<LimitLineData> limitLineDatalist = new ArrayList<>();
    /**
     * Scratch object that the limit loop replaces with a fresh instance for every reading, so each
     * list entry is distinct.
     */
    LimitLineData limitLineData = new LimitLineData();
    private TextView LookBtn,screenShot,share,lookQushiBtn;
    /**
     * Chart drawn by DrawLine only when the report has at least one reading string.
     */
    private LineChart chart;
    /**
     * Both screenshot and share capture this scroll view, so the image covers the whole report
     * rather than just the visible part.
     */
    private ScrollView scrollView;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_bpw_report);
    }
    @Override
    public void findIDs() {
        // The title-bar back image is routed to onClick, where it finishes the activity.
        findViewById(R.id.bar_left_image).setOnClickListener(this);
        iv_xueyabiaopan = (ImageView) findViewById(R.id.iv_xueyabiaopan);
        xueyastyle = (TextView) findViewById(R.id.xueyastyle);
        tv_SBP24hLimit = (TextView) findViewById(R.id.tv_SBP24hLimit);
        tv_DPB24hLimit = (TextView) findViewById(R.id.tv_DPB24hLimit);
        tv_DSBPLimit = (TextView) findViewById(R.id.tv_DSBPLimit);
        tv_DDPBLimit = (TextView) findViewById(R.id.tv_DDPBLimit);
        tv_NSBPLimit = (TextView) findViewById(R.id.tv_NSBPLimit);
        tv_NDPBLimit = (TextView) findViewById(R.id.tv_NDPBLimit);
        tv_NightSBPBegin = (TextView) findViewById(R.id.tv_NightSBPBegin);
        tv_NightDBPBegin = (TextView) findViewById(R.id.tv_NightDBPBegin);
        tv_MorningSBP = (TextView) findViewById(R.id.tv_MorningSBP);
        tv_MorningDBP = (TextView) findViewById(R.id.tv_MorningDBP);
        tv_MorningPeakBP = (TextView) findViewById(R.id.tv_MorningPeakBP);
        tv_AASINormalRefValue = (TextView) findViewById(R.id.tv_AASINormalRefValue);
        tv_AllDaySBP = (TextView) findViewById(R.id.tv_AllDaySBP);
        tv_AllDayDBP = (TextView) findViewById(R.id.tv_AllDayDBP);
        tv_DaySBP = (TextView) findViewById(R.id.tv_DaySBP);
        tv_DayDBP = (TextView) findViewById(R.id.tv_DayDBP);
        tv_NightSBP = (TextView) findViewById(R.id.tv_NightSBP);
        tv_NightDBP = (TextView) findViewById(R.id.tv_NightDBP);
        tv_TS = (TextView) findViewById(R.id.tv_TS);
        tv_TD = (TextView) findViewById(R.id.tv_TD);
        tv_MorningSBPValue = (TextView) findViewById(R.id.tv_MorningSBPValue);
        tv_MorningDBPValue = (TextView) findViewById(R.id.tv_MorningDBPValue);
        tv_MorningPeakBPValue = (TextView) findViewById(R.id.tv_MorningPeakBPValue);
        tv_AASI = (TextView) findViewById(R.id.tv_AASI);
        tv_qcgtiaogreen = (TextView) findViewById(R.id.tv_qcgtiaogreen);
        tv_qcgtiaored = (TextView) findViewById(R.id.tv_qcgtiaored);
        tv_qcdtiaogreen = (TextView) findViewById(R.id.tv_qcdtiaogreen);
        tv_qcdtiaored = (TextView) findViewById(R.id.tv_qcdtiaored);
        tv_cftiaogreen = (TextView) findViewById(R.id.tv_cftiaogreen);
        tv_cftiaored = (TextView) findViewById(R.id.tv_cftiaored);
        tv_qcgvalue = (TextView) findViewById(R.id.tv_qcgvalue);
        tv_qcdvalue = (TextView) findViewById(R.id.tv_qcdvalue);
        tv_cfvalue = (TextView) findViewById(R.id.tv_cfvalue);
        tv_qcglimit = (TextView) findViewById(R.id.tv_qcglimit);
        tv_qcdlimit = (TextView) findViewById(R.id.tv_qcdlimit);
        tv_cflimit = (TextView) findViewById(R.id.tv_cflimit);
        tv_report_time = (TextView) findViewById(R.id.tv_report_time);
        tv_aasivalue = (TextView) findViewById(R.id.tv_aasivalue);
        tv_aasigreen = (TextView) findViewById(R.id.tv_aasigreen);
        tv_aasired = (TextView) findViewById(R.id.tv_aasired);
        tv_aasilimit = (TextView) findViewById(R.id.tv_aasilimit);
        tv_BPTreatment =(TextView) findViewById(R.id.tv_BPTreatment);
        tv_dongtaixueyayc =(TextView) findViewById(R.id.tv_dongtaixueyayc);
        tv_xueyazhouyeyc =(TextView) findViewById(R.id.tv_xueyazhouyeyc);
        tv_qingchenyc = (TextView) findViewById(R.id.tv_qingchenyc);
        tv_dongmaiyc = (TextView) findViewById(R.id.tv_dongmaiyc);
        tv_yongyaojianyi = (TextView) findViewById(R.id.tv_yongyaojianyi);
        tv_yongyaoliyou = (TextView) findViewById(R.id.tv_yongyaoliyou);
        tv_yishengjianyi = (TextView) findViewById(R.id.tv_yishengjianyi);
        ll_yongyaopinggu = (LinearLayout) findViewById(R.id.ll_yongyaopinggu);
        // The download button opens the PDF view, and the trend button opens the history screen;
        // both are handled in onClick.
        LookBtn = (TextView) findViewById(R.id.download_button);
        screenShot = (TextView) findViewById(R.id.screenShot);
        share = (TextView) findViewById(R.id.share);
        lookQushiBtn = (TextView) findViewById(R.id.look_qushi_button);
        chart = (LineChart) findViewById(R.id.my_lineChart);
        scrollView = (ScrollView) findViewById(R.id.sc_report_bpw);
    }

    /**
     * Configures the chart, fills it through setData and redraws it; it must be called only after
     * linelistdata and limitLineDatalist are filled, because setData reads them.
     */
    private void DrawLine() {
        chart.getDescription().setEnabled(false);
        //设置是否可以触摸
        chart.setTouchEnabled(false);
        //设置拖拽效果摩擦阻力系数
        chart.setDragDecelerationFrictionCoef(0.9f);
        // enable dragging
        chart.setDragEnabled(true);
        //缩放
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);

        // set an alternative background color
        chart.setBackgroundColor(Color.WHITE);
        // Zero offsets let the plot fill the view edge to edge, which is why the axis labels are
        // placed inside the chart area.
        chart.setViewPortOffsets(0f, 0f, 0f, 0f);

        // hide the legend
        Legend l = chart.getLegend();
        l.setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        // Forces exactly six x labels, spaced evenly across the range rather than at data points.
        xAxis.setLabelCount(6,true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        // This colour replaces the white set a few lines above, so the labels render in this amber
        // shade.
        xAxis.setTextColor(Color.rgb(255,192, 56));
        /**
         * 设置x轴数据偏移量
         */
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f);

        // X values are converted back to time labels by XueyaData.getTimeString, so it must decode
        // the same x scale that getXValue produces in setData.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                return XueyaData.getTimeString(value);
            }

            // Same mapping without the axis argument, so a caller of either signature gets the
            // same label.
            public String getFormattedValue(float value) {
                return XueyaData.getTimeString(value);
            }

        });
        // The left axis is hidden, but the data sets depend on it, so its minimum of 50 still sets
        // the bottom of the plotted value range.
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setEnabled(false);
        leftAxis.setDrawGridLines(true);
        // Points below 50 fall under the bottom edge of the plot.
        leftAxis.setAxisMinimum(50f);
        leftAxis.setGranularityEnabled(true);
        // the color of the text
        leftAxis.setTextColor(Color.rgb(255,192, 56));

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        // setData must come before the loop below, because chart.getData() stays null until a
        // LineData has been set.
        setData();

        // New LineDataSets start in LINEAR mode, so this toggle turns every series into a smoothed
        // cubic Bezier curve.
        for (ILineDataSet set : chart.getData().getDataSets()) {
            LineDataSet set1 = (LineDataSet) set;
            if (set1.getMode() == LineDataSet.Mode.CUBIC_BEZIER)
                set1.setMode(LineDataSet.Mode.LINEAR);
            else
                set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        }
        chart.invalidate();
    }

    /**
     * Builds three series on the left axis. The first is the measured value from each parsed
     * reading; the other two are dashed lines of the diastolic and systolic limits from
     * limitLineDatalist. getXValue receives the whole list, so each x position is computed
     * relative to the list it belongs to.
     */
    private void setData() {

        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<Entry> value2 = new ArrayList<>();
        ArrayList<Entry> value3 = new ArrayList<>();
        for (XueYaZhouYeLine xueYaZhouYeLine : linelistdata) {
            float x = xueYaZhouYeLine.getXValue(linelistdata);
            // Plots the second field of each reading string, which the parser stores as
            // NightSBPvalue.
            float y = xueYaZhouYeLine.getNightSBPvalue();
            values.add(new Entry(x, y));
        }
        LineDataSet dataSet;
        dataSet = new LineDataSet(values, "DataSet 1");

        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // The measured line uses the abnormal colour, and both limit lines use the normal colour,
        // so the solid curve stands out against the dashed thresholds.
        dataSet.setColor(getResources().getColor(R.color.xueyayichang));
        dataSet.setValueTextColor(ColorTemplate.getHoloBlue());
        dataSet.setLineWidth(1.5f);
        // Circles and value labels are off, so only the plain line is drawn for every point.
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setDrawCircleHole(false);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        // diastolic limit line
        for (LimitLineData limitLineData : limitLineDatalist) {
            float x = limitLineData.getXValue(limitLineDatalist);
            float y = limitLineData.getNightDBPvalue();
            value2.add(new Entry(x, y));
        }
        LineDataSet dataSet2;
        dataSet2 = new LineDataSet(value2, "DataSet 2");

        dataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet2.setColor(getResources().getColor(R.color.xueyazhengchang));
        dataSet2.setValueTextColor(ColorTemplate.getHoloBlue());
        dataSet2.setLineWidth(1.5f);
        dataSet2.setDrawCircles(false);
        dataSet2.setDrawValues(false);
        dataSet2.setDrawCircleHole(false);
        // Dashes of 10 px with 10 px gaps and no phase offset; dataSet3 uses the same pattern.
        dataSet2.enableDashedLine(10,10,0);
        dataSets.add(dataSet2);
        // systolic limit line
        for (LimitLineData limitLineData : limitLineDatalist) {
            float x = limitLineData.getXValue(limitLineDatalist);
            float y = limitLineData.getNightSBPvalue();
            value3.add(new Entry(x, y));
        }
        LineDataSet dataSet3;
        // The series labels never appear, because DrawLine disables the legend.
        dataSet3 = new LineDataSet(value3, "DataSet 2");

        dataSet3.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet3.setColor(getResources().getColor(R.color.xueyazhengchang));
        dataSet3.setValueTextColor(ColorTemplate.getHoloBlue());
        dataSet3.setLineWidth(1.5f);
        dataSet3.setDrawCircles(false);
        dataSet3.setDrawValues(false);
        dataSet3.setDrawCircleHole(false);
        dataSet3.enableDashedLine(10,10,0);
        dataSets.add(dataSet3);

        LineData data = new LineData(dataSets);
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
        // Only stores the data; DrawLine switches the curve modes and then invalidates the chart
        // to draw it.
        chart.setData(data);

    }

    @Override
    public void initData() {
        // All three extras are read before the request, because the click handlers need pdf_url
        // and uid later.
        report_id = getIntent().getStringExtra("report_id");
        pdf_url = getIntent().getStringExtra("pdf_url");
        uid = getIntent().getStringExtra("uid");
        volley = new BaseVolley(this);
        getReportData(report_id);
    }

    /**
     * Asynchronous request; every view update happens in the callback. An error only shows a toast
     * with the error text, and a response that is unsuccessful or has null data leaves the screen
     * untouched.
     */
    private void getReportData(String report_id) {
        volley.getNewBPWReportBootPage(report_id, new BaseVolley.ResponseListener<XueYangYinDaoMainData>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Result<XueYangYinDaoMainData> response) {
                if(response.isSuccess()){
                    if(response.data != null){
                        tv_report_time.setText(response.data.items.report_time);
                        // report_diagnostic arrives as a JSON string inside the response, so it is
                        // parsed a second time into its own class.
                        report_diagnostic = JsonUtils.fromJson(response.data.items.report_diagnostic, Report_diagnostic.class);
                        // BPTreatment 1 shows "yes", 2 shows "no", and any other value shows
                        // "unknown"; YYPingGU later shows its evaluation block only for 1.
                        if(report_diagnostic.diagnosis.BPTreatment == 1){
                            tv_BPTreatment.setText("降压治疗 是");
                        }else if(report_diagnostic.diagnosis.BPTreatment == 2){
                            tv_BPTreatment.setText("降压治疗 否");
                        }else{
                            tv_BPTreatment.setText("降压治疗 未知");
                        }
                        // Limits are whole numbers shown with a "<" prefix, meaning a reading must
                        // stay below them to count as normal.
                        tv_SBP24hLimit.setText("<"+report_diagnostic.diagnosis.SBP24hLimit);
                        tv_DPB24hLimit.setText("<"+report_diagnostic.diagnosis.DPB24hLimit);
                        tv_DSBPLimit.setText("<"+report_diagnostic.diagnosis.DSBPLimit);
                        tv_DDPBLimit.setText("<"+report_diagnostic.diagnosis.DDPBLimit);
                        tv_NSBPLimit.setText("<"+report_diagnostic.diagnosis.NSBPLimit);
                        tv_NDPBLimit.setText("<"+report_diagnostic.diagnosis.NDPBLimit);
                        // Night dip range shown as "begin%~end%"; the same begin and end values
                        // are the lower and upper bounds in the TS and TD checks below.
                        tv_NightSBPBegin.setText(report_diagnostic.diagnosis.NightSBPBegin+"%~"+report_diagnostic.diagnosis.NightSBPEnd+"%");
                        tv_NightDBPBegin.setText(report_diagnostic.diagnosis.NightDBPBegin+"%~"+report_diagnostic.diagnosis.NightDBPEnd+"%");
                        tv_MorningSBP.setText("<"+report_diagnostic.diagnosis.MorningSBP);
                        tv_MorningDBP.setText("<"+report_diagnostic.diagnosis.MorningDBP);
                        tv_MorningPeakBP.setText("<"+report_diagnostic.diagnosis.MorningPeakBP);
                        tv_AASINormalRefValue.setText("<"+report_diagnostic.diagnosis.AASINormalRefValue);
                        // Readings are floats rounded to whole numbers, both for display and for
                        // every limit comparison below.
                        tv_AllDaySBP.setText(Math.round(report_diagnostic.diagnosis.AllDaySBP)+"");
                        tv_AllDayDBP.setText(Math.round(report_diagnostic.diagnosis.AllDayDBP)+"");
                        tv_DaySBP.setText(Math.round(report_diagnostic.diagnosis.DaySBP)+"");
                        tv_DayDBP.setText(Math.round(report_diagnostic.diagnosis.DayDBP)+"");
                        tv_NightSBP.setText(Math.round(report_diagnostic.diagnosis.NightSBP)+"");
                        tv_NightDBP.setText(Math.round(report_diagnostic.diagnosis.NightDBP)+"");
                        tv_TS.setText((Math.round(report_diagnostic.diagnosis.TS)+"%"));
                        tv_TD.setText(Math.round(report_diagnostic.diagnosis.TD)+"%");
                        tv_MorningSBPValue.setText(Math.round(report_diagnostic.diagnosis.MorningSBPValue)+"");
                        tv_MorningDBPValue.setText(Math.round(report_diagnostic.diagnosis.MorningDBPValue)+"");
                        tv_MorningPeakBPValue.setText(Math.round(report_diagnostic.diagnosis.MorningPeakBPValue)+"");
                        // AASI is kept as a float with two decimals instead of being rounded.
                        tv_AASI.setText(StringUtils.FloatSaveTwo(report_diagnostic.diagnosis.AASI));
                        //判断是否出现异常并显示
                        boolean isAllDaySBPShengGao =   setShengGaoTuBiao(report_diagnostic.diagnosis.SBP24hLimit,Math.round(report_diagnostic.diagnosis.AllDaySBP),tv_AllDaySBP);
                        boolean isAllDayDBPShengGao =    setShengGaoTuBiao(report_diagnostic.diagnosis.DPB24hLimit,Math.round(report_diagnostic.diagnosis.AllDayDBP),tv_AllDayDBP);
                        boolean isDayDBPShengGao =    setShengGaoTuBiao(report_diagnostic.diagnosis.DSBPLimit,Math.round(report_diagnostic.diagnosis.DaySBP),tv_DaySBP);
                        boolean isDayDDPBShengGao = setShengGaoTuBiao(report_diagnostic.diagnosis.DDPBLimit,Math.round(report_diagnostic.diagnosis.DayDBP),tv_DayDBP);
                        boolean isCalDeufucawdawdf  =   setShengGaoTuBiao(report_diagnostic.diagnosis.NSBPLimit,Math.round(report_diagnostic.diagnosis.NightSBP),tv_NightSBP);
                        boolean isDayDufdfucawdawdf  = setShengGaoTuBiao(report_diagnostic.diagnosis.NDPBLimit,Math.round(report_diagnostic.diagnosis.NightDBP),tv_NightDBP);
                        // TS and TD are flagged when above the End value (up arrow) or below the
                        // Begin value (down arrow); with Begin 10 and End 20, a TS of 8 shows the
                        // down arrow, while 10 and 20 themselves count as normal.
                        boolean isCalDeufucawdawdfTS = setUpORDownTuBiao(report_diagnostic.diagnosis.NightSBPEnd,report_diagnostic.diagnosis.NightSBPBegin,Math.round(report_diagnostic.diagnosis.TS),tv_TS);
                      boolean  isDayDufdfucawdawdfTD = setUpORDownTuBiao(report_diagnostic.diagnosis.NightDBPEnd,report_diagnostic.diagnosis.NightDBPBegin,Math.round(report_diagnostic.diagnosis.TD),tv_TD);
                        boolean  isMorningSBPValue =   setShengGaoTuBiao(report_diagnostic.diagnosis.MorningSBP,Math.round(report_diagnostic.diagnosis.MorningSBPValue),tv_MorningSBPValue);
                        boolean   isMorningDBPValue =   setShengGaoTuBiao(report_diagnostic.diagnosis.MorningDBP,Math.round(report_diagnostic.diagnosis.MorningDBPValue),tv_MorningDBPValue);
                        boolean  isMorningPeakBPValue =    setShengGaoTuBiao(report_diagnostic.diagnosis.MorningPeakBP,Math.round(report_diagnostic.diagnosis.MorningPeakBPValue),tv_MorningPeakBPValue);
                        // AASI has no returned flag; this call writes the arterial summary label
                        // itself.
                        setFloatShengGaoTuBiao(report_diagnostic.diagnosis.AASINormalRefValue,report_diagnostic.diagnosis.AASI,tv_AASI);
                        //设置动态血压摘要异常提示
                        boolean isDonghaiAllFlag =false;
                    // The ambulatory summary is abnormal when any of the six 24-hour, day or night
                    // flags is set.
                    if(isAllDaySBPShengGao||isAllDayDBPShengGao||isDayDBPShengGao||isDayDDPBShengGao||isCalDeufucawdawdf||isDayDufdfucawdawdf){
                        isDonghaiAllFlag = true;
                    }
                        if(isDonghaiAllFlag == true){
                            tv_dongtaixueyayc.setText("异常指标 !");
                            tv_dongtaixueyayc.setTextColor(getResources().getColor(R.color.red));
                        }else{
                            tv_dongtaixueyayc.setText("正常");
                            tv_dongtaixueyayc.setTextColor(getResources().getColor(R.color.xueyazhengchang));
                        }

                        //设置清晨血压异常提示
                        boolean isQingCheFlag = false;
                        // The morning summary depends only on the three morning flags.
                        if(isMorningSBPValue||isMorningDBPValue||isMorningPeakBPValue){
                            isQingCheFlag = true;
                        }
                        if(isQingCheFlag){
                            tv_qingchenyc.setText("异常指标 !");
                            tv_qingchenyc.setTextColor(getResources().getColor(R.color.red));
                        }else{
                            tv_qingchenyc.setText("正常");
                            tv_qingchenyc.setTextColor(getResources().getColor(R.color.xueyazhengchang));
                        }
                        //设置血压昼夜谱异常提示
                        boolean isXingYaZhouYeflag = false;
                        // The day/night profile summary depends only on the TS and TD checks, so a
                        // value out of range on either side marks it abnormal.
                        if(isCalDeufucawdawdfTS||isDayDufdfucawdawdfTD){
                            isXingYaZhouYeflag = true;
                        }
                        if(isXingYaZhouYeflag){
                            tv_xueyazhouyeyc.setText("异常指标 !");
                            tv_xueyazhouyeyc.setTextColor(getResources().getColor(R.color.red));
                        }else{
                            tv_xueyazhouyeyc.setText("正常");
                            tv_xueyazhouyeyc.setTextColor(getResources().getColor(R.color.xueyazhengchang));
                        }

                        //设置用药评估
                        YYPingGU(report_diagnostic.diagnosis.BPTreatment,isAllDaySBPShengGao,isAllDayDBPShengGao,isDayDBPShengGao,isDayDDPBShengGao,isCalDeufucawdawdf,isDayDufdfucawdawdf,isMorningSBPValue,isMorningDBPValue,isMorningPeakBPValue);


                        //设置血压表盘
                        SetBiaoPan(Math.round(report_diagnostic.diagnosis.AllDaySBP),Math.round(report_diagnostic.diagnosis.AllDayDBP),Math.round(report_diagnostic.diagnosis.DaySBP),Math.round(report_diagnostic.diagnosis.DayDBP),Math.round(report_diagnostic.diagnosis.NightSBP),Math.round(report_diagnostic.diagnosis.NightDBP));
                        // Gauges use a fixed scale of 255; with a limit of 135 and a reading of
                        // 150, the green part is about 0.53 of the bar, and the marker sits about
                        // 0.59 along it.
                        DrawChangTiao(report_diagnostic.diagnosis.MorningSBP,255,Math.round(report_diagnostic.diagnosis.MorningSBPValue),tv_qcgtiaogreen,tv_qcgtiaored,tv_qcgvalue,tv_qcglimit);
                        DrawChangTiao(report_diagnostic.diagnosis.MorningDBP,255,Math.round(report_diagnostic.diagnosis.MorningDBPValue),tv_qcdtiaogreen,tv_qcdtiaored,tv_qcdvalue,tv_qcdlimit);
                        DrawChangTiao(report_diagnostic.diagnosis.MorningPeakBP,255,Math.round(report_diagnostic.diagnosis.MorningPeakBPValue),tv_cftiaogreen,tv_cftiaored,tv_cfvalue,tv_cflimit);
                        // The AASI limit and value are both shifted by +1 and drawn on a scale of
                        // 2; a limit of 0.55 becomes 1.55/2, about 0.78 of the bar, and
                        // DrawFloatChangTiao subtracts the 1 again for the displayed text.
                        DrawFloatChangTiao(report_diagnostic.diagnosis.AASINormalRefValue+1,2,Float.parseFloat(StringUtils.FloatSaveTwo(report_diagnostic.diagnosis.AASI))+1,tv_aasigreen,tv_aasired,tv_aasivalue,tv_aasilimit);


                        //画折线图
                        XueYaZhouYeLine xueYaZhouYeLine = new XueYaZhouYeLine();
                        //获取昼夜谱折线数据
                        for (int i=0;i<report_diagnostic.diagnosis.Data.size();i++){
                            // Appends this report's reading strings to xueyaLineData, which the
                            // parse loop below reads in full.
                            xueyaLineData.Data.add(report_diagnostic.diagnosis.Data.get(i));
                        }
                        // Cleared before parsing, so the solid series holds only what this pass
                        // parses.
                        linelistdata.clear();
                        //格式化血压数据
                        for (int i=0;i<xueyaLineData.Data.size();i++){
                            XueYaZhouYeLine xueYaZhouYeLine1 = new XueYaZhouYeLine();
                            // Each string must hold three '*' separators, as in "T*128*82*70":
                            // start time, two integer values, then the rest as text. With fewer
                            // separators, substring is given index -1 and throws, and a
                            // non-integer in field two or three makes parseInt throw.
                            String content = xueyaLineData.Data.get(i);
                            String starttime = content.substring(0,content.indexOf("*"));
                            content = content.substring(content.indexOf("*")+1);
                            String shusuyi = content.substring(0,content.indexOf("*"));
                            content = content.substring(content.indexOf("*")+1);
                            String shusuer = content.substring(0,content.indexOf("*"));
                            content = content.substring(content.indexOf("*")+1);
                            String num = content.substring(0);
                            xueYaZhouYeLine1.setStarttime(starttime);
                            // The second field becomes NightSBPvalue and the third NightDBPvalue
                            // for every reading, whatever its time of day.
                            xueYaZhouYeLine1.NightSBPvalue = Integer.parseInt(shusuyi);
                            xueYaZhouYeLine1.NightDBPvalue = Integer.parseInt(shusuer);
                            xueYaZhouYeLine1.PRvalue = num;
                            linelistdata.add(xueYaZhouYeLine1);
                        }

                        // Sorting must come before the limit loop, because that loop treats the
                        // last element as the latest reading and builds its points in list order.
                        sortData(linelistdata);

                        // Builds one limit point per reading. A time exactly on :00 or :30 is
                        // kept, earlier minutes move to :30 of the same hour, and later minutes
                        // move to :00 of the next hour; for example, 13:10 becomes 13:30, 13:45
                        // becomes 14:00, and 23:50 becomes 00:00 of the next day.
                        for (int i=0;i<linelistdata.size();i++){
                            limitLineData = new LimitLineData();
                            String starttime = linelistdata.get(i).getStarttime();
                            Date date = DateUtil.stringToDate(starttime);
                            if(date.getMinutes() == 0||date.getMinutes() == 30){
                              limitLineData.setStarttime(starttime);
                            }else{
                                if(date.getMinutes()<30){
                                    //设置30分
                                    Date date1 = new Date(date.getYear(),date.getMonth(),date.getDate(),date.getHours(),30,0);
                                     starttime = DateUtil.DateTOStringbyXieGang(date1);
                                }else{
                                    int hour = date.getHours()+1;
                                    // Past 23:xx the hour wraps to 0 and the day advances; Date
                                    // normalises an out-of-range day into the next month.
                                    if(hour >= 24){
                                        date.setDate(date.getDate()+1);
                                        hour = 0;
                                    }
                                    Date date1 = new Date(date.getYear(),date.getMonth(),date.getDate(),hour,0,0);
                                     starttime = DateUtil.DateTOStringbyXieGang(date1);
                                    limitLineData.setStarttime(starttime);
                                }
                            }
                            // The rounded time, checked against the report's NightStart and
                            // NightEnd, selects the limit pair: a true result assigns DDPBLimit
                            // and DSBPLimit, and false assigns NDPBLimit and NSBPLimit.
                            if(limitLineData.IsNight(starttime,report_diagnostic.diagnosis.NightStart,report_diagnostic.diagnosis.NightEnd)){
                                limitLineData.setNightDBPvalue(report_diagnostic.diagnosis.DDPBLimit);
                                limitLineData.setNightSBPvalue(report_diagnostic.diagnosis.DSBPLimit);
                            }else{
                                limitLineData.setNightDBPvalue(report_diagnostic.diagnosis.NDPBLimit);
                                limitLineData.setNightSBPvalue(report_diagnostic.diagnosis.NSBPLimit);
                            }
                            // The first point keeps the first reading's exact time, so the dashed
                            // lines start at the same x as the measured line.
                            if(i == 0){
                                limitLineData.setStarttime(linelistdata.get(0).getStarttime());
                                limitLineDatalist.add(limitLineData);
                            }else{
                                // When timeCompare returns 1 for the rounded time against the last
                                // reading's time, the point is pinned to that last time; otherwise
                                // it keeps the rounded time.
                                int result = DateUtil.timeCompare(starttime,linelistdata.get(linelistdata.size()-1).getStarttime());
                                if(result == 1){
                                    limitLineData.setStarttime(linelistdata.get(linelistdata.size()-1).getStarttime());
                                }else{
                                    limitLineData.setStarttime(starttime);
                                }
                                limitLineDatalist.add(limitLineData);
                            }
                        }

                        // An empty reading list shows the "no data" text and skips DrawLine
                        // entirely.
                        if(report_diagnostic.diagnosis.Data.size()==0){
                            chart.setNoDataText("暂无数据");
                        }else{
                            DrawLine();
                        }

                    }
                }
            }
        });
    }


    @Override
    public void setListener() {
        // The back image gets its listener in findIDs; these four buttons are registered here.
        LookBtn.setOnClickListener(this);
        lookQushiBtn.setOnClickListener(this);
        screenShot.setOnClickListener(this);
        share.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id for all five clickable views.
        switch (v.getId()) {
            case R.id.bar_left_image:
                finish();
                break;
            case R.id.download_button:
                Intent intent = new Intent(this,ReportViewActivity.class);
                intent.putExtra("pdf_url",pdf_url);
                startActivity(intent);
                break;
            case R.id.look_qushi_button:
                Intent lishiIntent = new Intent(this,BPWQushiActivity.class);
                lishiIntent.putExtra("uid",uid);
                startActivity(lishiIntent);
                break;
            case R.id.screenShot:
                // A second tap within ButtonUtils' double-click window on the same id only shows a
                // warning toast; otherwise the whole scroll view is captured.
                if (ButtonUtils.isFastDoubleClick(R.id.screenShot)) {
                    Toast.makeText(this, "请勿重复点击按钮", Toast.LENGTH_SHORT).show();
                } else {
                    ScreenSHotAndShare.screenShot(this, scrollView);
                }
                break;
            case R.id.share:
                if (ButtonUtils.isFastDoubleClick(R.id.share)) {
                    Toast.makeText(this, "请勿重复点击按钮", Toast.LENGTH_SHORT).show();
                } else {
                    ScreenSHotAndShare.sharePic(this, scrollView);
                }
                break;
        }
    }




    /**
     * Flags a reading that is at or above its limit, with an up icon and the abnormal colour, and
     * returns true; below the limit it only sets the normal colour and returns false.
     */
    public boolean setShengGaoTuBiao(int report,int now,TextView textView){
        if(now>=report){
            Drawable drawable= this.getResources().getDrawable(R.drawable.xueyashenggao);
            // setCompoundDrawables draws with the drawable's own bounds, so a 50×50 px box is set
            // first, or the icon would have no size.
            drawable.setBounds(0,0,50,50);
            textView.setCompoundDrawables(null,null,drawable,null);
            textView.setTextColor(getResources().getColor(R.color.xueyayichang));
            return true;
        }else{
            textView.setTextColor(getResources().getColor(R.color.xueyazhengchang));
        }
        return false;

    }

    /**
     * report1 is the upper bound and report2 the lower; both comparisons are strict, so values
     * equal to either bound count as normal.
     */
    public boolean setUpORDownTuBiao(int report1 ,int report2,int now,TextView textView){
        Drawable drawable;
        if(now>report1){
             drawable =  this.getResources().getDrawable(R.drawable.xueyashenggao);
            drawable.setBounds(0,0,50,50);
            textView.setCompoundDrawables(null,null,drawable,null);
            textView.setTextColor(getResources().getColor(R.color.xueyayichang));
            return true;
        }else if(now<report2){
             drawable = this.getResources().getDrawable(R.drawable.xueyajiangdi);
            drawable.setBounds(0,0,50,50);
            textView.setCompoundDrawables(null,null,drawable,null);
            textView.setTextColor(getResources().getColor(R.color.xueyayichang));
            return true;
        }
        textView.setTextColor(getResources().getColor(R.color.xueyazhengchang));
        return false;
    }

    /**
     * Float variant for AASI that, besides styling the value, also sets the arterial summary label
     * to abnormal or normal; values equal to the reference count as abnormal.
     */
    public void setFloatShengGaoTuBiao(float report,float now,TextView textView){
        Drawable drawable ;
        if(now>=report){
             drawable = this.getResources().getDrawable(R.drawable.xueyashenggao);
            drawable.setBounds(0,0,50,50);
            textView.setCompoundDrawables(null,null,drawable,null);
            textView.setTextColor(getResources().getColor(R.color.xueyayichang));

            tv_dongmaiyc.setText("异常指标 !");
            tv_dongmaiyc.setTextColor(getResources().getColor(R.color.red));
        }else{
            textView.setTextColor(getResources().getColor(R.color.xueyazhengchang));
            tv_dongmaiyc.setText("正常");
            tv_dongmaiyc.setTextColor(getResources().getColor(R.color.xueyazhengchang));
        }
    }
        /**
         * Mirror of setShengGaoTuBiao for low values: it shows a down icon and returns true when
         * the reading is at or below the given value.
         */
        public boolean setJiangDiTuBiao(int report,int now,TextView textView){
        if(now<=report){
            Drawable drawable= this.getResources().getDrawable(R.drawable.xueyajiangdi);
            drawable.setBounds(0,0,50,50);
            textView.setCompoundDrawables(null,null,drawable,null);
            textView.setTextColor(getResources().getColor(R.color.xueyayichang));
            return true;
        }else{
            textView.setTextColor(getResources().getColor(R.color.xueyazhengchang));
        }
        return false;
    }

    /**
     * Picks the dial image and grade text, testing grades from the highest down so the first match
     * wins; a single value in a band is enough. For example, a NightDBP of 96 gives grade 3 even
     * if all other values are normal.
     */
    public void SetBiaoPan(int allDaySBP,int allDayDBP,int daySBP,int dayDBP,int NightSBP,int NightDBP){
        if(allDaySBP>= 165||allDayDBP>=100||daySBP>=170||dayDBP>=105||NightSBP>=160||NightDBP>=95){
            iv_xueyabiaopan.setImageDrawable(this.getResources().getDrawable(R.drawable.xueyabiaopansanji));
            xueyastyle.setText("3级高血压");
        }else if((allDaySBP>= 150&&allDaySBP<165)||(allDayDBP>=90&&allDayDBP<100)||(daySBP>=150&&daySBP<170)||(dayDBP>=95&&dayDBP<105)||(NightSBP>=140&&NightSBP<160)||(NightDBP>=85&&NightDBP<95)){
            iv_xueyabiaopan.setImageDrawable(this.getResources().getDrawable(R.drawable.xueyabiaopanerji));
            xueyastyle.setText("2级高血压");
        }else if((allDaySBP>= 130&&allDaySBP<150)||(allDayDBP>=80&&allDayDBP<90)||(daySBP>=135&&daySBP<150)||(dayDBP>=85&&dayDBP<95)||(NightSBP>=120&&NightSBP<140)||(NightDBP>=70&&NightDBP<85)){
            iv_xueyabiaopan.setImageDrawable(this.getResources().getDrawable(R.drawable.xueyabiaopanyiji));
            xueyastyle.setText("1级高血压");
        }else if((allDaySBP>= 115&&allDaySBP<130)||(allDayDBP>=75&&allDayDBP<80)||(daySBP>=120&&daySBP<135)||(dayDBP>=80&&dayDBP<85)||(NightSBP>=100&&NightSBP<120)||(NightDBP>=65&&NightDBP<70)){
            iv_xueyabiaopan.setImageDrawable(this.getResources().getDrawable(R.drawable.xueyabiaopanzhengchang));
            xueyastyle.setText("正常血压");
        }else if(!(allDaySBP>= 115&&allDayDBP>=75&&daySBP>=120&&dayDBP>=80&&NightSBP>=100&&NightDBP>=65)){
            iv_xueyabiaopan.setImageDrawable(this.getResources().getDrawable(R.drawable.xueyabiaopanlixiang));
            xueyastyle.setText("理想血压");
        }
    }

    /**
     * Draws a two-colour bar whose green part spans limit/max of the usable width, with the marker
     * offset by value/max. The usable width is the screen width minus four times the green bar's
     * left margin, which requires MarginLayoutParams on the green bar. The marker receives new
     * RelativeLayout params, so its parent must be a RelativeLayout, and a value above max pushes
     * it past the bar.
     */
    public void DrawChangTiao(int report,int maxvalue,int nowvalue,TextView tv_green,TextView tv_red,TextView tv_value,TextView tv_limit){
        int width = this.getWindowManager().getDefaultDisplay().getWidth()-((ViewGroup.MarginLayoutParams) tv_green.getLayoutParams()).leftMargin*4;
       double green =  StringUtils.div(Double.valueOf(report+""),Double.valueOf(maxvalue+""),2);
        tv_green.setWidth((int)Math.round(green*width));
        tv_red.setWidth((int)Math.round((1.0-green)*width));
        tv_limit.setText(""+report+"(正常值)");
        double red = StringUtils.div(Double.valueOf(nowvalue+""),Double.valueOf(maxvalue+""),2);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int)Math.round(red*width),0,0,0);
        tv_value.setLayoutParams(lp);
        Drawable drawable;
        // Below the limit the arrow is normal; a value equal to the limit already gets the
        // abnormal arrow and colour.
        if(nowvalue<report){
             drawable= this.getResources().getDrawable(R.drawable.xynormaljiantou);
            tv_value.setTextColor(getResources().getColor(R.color.xueyazhengchang));
        }else{
             drawable =  this.getResources().getDrawable(R.drawable.xyyichangjiantou);
            tv_value.setTextColor(getResources().getColor(R.color.xueyayichang));
        }
        drawable.setBounds(0,0,50,50);
        tv_value.setText(""+nowvalue);
        tv_value.setCompoundDrawables(null,null,null,drawable);
    }

    /**
     * Float gauge used for AASI, whose inputs arrive shifted by +1. The width and marker maths
     * match DrawChangTiao, the two texts subtract the shift before display, and only a value
     * strictly above the limit is marked abnormal.
     */
    public void DrawFloatChangTiao(float report,float maxvalue,float nowvalue,TextView tv_green,TextView tv_red,TextView tv_value,TextView tv_limit){
        int width = this.getWindowManager().getDefaultDisplay().getWidth()-((ViewGroup.MarginLayoutParams) tv_green.getLayoutParams()).leftMargin*4;
        double green =  StringUtils.div(Double.valueOf(report+""),Double.valueOf(maxvalue+""),2);
        tv_green.setWidth((int)Math.round(green*width));
        tv_red.setWidth((int)Math.round((1.0-green)*width));
        tv_limit.setText(StringUtils.FloatSaveTwo(report-1)+"(正常值)");
        double red = StringUtils.div(Double.valueOf(nowvalue+""),Double.valueOf(maxvalue+""),2);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int)Math.round(red*width),0,0,0);
        tv_value.setLayoutParams(lp);
        Drawable drawable;
        if(nowvalue>report){
            drawable =  this.getResources().getDrawable(R.drawable.xyyichangjiantou);
            tv_value.setTextColor(getResources().getColor(R.color.xueyayichang));
        }else{
            drawable =  this.getResources().getDrawable(R.drawable.xynormaljiantou);
            tv_value.setTextColor(getResources().getColor(R.color.xueyazhengchang));
        }
        drawable.setBounds(0,0,50,50);
        tv_value.setText(StringUtils.FloatSaveTwo(nowvalue-1));
        tv_value.setCompoundDrawables(null,null,null,drawable);
    }

    /**
     * Writes the medication evaluation texts. Flags 1–2 are the 24-hour values, 3–4 daytime, 5–6
     * night and 7–9 morning; for example, flags 1 and 7 alone produce a reason with the 24-hour
     * and morning phrases, in that order.
     */
    public void YYPingGU(int BPTreatment,boolean iShengGao1,boolean iShengGao2,boolean iShengGao3,boolean iShengGao4,boolean iShengGao5,boolean iShengGao6,boolean iShengGao7,boolean iShengGao8,boolean iShengGao9){
        // Only BPTreatment 1 shows the evaluation block; the other branch hides it and sets just
        // the doctor-advice text.
        if(BPTreatment == 1){
            ll_yongyaopinggu.setVisibility(View.VISIBLE);
            if(iShengGao1||iShengGao2||iShengGao3||iShengGao4||iShengGao5||iShengGao6||iShengGao7||iShengGao8||iShengGao9){
                String abc,abc1,abc2,abc3;
                if(iShengGao1||iShengGao2){
                    abc = "24小时血压升高,";
                }else{
                    abc = "";
                }
                if(iShengGao3||iShengGao4){
                    abc1 = "日间血压升高,";
                }else{
                    abc1 = "";
                }
                if(iShengGao5||iShengGao6){
                    abc2 = "夜间血压升高,";
                }else{
                    abc2 = "";
                }
                if(iShengGao7||iShengGao8||iShengGao9){
                    abc3 = "清晨血压升高,";
                }else{
                    abc3 = "";
                }
                tv_yongyaojianyi.setText("★建议：心内科随诊，及时调整降压方案，并严格按照医嘱坚持长期治疗。");
                tv_yongyaoliyou.setText("理由：您正在进行降压治疗。鉴于动态血压监测结果"+abc+abc1+abc2+abc3+"提示血压控制不理想。");
                tv_yishengjianyi.setText("心内科随诊，调整治疗方案，每一到三个月监测一次动态血压，评估降压成效。");
            }else{
                tv_yongyaojianyi.setText("★建议：继续按医嘱进行治疗，定期监测动态血压，评估血压控制情况。");
                tv_yongyaoliyou.setText("理由：您正在进行降压治疗，鉴于动态血压监测结果提示日间、夜间、24小时血压均正常，提示血压控制合理。");
                tv_yishengjianyi.setText("保持健康的生活方式；遵医嘱规律用药，坚持长期治疗，不随意停药；定期监测动态血压评估降压成效。");
            }
        }else{
            ll_yongyaopinggu.setVisibility(View.GONE);
            if(iShengGao1||iShengGao2||iShengGao3||iShengGao4||iShengGao5||iShengGao6||iShengGao7||iShengGao8||iShengGao9){
                tv_yishengjianyi.setText("心内科随诊，结合血压水平对心血管风险进行综合评估，决定是否启动降压治疗，定期监测动态血压评估降压成效。");
            }else{
                tv_yishengjianyi.setText("保持健康的生活方式，定期检查心血管基础项目、推荐项目。");
            }
        }
    }

    /**
     * Sorts readings by start time, earliest first, parsing both strings on every comparison, so
     * each start time must be something DateUtil.stringToDate can parse.
     */
    private void sortData(ArrayList<XueYaZhouYeLine> sortData){
        //实现sort方法，在其中的Comparator对排序规则进行设置
        Collections.sort(sortData, new Comparator<XueYaZhouYeLine>() {

            @Override
            public int compare(XueYaZhouYeLine data1, XueYaZhouYeLine data2) {
                Date date1= DateUtil.stringToDate(data1.getStarttime());
                Date date2= DateUtil.stringToDate(data2.getStarttime());
                return date1.compareTo(date2);
            }
        });

    }

}
