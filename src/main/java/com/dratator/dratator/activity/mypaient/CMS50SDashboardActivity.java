/*
 * Shows one pulse-oximetry sleep report. initData reads the report id and other extras from the
 * launching intent and requests the report through BaseVolley. The response callback then fills
 * the patient header, the ODI gauge, the hypoxia-ratio bar, the lowest-SpO2 grid with its scale
 * lines, the pulse pie chart and the advice text. The views are looked up in findIDs, so initData
 * and setListener depend on findIDs having run first. The patient's age is parsed from the
 * birthday and kept in a field. It decides which ODI index and which saturation threshold are
 * shown, and it is passed on to the trend screen.
 */
package com.dratator.dratator.activity.mypaient;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.MyPaient.Lsao2ListAdapter;
import com.dratator.dratator.data.NewPatientInfo;
import com.dratator.dratator.data.ReportNewBootPageData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.ButtonUtils;
import com.dratator.dratator.utils.DateUtil;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.PieChartUtil;
import com.dratator.dratator.utils.ScreenSHotAndShare;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;
import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 报告 50S报告
 */

public class CMS50SDashboardActivity extends BaseActivity {

    private static final String TAG = "CMS50SDashboardActivity";

    /**
     * Shared request helper, obtained in initData and used for the one report request.
     */
    private BaseVolley volley;
    /**
     * Intent extras read in initData. The report id drives the request, pdf_url and uid are only
     * forwarded by onClick, and type decides whether the trend button shows.
     */
    private String reportId;
    private String pdf_url;
    private String uid;
    private String type;
    private TextView screenShot, share;
    /**
     * The view captured by the screenshot and share actions in onClick.
     */
    private ScrollView scrollView;
    private TextView mTextView_pormpt;

    //=====================跳转过来的相应的患者信息===============
    private TextView nameText;      //姓名
    private TextView sexText;       //性别
    private TextView ageText;       //年龄
    private TextView tizhiText;     //体质指数

    private TextView jianchaDateText;       //监测日期
    private TextView jianchaTimeText;       //检测时长

    private TextView odiText;       //odi值
    private TextView yanzhongchengduText;   //严重程度

    private TextView bgDiyangbilvText;      //底氧比率Text

    private TextView percent1Text;
    private TextView percent5Text;
    private TextView percent20Text;
    private TextView percent40Text;
    private TextView percent80Text;

    private TextView xiaoyu1Text;
    private TextView dayu1Text;
    private TextView dayu5Text;
    private TextView dayu20Text;
    private TextView dayu40Text;
    private TextView dayu80Text;

    private TextView diyangbilvTitleText;
    private TextView diyangbilvSubTitleText;

    private ImageView diyangbilv_1_image;

    private TextView currentPositionText;

    private GridView myGridView;

    private TextView lsao2_80_text;
    private TextView lsao2_85_text;
    private TextView lsao2_90_text;
    private TextView minLsao2Text;
    private TextView minLsao2TimeText;

    private PieChart pieChart;

    /**
     * 底氧比率 的当前位置
     */
    private ImageView diyangbilv_current;

    private TextView lookBtn;
    private TextView lookQushiBtn;

    /**
     * Age in years, set only when the patient block of the response parses. It stays 0 otherwise,
     * so the 12-and-under branches run and the trend screen receives 0.
     */
    private int age;
    /**
     * Spinner made visible in findIDs. The response handling hides it on each of its paths.
     */
    private ProgressBar loading;

    /**
     * Gauge needle for the ODI value, moved along a circle once the response arrives.
     */
    private ImageView mPointer;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_50s_dashboard);
    }

    @Override
    public void findIDs() {
        initActionBar();

        nameText = (TextView) findViewById(R.id.name_id);
        sexText = (TextView) findViewById(R.id.sex_id);
        ageText = (TextView) findViewById(R.id.age_id);
        tizhiText = (TextView) findViewById(R.id.tizhi_id);
        jianchaDateText = (TextView) findViewById(R.id.jiancha_date_text);
        jianchaTimeText = (TextView) findViewById(R.id.jiancha_time_text);

        mPointer = (ImageView) findViewById(R.id.report_pointer);

        odiText = (TextView) findViewById(R.id.odi_text);
        yanzhongchengduText = (TextView) findViewById(R.id.yanzhong_chengdu);

        loading = (ProgressBar) findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        // From API 23 the layout's indeterminate drawable is replaced by a separate spinner
        // drawable; older versions keep the layout's.
        if (Build.VERSION.SDK_INT > 22) {
            Drawable indeterminateDrawable = getResources().getDrawable(R.drawable.loading_api23);
            loading.setIndeterminateDrawable(indeterminateDrawable);
        }
        bgDiyangbilvText = (TextView) findViewById(R.id.bg_diyangbilv_id);

        percent1Text = (TextView) findViewById(R.id.percent_1);
        percent5Text = (TextView) findViewById(R.id.percent_5);
        percent20Text = (TextView) findViewById(R.id.percent_20);
        percent40Text = (TextView) findViewById(R.id.percent_40);
        percent80Text = (TextView) findViewById(R.id.percent_80);

        xiaoyu1Text = (TextView) findViewById(R.id.xiaoyu1_view_id);
        dayu1Text = (TextView) findViewById(R.id.dayu1_view_id);
        dayu5Text = (TextView) findViewById(R.id.dayu5_view_id);
        dayu20Text = (TextView) findViewById(R.id.dayu20_view_id);
        dayu40Text = (TextView) findViewById(R.id.dayu40_view_id);
        dayu80Text = (TextView) findViewById(R.id.dayu80_view_id);

        diyangbilv_1_image = (ImageView) findViewById(R.id.diyangbilv_1boundary);
        diyangbilv_current = (ImageView) findViewById(R.id.diyangbilv_current);
        diyangbilvTitleText = (TextView) findViewById(R.id.diyangbilv_title);
        diyangbilvSubTitleText = (TextView) findViewById(R.id.diyangbilv_sub_title);

        currentPositionText = (TextView) findViewById(R.id.current_position_id);
        myGridView = (GridView) findViewById(R.id.lsao2_id);

        lsao2_80_text = (TextView) findViewById(R.id.lsao2_80_text);
        lsao2_85_text = (TextView) findViewById(R.id.lsao2_85_text);
        lsao2_90_text = (TextView) findViewById(R.id.lsao2_90_text);
        minLsao2Text = (TextView) findViewById(R.id.lsao2_min_text);
        minLsao2TimeText = (TextView) findViewById(R.id.lsao2_min_time_text);

        pieChart = (PieChart) findViewById(R.id.m_piechart);

        zhidaojianyiContent = (TextView) findViewById(R.id.zhidaojianyi_content);
        lookBtn = (TextView) findViewById(R.id.download_button);
        lookQushiBtn = (TextView) findViewById(R.id.look_qushi_button);

        screenShot = ((TextView) findViewById(R.id.screenShot));
        share = ((TextView) findViewById(R.id.share));
        scrollView = ((ScrollView) findViewById(R.id.sc_report_50s));

        mTextView_pormpt = (TextView) findViewById(R.id.report_tv_pormpt);
        // Underlined so it reads as a link. Its click opens ReportJieduActivity with a fixed PDF
        // path, not this report's pdf_url.
        mTextView_pormpt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTextView_pormpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CMS50SDashboardActivity.this, ReportJieduActivity.class);
                intent.putExtra("pdf_file_path","/adult_2020.pdf");
                startActivity(intent);

            }
        });

    }

    private TextView title;
    private ImageView barBottomLine;
    private ImageView barLeftImage;

    /**
     * Advice text, filled at the end of onResponse from the severity fields.
     */
    private TextView zhidaojianyiContent;

    /**
     * Sets the fixed title, shows the back image that closes this screen, and shows the bar's
     * bottom line.
     */
    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText("血氧报告");
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.VISIBLE);
        barLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        volley = BaseVolley.getInstance(this);
        Intent intent = getIntent();
        reportId = intent.getStringExtra("report_id");
        pdf_url = intent.getStringExtra("pdf_url");
        uid = intent.getStringExtra("uid");
        type = intent.getStringExtra("type");

        // Only reports of type "50S" offer the trend screen. equals is called on the extra itself,
        // so the launching intent must supply type.
        if(type.equals("50S")){
            lookQushiBtn.setVisibility(View.VISIBLE);
        }else{
            lookQushiBtn.setVisibility(View.GONE);
        }

        // The first argument is passed empty, so only the report id identifies the report. A
        // result that carries no data or is not successful just hides the spinner.
        volley.getNewReportBootPage("", reportId, new BaseVolley.ResponseListener<ReportNewBootPageData>() {
            @Override
            public void onResponse(Result<ReportNewBootPageData> listResult) {
                if (listResult.data != null && listResult.isSuccess()) {
                    ReportNewBootPageData rDoctorAdviceData = listResult.data;
                    try {
                        // The patient info is turned into JSON and parsed as NewPatientInfo only
                        // when that JSON is an object; an array or bare value skips the patient
                        // block. Any exception here, such as a bad birthday, weight or height, is
                        // logged. Fields set before the failure keep their text and later ones
                        // keep the layout's.
                        String patientJson = JsonUtils.toJson(rDoctorAdviceData.patientInfo).toString();
                        if (new JSONTokener(patientJson).nextValue() instanceof JSONObject) {
                            NewPatientInfo patientInfo = JsonUtils.fromJson(JsonUtils.toJson(rDoctorAdviceData.patientInfo).toString(), NewPatientInfo.class);
                            if (StringUtils.isNotEmptyWithTrim(patientInfo.UserName)) {
                                nameText.setText(patientInfo.UserName);
                            }

                            // Gender is compared as a number, so "1" and "1.0" both match. Any
                            // other value, an empty one too, leaves the sex text unchanged and the
                            // age below is still computed.
                            try {
                                if (Float.parseFloat(patientInfo.Gender) == 1) {
                                    sexText.setText("男");
                                } else if (Float.parseFloat(patientInfo.Gender) == 2) {
                                    sexText.setText("女");
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "onResponse: Gender = " + patientInfo.Gender);
                            }
                            String birthstr;
                            // Only the date part before the first space is kept, and dashes become
                            // slashes. So "1980-05-01 08:00" reaches DateUtil.getage as
                            // "1980/05/01".
                            if (patientInfo.Birthday.contains(" ")) {
                                birthstr = patientInfo.Birthday.split(" ")[0];
                            } else {
                                birthstr = patientInfo.Birthday;
                            }
                            if (birthstr.contains("-")) {
                                birthstr = birthstr.replace("-", "/");
                            }
                            age = Integer.parseInt(DateUtil.getage(birthstr));
                            ageText.setText(age + "岁");
                            float weight = Float.parseFloat(patientInfo.Weight);
                            // Height is divided by 100 to get metres, so the result is kg per m².
                            // For example, 70 and 175 give 70 / 3.0625 ≈ 22.857, shown as "22.9".
                            float height = Float.parseFloat(patientInfo.Height) / 100;
                            float bmi = Float.parseFloat(weight / (height * height) + "");
                            String bmiStr = String.format("%.1f", bmi);
                            tizhiText.setText(bmiStr);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onResponse: Error = " + e.getMessage());
                    }
                    // Start date and start time each keep the layout's text when the response
                    // leaves them blank.
                    if (StringUtils.isNotEmptyWithTrim(rDoctorAdviceData.diagnosis.result.start_d)) {
                        jianchaDateText.setText(rDoctorAdviceData.diagnosis.result.start_d);
                    }
                    if (rDoctorAdviceData.diagnosis.result.start_t != null && !(rDoctorAdviceData.diagnosis.result.start_t.equals(""))) {
                        jianchaTimeText.setText(rDoctorAdviceData.diagnosis.result.start_t);
                    }

                    //=====================ODI==========================
                    if (StringUtils.isNotEmptyWithTrim(rDoctorAdviceData.severity_name)) {
                        yanzhongchengduText.setText(rDoctorAdviceData.severity_name);
                    } else if (StringUtils.isNotEmptyWithTrim(rDoctorAdviceData.risk_message.risk_message.severity)) {
                        yanzhongchengduText.setText(rDoctorAdviceData.risk_message.risk_message.severity);
                    }
                    // Formats to at most one decimal with a '.' separator, so the text can be
                    // parsed back by Float.parseFloat under any device locale. For example, 4.56
                    // becomes "4.6" and 3.0 becomes "3".
                    final DecimalFormat df = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
                    double odiNum;
                    // Patients older than 12 show odi_4 and the rest odi_3. An age left at 0 by a
                    // failed birthday parse also selects odi_3.
                    if (age > 12) {
                        odiNum = Float.parseFloat(rDoctorAdviceData.diagnosis.result.event.odi_4.i);
                    } else {
                        odiNum = Float.parseFloat(rDoctorAdviceData.diagnosis.result.event.odi_3.i);
                    }

                    // The needle uses the rounded value, so it matches the number in the text.
                    float odiF = Float.parseFloat(df.format(odiNum));
                    odiText.setText(df.format(odiNum));

                    // Radius of the needle's path: 110 dp converted to pixels.
                    float radius = (float) Utils.dip2px(CMS50SDashboardActivity.this, 110);

                    // The gauge starts at 135° and each ODI unit turns it 4.5°, capped at 405°
                    // (ODI 60). Up to 180° (ODI 10) is green, up to 225° (ODI 20) yellow, up to
                    // 270° (ODI 30) orange, and anything beyond is red. For example, ODI 15 gives
                    // 202.5°, which is yellow.
                    double deg = 135 + odiF * 4.5;

                    if (deg > 405) {
                        deg = 405;
                    }
                    if (deg <= 180) {
                        mPointer.setImageResource(R.drawable.odi_point_green);
                        odiText.setTextColor(getResources().getColor(R.color.color_zhengcheng));
                    } else if (deg > 180 && deg <= 225) {
                        mPointer.setImageResource(R.drawable.odi_point_yellow);
                        odiText.setTextColor(getResources().getColor(R.color.color_qingdu));
                    } else if (deg > 225 && deg <= 270) {
                        mPointer.setImageResource(R.drawable.odi_point_orange);
                        odiText.setTextColor(getResources().getColor(R.color.color_zhongdu));
                    } else if (deg > 270) {
                        mPointer.setImageResource(R.drawable.odi_point_red);
                        odiText.setTextColor(getResources().getColor(R.color.color_chaozhongdu));
                    }
                    // Screen y grows downward, so 135° points down-left and 270° points straight
                    // up. ODI 30 shifts the needle by (0, −radius).
                    double angle = Math.toRadians(deg);
                    double x = Math.cos(angle);
                    double y = Math.sin(angle);
                    final int x0 = (int) Math.round(x * radius);
                    final int y0 = (int) Math.round(y * radius);
                    // layout() shifts the pointer from its current bounds, so it waits 200 ms for
                    // the first layout pass to finish. Any later layout pass puts the pointer back
                    // at its XML position. The spinner is hidden here, in onErrorResponse, and when
                    // the response carries no data.
                    mPointer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPointer.layout(
                                    mPointer.getLeft() + x0,
                                    mPointer.getTop() + y0,
                                    mPointer.getRight() + x0,
                                    mPointer.getBottom() + y0
                            );

                            loading.setVisibility(View.GONE);
                        }
                    }, 200);
                    // Made visible at once, at its XML position, until the delayed move runs.
                    mPointer.setVisibility(View.VISIBLE);

                    //=====================底氧比率==========================
                    if (age > 12) {
                        diyangbilvTitleText.setText("低氧比率（TS90%）");
                        diyangbilvSubTitleText.setText("<90%的氧饱和度时间占监测时间的比率");
                    } else {
                        diyangbilvTitleText.setText("低氧比率（TS92%）");
                        diyangbilvSubTitleText.setText("<92%的氧饱和度时间占监测时间的比率");
                    }

                    final float ts90;
                    final float ts92;
                    final float ts95;

                    ts90 = Float.parseFloat(rDoctorAdviceData.diagnosis.result.spo2.crit_90.pct);
                    ts92 = Float.parseFloat(rDoctorAdviceData.diagnosis.result.spo2.crit_92.pct);
                    ts95 = Float.parseFloat(rDoctorAdviceData.diagnosis.result.spo2.crit_95.pct);

                    // Rounded to one decimal like the ODI. Above 1% the marker image is red; at 1%
                    // or less it is green.
                    float currentBarPosition;
                    if (age > 12) {
                        currentBarPosition = Float.parseFloat(df.format(ts90));
                    } else {
                        currentBarPosition = Float.parseFloat(df.format(ts92));
                    }

                    if (currentBarPosition > 1) {
                        diyangbilv_current.setImageResource(R.drawable.diyangbilv_red);
                    } else {
                        diyangbilv_current.setImageResource(R.drawable.diyangbilv_green);
                    }
                    final float ts90f = currentBarPosition;

                    //这里获取的是  xml中一些模块自适应之后的宽度值。
                    // 获取具体宽度要调用Post效果
                    bgDiyangbilvText.post(new Runnable() {
                        @Override
                        public void run() {
                            // setTS90Data lays out the whole scale as fractions of this measured
                            // width.
                            int textViewLength = bgDiyangbilvText.getMeasuredWidth();
                            setTS90Data(ts90f,textViewLength,df);
                        }
                    });

                    //=====================GridView==========================
                    int minLsao2;
                    // The grid's axis runs from minLsao2 up to 100%. It starts at 80 unless the
                    // lowest SpO2 is under 80; then it starts 5 below that value.
                    float maxLsao2 = 100;
                    float unitSpo2;

                    // The minimum is rounded first, so 79.6 counts as 80 and keeps the 80–100
                    // axis.
                    int spo2Min = Math.round(Float.parseFloat(rDoctorAdviceData.diagnosis.result.spo2.min.value));
                    if (spo2Min < 80) {
                        minLsao2 = spo2Min - 5;
                        unitSpo2 = maxLsao2 - minLsao2;
                    } else {
                        minLsao2 = 80;
                        unitSpo2 = maxLsao2 - minLsao2;
                    }
                    // 各刻度线与坐标最低值的差
                    float h80 = 80 - minLsao2;
                    float h85 = 85 - minLsao2;
                    float h90 = 90 - minLsao2;
                    // Each reference line sits 100 − h / unit × 100 dp from the top, which is 0 dp
                    // at 100% and 100 dp at the axis floor. With a minimum of 85 the axis is
                    // 80–100, so 80% is at 100 dp, 85% at 75 dp and 90% at 50 dp. With a minimum
                    // of 70 the axis is 65–100, so 80% is at about 57 dp.
                    setTopMargin(Utils.dip2px(CMS50SDashboardActivity.this, maxLsao2 - h80 / unitSpo2 * 100), lsao2_80_text);
                    setTopMargin(Utils.dip2px(CMS50SDashboardActivity.this, maxLsao2 - h85 / unitSpo2 * 100), lsao2_85_text);
                    setTopMargin(Utils.dip2px(CMS50SDashboardActivity.this, maxLsao2 - h90 / unitSpo2 * 100), lsao2_90_text);

                    Lsao2ListAdapter gridAdapter = new Lsao2ListAdapter(CMS50SDashboardActivity.this, rDoctorAdviceData.diagnosis.result.spo2.min_list, spo2Min);
                    myGridView.setAdapter(gridAdapter);
                    minLsao2Text.setText(spo2Min + "%");
                    minLsao2TimeText.setText(rDoctorAdviceData.diagnosis.result.spo2.min.t);
                    //=====================心率==========================
                    float pu40 = Float.parseFloat(rDoctorAdviceData.diagnosis.result.pulse.pu40.pct);
                    float pu90 = Float.parseFloat(rDoctorAdviceData.diagnosis.result.pulse.pu90.pct);
                    float pu40_90 = Float.parseFloat(rDoctorAdviceData.diagnosis.result.pulse.pu40_90.pct);
                    // LinkedHashMap keeps insertion order, so the entries reach PieChartUtil as
                    // <40, 40–90, >90 beats per minute.
                    Map<String, Float> pieMap = new LinkedHashMap<>();
                    pieMap.put("＜40次/min", pu40);
                    pieMap.put("40次/min~90次/min", pu40_90);
                    pieMap.put("＞90次/min", pu90);
                    PieChartUtil.getPitChart().setPieChart(pieChart, pieMap,"",true);
                    // A severity_new of 10 replaces all advice with the notice that the recording
                    // is too short. Otherwise the advice follows severity_name, and any name not
                    // listed leaves the text empty.
                    if (rDoctorAdviceData.severity_new == 10) {
                        zhidaojianyiContent.setText("请于睡眠状态下连续监测4小时以上，短时间数据不足以评估。");
                    } else {
                        String advice = "";
                        if ("正常".equals(rDoctorAdviceData.severity_name)) {
                            advice = "初步筛查为睡眠呼吸暂停综合征阴性，请定期监测睡眠呼吸问题。";
                        } else if ("轻度".equals(rDoctorAdviceData.severity_name)) {
                            advice = "疑似睡眠呼吸暂停综合征轻度，请结合症状（夜间打鼾、白天嗜睡）、体征（超重肥胖、下颌后缩）积极干预并定期开展夜间睡眠呼吸检查。";
                        } else if ("中度".equals(rDoctorAdviceData.severity_name)) {
                            advice = "睡眠呼吸暂停综合征中度，可表现白天明显困倦、嗜睡现象，工作效率减低，甚至易发生交通事故。部分人亦出现烦躁、易怒、焦虑的情绪情感障碍；常并发高血压、糖尿病，引发并加重心脑血管缺血性病变。无创气道正压通气治疗是成人睡眠呼吸暂停的首选初始治疗手段，有适应证者建议在专业人士指导下家庭应用无创呼吸机治疗。";
                        } else if ("重度".equals(rDoctorAdviceData.severity_name)) {
                            advice = "睡眠呼吸暂停综合征重度，可表现白天明显困倦、嗜睡现象，工作效率减低，甚至易发生交通事故；部分人亦出现烦躁、易怒、焦虑的情绪情感障碍；常并发高血压、糖尿病，引发并加重心脑血管缺血性病变。夜间无创气道正压通气治疗是成人睡眠呼吸暂停的首选初始治疗手段，有适应证者建议在专业人士指导下家庭应用无创呼吸机治疗。";
                        }
                        zhidaojianyiContent.setText(advice);
                    }
                } else {
                    loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CMS50SDashboardActivity.this, "请求失败，请重试", Toast.LENGTH_SHORT).show();
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds the pixel offset to the view's current top and lifts the view by 10 dp. Because it
     * starts from getTop(), calling it again on the same view adds the offset again.
     */
    private void setTopMargin(int topMargin, TextView textView) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(textView.getLayoutParams());
        layoutParams.topMargin = textView.getTop() + topMargin - Utils.dip2px(CMS50SDashboardActivity.this, 10);
        textView.setLayoutParams(layoutParams);
    }

    /**
     * The hypoxia scale is piecewise, not linear. 0–1% fills the first 25% of the bar, 1–5% the
     * next 11%, 5–20% 14%, 20–40% 20%, 40–80% 22% and 80–100% the last 8%. Bands below the value
     * are drawn at full width, the band holding the value is drawn in part, and the marker and
     * value text move to the same point. For example, 12.5% gives 0.36 + 0.14 × 7.5 / 15 = 0.43 of
     * the width.
     */
    private void setTS90Data(float ts90, int textViewLength, DecimalFormat df) {
        currentPositionText.setText(df.format(ts90) + "%");
        // Tick labels sit at the band boundaries for 1, 5, 20, 40 and 80%.
        setLeftMargin(textViewLength, percent1Text, 0.25f);
        setLeftMargin(textViewLength, percent5Text, 0.36f);
        setLeftMargin(textViewLength, percent20Text, 0.5f);
        setLeftMargin(textViewLength, percent40Text, 0.7f);
        setLeftMargin(textViewLength, percent80Text, 0.92f);

        if (ts90 > 1 && ts90 <= 5) {
            setViewWidth(textViewLength, xiaoyu1Text, 0.25f);
            setViewWidth(textViewLength, dayu1Text, 0.11f * ((ts90 - 1) / (5 - 1)));
            setPositionLeft(textViewLength, dayu1Text, 0.25f);

            setLinearLayoutPositionLeft(textViewLength, currentPositionText, 0.25f + 0.11f * ((ts90 - 1) / (5 - 1)));
            setCurDiyangleftMarginImage(textViewLength, diyangbilv_current, 0.25f + 0.11f * ((ts90 - 1) / (5 - 1)));
        } else if (ts90 > 5 && ts90 <= 20) {
            setViewWidth(textViewLength, xiaoyu1Text, 0.25f);
            setViewWidth(textViewLength, dayu1Text, 0.11f);

            setViewWidth(textViewLength, dayu5Text, 0.14f * ((ts90 - 5) / (20 - 5)));
            setPositionLeft(textViewLength, dayu1Text, 0.25f);
            setPositionLeft(textViewLength, dayu5Text, 0.36f);

            setLinearLayoutPositionLeft(textViewLength, currentPositionText, 0.36f + 0.14f * ((ts90 - 5) / (20 - 5)));
            setCurDiyangleftMarginImage(textViewLength, diyangbilv_current, 0.36f + 0.14f * ((ts90 - 5) / (20 - 5)));
        } else if (ts90 > 20 && ts90 <= 40) {
            setViewWidth(textViewLength, xiaoyu1Text, 0.25f);
            setViewWidth(textViewLength, dayu1Text, 0.11f);
            setViewWidth(textViewLength, dayu5Text, 0.14f);

            setViewWidth(textViewLength, dayu20Text, 0.2f * ((ts90 - 20) / (40 - 20)));
            setPositionLeft(textViewLength, dayu1Text, 0.25f);
            setPositionLeft(textViewLength, dayu5Text, 0.36f);
            setPositionLeft(textViewLength, dayu20Text, 0.5f);

            setLinearLayoutPositionLeft(textViewLength, currentPositionText, 0.5f + 0.2f * ((ts90 - 20) / (40 - 20)));
            setCurDiyangleftMarginImage(textViewLength, diyangbilv_current, 0.5f + 0.2f * ((ts90 - 20) / (40 - 20)));
        } else if (ts90 > 40 && ts90 <= 80) {
            setViewWidth(textViewLength, xiaoyu1Text, 0.25f);
            setViewWidth(textViewLength, dayu1Text, 0.11f);
            setViewWidth(textViewLength, dayu5Text, 0.14f);
            setViewWidth(textViewLength, dayu20Text, 0.2f);
            setViewWidth(textViewLength, dayu40Text, 0.22f * ((ts90 - 40) / (80 - 40)));

            setPositionLeft(textViewLength, dayu1Text, 0.25f);
            setPositionLeft(textViewLength, dayu5Text, 0.36f);
            setPositionLeft(textViewLength, dayu20Text, 0.5f);
            setPositionLeft(textViewLength, dayu40Text, 0.7f);

            setLinearLayoutPositionLeft(textViewLength, currentPositionText, 0.7f + 0.22f * ((ts90 - 40) / (80 - 40)));
            setCurDiyangleftMarginImage(textViewLength, diyangbilv_current, 0.7f + 0.22f * ((ts90 - 40) / (80 - 40)));
        } else if (ts90 > 80 && ts90 <= 97) {
            setViewWidth(textViewLength, xiaoyu1Text, 0.25f);
            setViewWidth(textViewLength, dayu1Text, 0.11f);
            setViewWidth(textViewLength, dayu5Text, 0.14f);
            setViewWidth(textViewLength, dayu20Text, 0.2f);
            setViewWidth(textViewLength, dayu40Text, 0.22f);
            setViewWidth(textViewLength, dayu80Text, 0.08f * ((ts90 - 80) / (100 - 80)));

            setPositionLeft(textViewLength, dayu1Text, 0.25f);
            setPositionLeft(textViewLength, dayu5Text, 0.36f);
            setPositionLeft(textViewLength, dayu20Text, 0.5f);
            setPositionLeft(textViewLength, dayu40Text, 0.7f);
            setPositionLeft(textViewLength, dayu80Text, 0.92f);

            setLinearLayoutPositionLeft(textViewLength, currentPositionText, 0.85f);
            setCurDiyangleftMarginImage(textViewLength, diyangbilv_current, 0.92f + 0.08f * ((ts90 - 80) / (100 - 80)));
        } else if (ts90 > 97) {
            setViewWidth(textViewLength, xiaoyu1Text, 0.25f);
            setViewWidth(textViewLength, dayu1Text, 0.11f);
            setViewWidth(textViewLength, dayu5Text, 0.14f);
            setViewWidth(textViewLength, dayu20Text, 0.2f);
            setViewWidth(textViewLength, dayu40Text, 0.22f);
            setViewWidth(textViewLength, dayu80Text, 0.08f * ((ts90 - 80) / (100 - 80)));

            setPositionLeft(textViewLength, dayu1Text, 0.25f);
            setPositionLeft(textViewLength, dayu5Text, 0.36f);
            setPositionLeft(textViewLength, dayu20Text, 0.5f);
            setPositionLeft(textViewLength, dayu40Text, 0.7f);
            setPositionLeft(textViewLength, dayu80Text, 0.92f);

            setLinearLayoutPositionLeft(textViewLength, currentPositionText, 0.85f);
            setCurDiyangleftMarginImage(textViewLength, diyangbilv_current, 0.975f);
        } else {
            // The remaining case covers 1% and below, including 0. Only the first band is drawn,
            // scaled linearly, so 0.4% puts the marker and text at 0.1 of the width.
            setViewWidth(textViewLength, xiaoyu1Text, 0.25f * ts90);
            setCurDiyangleftMarginImage(textViewLength, diyangbilv_current, 0.25f * ts90);
            setLinearLayoutPositionLeft(textViewLength, currentPositionText, 0.25f * ts90);
        }
        // The 1% boundary image is placed at the end of the first band in every case.
        setleftMarginImage(textViewLength, diyangbilv_1_image, 0.25f);
    }

    /**
     * Gives a tick label a fixed width of 100 px and starts it 25 px before its boundary point,
     * measured from the label's current left.
     */
    private void setLeftMargin(int textViewLength, TextView textView, float changdu) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(textView.getLayoutParams());
        float f_left = textViewLength * changdu;
        layoutParams.width = 100;
        layoutParams.leftMargin = textView.getLeft() + Math.round(f_left) - 25;
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Places the image 5 dp before the point and 10 dp above its current top, keeping it
     * vertically centred in its RelativeLayout parent.
     */
    private void setleftMarginImage(int textViewLength, ImageView imageView, float changdu) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
        float f_left = textViewLength * changdu;
        layoutParams.leftMargin = imageView.getLeft() + Math.round(f_left) - Utils.dip2px(CMS50SDashboardActivity.this, 5);
        layoutParams.topMargin = imageView.getTop() - Utils.dip2px(CMS50SDashboardActivity.this, 10);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Same placement as setleftMarginImage, but it also forces a 20 dp square and crops the image
     * to fill it.
     */
    private void setCurDiyangleftMarginImage(int textViewLength, ImageView imageView, float changdu) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
        float f_left = textViewLength * changdu;
        layoutParams.width = Utils.dip2px(CMS50SDashboardActivity.this, 20);
        layoutParams.height = Utils.dip2px(CMS50SDashboardActivity.this, 20);

        layoutParams.leftMargin = imageView.getLeft() + Math.round(f_left) - Utils.dip2px(CMS50SDashboardActivity.this, 5);

        layoutParams.topMargin = imageView.getTop() - Utils.dip2px(CMS50SDashboardActivity.this, 10);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Sets a band's width as a fraction of the bar width, so a fraction of 0 gives a band of zero
     * width.
     */
    private void setViewWidth(int textViewLength, TextView textView, float changdu) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textView.getLayoutParams());
        float f_left = textViewLength * changdu;
        layoutParams.width = Math.round(f_left);
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Starts a band at its boundary fraction, measured from the band's current left.
     */
    private void setPositionLeft(int textViewLength, TextView textView, float changdu) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textView.getLayoutParams());
        float f_left = textViewLength * changdu;
        layoutParams.leftMargin = textView.getLeft() + Math.round(f_left);
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Same as setPositionLeft, for the value text, whose parent is a LinearLayout.
     */
    private void setLinearLayoutPositionLeft(int textViewLength, TextView textView, float changdu) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(textView.getLayoutParams());
        float f_left = textViewLength * changdu;
        layoutParams.leftMargin = textView.getLeft() + Math.round(f_left);
        textView.setLayoutParams(layoutParams);
    }

    @Override
    public void setListener() {
        // onClick handles these four views; the prompt link and the back image have their own
        // listeners.
        lookBtn.setOnClickListener(this);
        lookQushiBtn.setOnClickListener(this);
        screenShot.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // Each button is checked under its own id. A repeated tap only shows a toast.
                if (ButtonUtils.isFastDoubleClick(R.id.share)) {
                    Toast.makeText(CMS50SDashboardActivity.this, "请勿重复点击按钮", Toast.LENGTH_SHORT).show();
                    return;
                }
                ScreenSHotAndShare.sharePic(this, scrollView);
                break;
            case R.id.screenShot:
                //为了防止短时间频繁点击按钮
                if (ButtonUtils.isFastDoubleClick(R.id.screenShot)) {
                    Toast.makeText(CMS50SDashboardActivity.this, "请勿重复点击按钮", Toast.LENGTH_SHORT).show();
                    return;
                }
                ScreenSHotAndShare.screenShot(this, scrollView);
                break;

            case R.id.download_button:
                // Opens the PDF viewer with the pdf_url from the launching intent.
                Intent viewPDF = new Intent(CMS50SDashboardActivity.this, ReportViewActivity.class);
                viewPDF.putExtra("pdf_url", pdf_url);
                startActivity(viewPDF);
                break;
            case R.id.look_qushi_button:

                // age is the value parsed in onResponse, or 0 if that has not happened.
                Intent intent = new Intent(CMS50SDashboardActivity.this, CMS50SQushiActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("age", age);
                startActivity(intent);

                break;
        }
    }


}
