/*
 * Shows one patient's blood-oxygen sleep report. initData reads uid, report_id and pdf_url from
 * the launching Intent and asks BaseVolley for the report page. The response callback fills the
 * metric and time views, picks between the new diagnosis block and the older risk-message block,
 * and then turns a gauge pointer to match the ODI-4 value. The widget fields are filled by
 * findIDs, so it must run before setListener or the response callback use them. The download
 * button opens the PDF viewer, and the screenshot and share buttons both work on the report's
 * ScrollView.
 */
package com.dratator.dratator.activity.mypaient;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.NewPatientInfo;
import com.dratator.dratator.data.ReportNewBootPageData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.ButtonUtils;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.ScreenSHotAndShare;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Activity whose fields hold views looked up once in initWidgets and initActionBar, plus the
 * Intent extras that the asynchronous callback and the click handlers need later.
 */
public class DashboardActivity extends BaseActivity {

    private static final String TAG = "DashboardActivity";
    private TextView title;// 标题
    private ImageView barLeftImage;// 返回
    private ImageView barBottomLine; // 横线

    private TextView screenShot;// 截屏
    private TextView share;// 分享


    /**
     * Request helper taken from BaseVolley.getInstance in initData. It is set just before the
     * report request is sent.
     */
    private BaseVolley volley;

    private int mRefreshPointerInterval;

    /**
     * Top of the gauge scale. Larger ODI-4 values are clamped to it, so the pointer never turns
     * past MAX_ANGLE.
     */
    private static int MAX_ODI4 = 40;
    /**
     * Degrees of turn at full scale. The angle is exactODI4 / MAX_ODI4 * MAX_ANGLE, so an
     * exactODI4 of 20 gives 20 / 40 * 280 = 140 degrees.
     */
    private static int MAX_ANGLE = 280;

    /**
     * Length of the pointer rotation in milliseconds.
     */
    private static int POINTER_ANIM_DURATION = 400;// 指针动画时间
    /**
     * Rebuilt on each successful response. It always starts from 0 degrees, so a repeated response
     * replays the sweep from the start of the gauge.
     */
    private RotateAnimation mPointerAnim;

    private TextView mSleepTime;
    private TextView mSleepShallowTime;
    private TextView mSleepDeepTime;
    private TextView mSleepStartTime;
    private TextView mSleepEndTime;
    private TextView mLastTime;
    private TextView mReportTitle;

    /**
     * The new and old result blocks are alternatives. The response shows one and hides the other,
     * except when zdresult exists but its content is blank; then both keep their layout
     * visibility.
     */
    private LinearLayout ll_newresult;
    private LinearLayout ll_oldresult;


    private TextView mDownloadBtn;
    private TextView mOnlineBtn;
    /**
     * Extras read from the launching Intent in initData. pdf_url is passed on unchanged to
     * ReportViewActivity.
     */
    private String paient_uid;
    private String pdf_url;
    private String report_id;
    private boolean mIsSpo2Report = true;
    /**
     * View rotated by mPointerAnim. Its own centre is the pivot.
     */
    private View mPointer;
    private TextView mPointTextView;
    private TextView mPointLevelView;
    private LinearLayout mLinearLayout;

    private TextView mOxygen;
    private TextView mOxygen_value;
    private TextView mOxygen_three;
    private TextView mLast_SPO2;
    private TextView mLast_SPO2_value;
    private TextView mLast_SPO2_three;
    private TextView mSPO2;
    private TextView mSPO2_value;
    private TextView mSPO2_three;
    private TextView mPulse;
    private TextView mPulse_value;
    private TextView mPulse_three;
    private TextView tv_newresult;

    private TextView mTextView_pormpt;

    // 风险提示

    private TextView mRiskSeverity;
    private TextView mRiskPause;
    private TextView mRiskPulse;

    private ScrollView scrollView;
    private int mCurrentOdi4;
    private long mReportTime;
    private Handler mDelayHandler = new Handler();

    /**
     * The layout must be inflated before initActionBar, because every findViewById there looks
     * inside R.layout.reprot and would return null without it.
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.reprot);
        initActionBar();
    }

    @Override
    public void findIDs() {
        initWidgets();
    }

    /**
     * Sends the report request. Every view update happens later, inside the listener.
     */
    @Override
    public void initData() {
        volley = BaseVolley.getInstance(DashboardActivity.this);
        Intent intent = getIntent();
        paient_uid = intent.getStringExtra("uid");
        report_id = intent.getStringExtra("report_id");
        pdf_url = intent.getStringExtra("pdf_url");
        // uid and report_id go to the server as read from the Intent. If an extra is missing,
        // getStringExtra passes null.
        volley.getNewReportBootPage(paient_uid, report_id, new BaseVolley.ResponseListener<ReportNewBootPageData>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only a toast appears. All views keep their layout
                // defaults.
                Toast.makeText(DashboardActivity.this, getResources().getString(R.string.request_error_message), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Result<ReportNewBootPageData> response) {
                // A response is used only when it carries data and also reports success. Otherwise
                // nothing on screen changes.
                if (response.data != null && response.isSuccess()) {
                    ReportNewBootPageData reportNewBootPageData = response.data;
                    try {
                        // patientInfo is serialized and tokenized to check that it is a JSON
                        // object. Only then is it mapped to NewPatientInfo and the user name
                        // logged. A JSONException is just printed, so the report views below are
                        // still filled.
                        Object json = new JSONTokener(JsonUtils.toJson(reportNewBootPageData.patientInfo).toString()).nextValue();
                        if (json instanceof JSONObject) {
                            String description = JsonUtils.fromJson(JsonUtils.toJson(reportNewBootPageData.patientInfo).toString(), NewPatientInfo.class).getUserName();
                            Log.i(TAG, "userName = " + description);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    /**
                     * 诊断结果
                     */
                    if (reportNewBootPageData.diagnosis.result != null) {
                        // 检测时间
                        if (StringUtils.isNotEmptyWithTrim(reportNewBootPageData.diagnosis.result.start_d)) {
                            // The start date is shown with slashes turned into dashes, so "a/b/c"
                            // becomes "a-b-c".
                            mLastTime.setText(reportNewBootPageData.diagnosis.result.start_d.replaceAll("/", "-"));
                        }
                        //ODI
                        if (reportNewBootPageData.diagnosis.result.event != null &&
                                StringUtils.isNotEmptyWithTrim(reportNewBootPageData.diagnosis.result.event.odi_4.i)) {
                            // Each metric is written only when its section is present and its
                            // string is non-blank after trimming. Otherwise the view keeps
                            // whatever text the layout gave it.
                            mOxygen_value.setText(reportNewBootPageData.diagnosis.result.event.odi_4.i);
                        }
                        //最低血氧
                        if (reportNewBootPageData.diagnosis.result.hypoxemia != null &&
                                StringUtils.isNotEmptyWithTrim(reportNewBootPageData.diagnosis.result.hypoxemia.minSpo2)) {
                            mLast_SPO2_value.setText(reportNewBootPageData.diagnosis.result.hypoxemia.minSpo2);
                        }
                        //90%氧减百分比
                        if (reportNewBootPageData.diagnosis.result.spo2 != null &&
                                StringUtils.isNotEmptyWithTrim(reportNewBootPageData.diagnosis.result.spo2.crit_90.pct)) {
                            mSPO2_value.setText(reportNewBootPageData.diagnosis.result.spo2.crit_90.pct);
                        }
                        //脉率
                        if (reportNewBootPageData.diagnosis.result.pulse != null &&
                                StringUtils.isNotEmptyWithTrim(reportNewBootPageData.diagnosis.result.pulse.avg)) {
                            mPulse_value.setText(reportNewBootPageData.diagnosis.result.pulse.avg);
                        }
                        //入睡时间
                        if (StringUtils.isNotEmptyWithTrim(reportNewBootPageData.diagnosis.result.start_t)) {
                            mSleepStartTime.setText(reportNewBootPageData.diagnosis.result.start_t);
                        }
                        //醒来时间
                        if (StringUtils.isNotEmptyWithTrim(reportNewBootPageData.diagnosis.result.end_t)) {
                            mSleepEndTime.setText(reportNewBootPageData.diagnosis.result.end_t);
                        }
                    }
                    //诊断结果
                    if (reportNewBootPageData.zdresult != null) {
                        // A non-blank zdresult.content replaces the old result block with the new
                        // one.
                        if (StringUtils.isNotEmptyWithTrim(reportNewBootPageData.zdresult.content)) {
                            tv_newresult.setText(reportNewBootPageData.zdresult.content);
                            ll_newresult.setVisibility(View.VISIBLE);
                            ll_oldresult.setVisibility(View.GONE);
                        }
                    } else {
                        // Without zdresult the old block is shown and filled from risk_message.
                        // These checks only reject null and "", so a string of spaces is still
                        // written here, unlike the trimmed checks above.
                        ll_newresult.setVisibility(View.GONE);
                        ll_oldresult.setVisibility(View.VISIBLE);
                        /**
                         * 风险提示
                         */
                        if (reportNewBootPageData.risk_message != null) {
                            if (reportNewBootPageData.risk_message.severity != null && !reportNewBootPageData.risk_message.severity.equals("")) {
                                mRiskSeverity.setText(reportNewBootPageData.risk_message.severity);
                            }
                            if (reportNewBootPageData.risk_message.spo2_min != null && !reportNewBootPageData.risk_message.spo2_min.equals("")) {
                                mRiskPause.setText(reportNewBootPageData.risk_message.spo2_min);
                            }
                            if (reportNewBootPageData.risk_message.pulse_summary != null && !reportNewBootPageData.risk_message.pulse_summary.equals("")) {
                                mRiskPulse.setText(reportNewBootPageData.risk_message.pulse_summary);
                            }
                        }
                    }


                    //4%氧减指数
                    if (reportNewBootPageData.diagnosis.result == null || reportNewBootPageData.diagnosis.result.event == null
                            || !StringUtils.isNotEmptyWithTrim(reportNewBootPageData.diagnosis.result.event.odi_4.i))
                        return;
                    // The gauge is skipped when the ODI-4 string is absent or blank. A negative
                    // number also returns before the pointer or its labels are touched. Values
                    // above MAX_ODI4 are clamped to 40.
                    float odi4 = Float.parseFloat(reportNewBootPageData.diagnosis.result.event.odi_4.i);
                    if (odi4 < 0)
                        return;
                    else if (odi4 > MAX_ODI4)
                        odi4 = MAX_ODI4;
                    // exactODI4 is the pointer position only. The number shown comes from the raw
                    // string rounded at display time, so clamping and offsets never change it. For
                    // example, "45.6" shows 46 while the pointer sits at 38.
                    float exactODI4 = odi4;
                    // When severity_new is 10 the number is hidden and the pointer stays at 0
                    // degrees. The level text uses severity_name, if it is non-blank, in the
                    // color_feigongneng colour.
                    if (reportNewBootPageData.severity_new == 10) {
                        // 不显示数值时指针停在起点
                        exactODI4 = 0;
                        mPointTextView.setVisibility(View.GONE);

                        mPointLevelView.setTextColor(getResources().getColor(R.color.color_feigongneng));
                        if (StringUtils.isNotEmptyWithTrim(reportNewBootPageData.severity_name)) {
                            mPointLevelView.setText(reportNewBootPageData.severity_name);
                        }
                    } else {
                        mPointTextView.setVisibility(View.VISIBLE);
                        mPointTextView.setText(String.valueOf(Math.round(Float.parseFloat(reportNewBootPageData.diagnosis.result.event.odi_4.i))));
                        // Bands are [0,10), [10,20), [20,30) and 30 or more. In the first two
                        // bands the pointer sits one unit lower: 7 becomes 6, giving 6 / 40 * 280
                        // = 42 degrees, while 0 stays 0.
                        if (odi4 >= 0 && odi4 < 10) {
                            if (odi4 > 0)
                                exactODI4 = odi4 - 1.0F;
                            mPointTextView.setTextColor(getResources().getColor(R.color.report_normal));
                            mPointLevelView.setTextColor(getResources().getColor(R.color.report_normal));
                            mPointLevelView.setText("轻度以下氧饱和度下降");
                        } else if (odi4 >= 10 && odi4 < 20) {
                            exactODI4 = odi4 - 1.0F;
                            mPointTextView.setTextColor(getResources().getColor(R.color.report_light));
                            mPointLevelView.setTextColor(getResources().getColor(R.color.report_light));
                            mPointLevelView.setText("OSA，轻度");
                        } else if (odi4 >= 20 && odi4 < 30) {
                            // In the third band only an exact 20 is moved, to 19.5. A value such
                            // as 25 keeps its own position.
                            if (odi4 == 20) {
                                exactODI4 = (float) (odi4 - 0.5);
                            }
                            mPointTextView.setTextColor(getResources().getColor(R.color.report_medium));
                            mPointLevelView.setTextColor(getResources().getColor(R.color.report_medium));
                            mPointLevelView.setText("OSA，中度");
                        } else if (odi4 >= 30) {
                            // The pointer is capped at 38 even though values up to 40 reach here.
                            // 40 becomes 38, giving 266 degrees instead of 280.
                            if (odi4 > 38)
                                exactODI4 = 38;
                            mPointTextView.setTextColor(getResources().getColor(R.color.report_serve));
                            mPointLevelView.setTextColor(getResources().getColor(R.color.report_serve));
                            mPointLevelView.setText("OSA，重度");
                        }
                    }
                    // ratio lies between 0 and 1 because exactODI4 is kept within 0..MAX_ODI4 by
                    // the steps above.
                    float ratio = exactODI4 / MAX_ODI4;
                    // RELATIVE_TO_SELF with 0.5 on both axes puts the pivot at the centre of the
                    // pointer view.
                    mPointerAnim = new RotateAnimation(0, ratio * MAX_ANGLE, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    mPointerAnim.setInterpolator(new LinearInterpolator());
                    mPointerAnim.setDuration(POINTER_ANIM_DURATION);
                    // fillAfter keeps the pointer at its final angle after the animation ends.
                    // Without it the view would snap back to 0 degrees.
                    mPointerAnim.setFillAfter(true);
                    mPointer.startAnimation(mPointerAnim);
                }
            }
        });
    }

    @Override
    public void setListener() {
        // The network check runs on every click, so a connection lost after the report loaded
        // still stops the viewer from opening.
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Being offline shows a toast and returns; otherwise the PDF viewer opens.
                if (!Utils.isNetworkConnected(getApplicationContext())) {
                    Toast.makeText(DashboardActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(DashboardActivity.this, ReportViewActivity.class);
                // pdf_url is forwarded exactly as received, including null when the extra was
                // absent.
                intent.putExtra("pdf_url", pdf_url);
                startActivity(intent);
            }
        });
        // Both buttons are routed to this activity's onClick, which tells them apart by view id.
        screenShot.setOnClickListener(this);
        share.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the two capture buttons are handled here. Any other view id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.screenShot:
                // The double-click check is given the button's own id. A click that counts as too
                // fast shows a toast instead of starting another capture.
                if (ButtonUtils.isFastDoubleClick(R.id.screenShot)) {
                    Toast.makeText(this, "请勿重复点击按钮", Toast.LENGTH_SHORT).show();
                } else {
                    // The report's ScrollView is handed to the capture helper. sharePic below
                    // receives the same view.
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
     * Sets up the title bar views that live inside the inflated report layout. It must run after
     * the layout is inflated.
     */
    private void initActionBar() {

        title = (TextView) findViewById(R.id.bar_title);
        title.setText(getResources().getString(R.string.spo2_report));

        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.VISIBLE);
        barLeftImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back image closes this activity and returns to whatever launched it.
                finish();

            }
        });

        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up every report widget once, so the response callback and click handlers can write to
     * these fields.
     */
    private void initWidgets() {

        mSleepTime = (TextView) findViewById(R.id.sleep_time);
        mSleepShallowTime = (TextView) findViewById(R.id.sleep_shallow_time);
        mSleepDeepTime = (TextView) findViewById(R.id.sleep_deep);
        mSleepStartTime = (TextView) findViewById(R.id.sleep_start);
        mSleepEndTime = (TextView) findViewById(R.id.sleep_end);
        mLastTime = (TextView) findViewById(R.id.report_date);
        mReportTitle = (TextView) findViewById(R.id.report_title);
        ll_newresult = (LinearLayout) findViewById(R.id.ll_newresult);
        ll_oldresult = (LinearLayout) findViewById(R.id.ll_oldresult);
        mDownloadBtn = (TextView) findViewById(R.id.download_button);

        mPointer = (View) findViewById(R.id.report_pointer);
        mPointTextView = (TextView) findViewById(R.id.report_pointer_text);
        mPointLevelView = (TextView) findViewById(R.id.report_pointer_level);
        mLinearLayout = (LinearLayout) findViewById(R.id.report_ll_sleep);
        mOxygen = (TextView) findViewById(R.id.report_tv_oxygen);
        mOxygen_value = (TextView) findViewById(R.id.report_tv_oxygen_value);
        mOxygen_three = (TextView) findViewById(R.id.report_tv_oxygen_three);
        mLast_SPO2 = (TextView) findViewById(R.id.report_tv_last_SPO2);
        mLast_SPO2_value = (TextView) findViewById(R.id.report_tv_last_SPO2_value);
        mLast_SPO2_three = (TextView) findViewById(R.id.report_tv_last_SPO2_three);
        mSPO2 = (TextView) findViewById(R.id.report_tv_SPO2);
        mSPO2_value = (TextView) findViewById(R.id.report_tv_SPO2_value);
        mSPO2_three = (TextView) findViewById(R.id.report_tv_spo2_three);
        mPulse = (TextView) findViewById(R.id.report_tv_pulse);
        mPulse_value = (TextView) findViewById(R.id.report_tv_pulse_value);
        mPulse_three = (TextView) findViewById(R.id.report_tv_pulse_three);
        tv_newresult = (TextView) findViewById(R.id.newresult);
        mTextView_pormpt = (TextView) findViewById(R.id.report_tv_pormpt);
        // Underlines the prompt text so it reads as a tappable link.
        mTextView_pormpt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTextView_pormpt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The explanation screen always opens the fixed "/adult_2020.pdf" path, whatever
                // patient or report is shown.
                Intent intent1 = new Intent(DashboardActivity.this, ReportJieduActivity.class);
                intent1.putExtra("pdf_file_path", "/adult_2020.pdf");
                startActivity(intent1);

            }
        });
        // 风险提示
        mRiskSeverity = (TextView) findViewById(R.id.risk_1);
        mRiskPause = (TextView) findViewById(R.id.risk_2);
        mRiskPulse = (TextView) findViewById(R.id.risk_3);
        // This ScrollView is the view the screenshot and share actions capture.
        scrollView = (ScrollView) findViewById(R.id.sc_report);

        //截图分享
        screenShot = (TextView) findViewById(R.id.screenShot);
        // Both capture buttons must be found here before setListener attaches the click handler to
        // them.
        share = (TextView) findViewById(R.id.share);
    }
}
