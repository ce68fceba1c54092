/*
 * Shows a child's dynamic blood-oxygen report, fetched from the server for the patient and report
 * ids passed in the intent. The BaseActivity hooks split the work: setContentView inflates the
 * layout and action bar, findIDs binds the views, initData reads the extras and requests the
 * report, and setListener wires the buttons. findIDs has to run before initData and setListener,
 * because both use the views it binds. When the response arrives, the summary values are filled
 * in, either the conclusion panel or the risk-message panel is shown, and a gauge pointer is
 * rotated to match the McGill score. Clicks on the trend, screenshot and share buttons all go to
 * this activity's own onClick.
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
import com.dratator.dratator.data.ReportDownloadData;
import com.dratator.dratator.data.ReportNewBootPageData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.ButtonUtils;
import com.dratator.dratator.utils.DateUtil;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.ScreenSHotAndShare;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChildDashboardActivity extends BaseActivity {
	private TextView title;
	private ImageView barLeftImage;
	private ImageView barBottomLine;

	private BaseVolley volley;

	private TextView mSleepTime;
	private TextView mWakeupTime;
	private TextView mSleepDeepTime;
	private TextView mSleepShallowTime;
	private TextView mSleepStartTime;
	private TextView mSleepEndTime;
	private LinearLayout mLinearLayout;
	private LinearLayout ll_newresult;
	private LinearLayout ll_oldresult;

	private TextView mRiskSeverity;// 严重程度
	private TextView mRiskPause;// 血氧下降
	private TextView mRiskPulse;// 脉搏加快
	private TextView mLastTime;
	private TextView mReportTitle;
	private TextView lookQushiBtn;
	private TextView mDownloadBtn;
	private View mPointer;
	private TextView mPointTextView;
	private TextView mPointLevelView;
	private RotateAnimation mPointerAnim;

	private int mCurrentOdi4;

	private ReportDownloadData mData;
	private static float MAX_ODI4 = 40;
	/**
	 * Duration in milliseconds of the pointer rotation started in onResponse.
	 */
	private static int POINTER_ANIM_DURATION = 400;
	private static int MAX_ANGLE = 288;
	private Handler mDelayHandler = new Handler();
	private long mReportTime;
	private int mRefreshPointerInterval;
	private ScrollView scrollView;

	private TextView screenShot;
	private TextView share;

	private TextView mcGill;
	private TextView mcGill_three;
	private TextView mOxygen;
	private TextView mOxygen_three;
	private TextView mLast_SPO2;
	private TextView mLast_SPO2_three;
	private TextView mSPO2;
	private TextView mSPO2_three;
	private TextView mPulse;
	private TextView mPulse_three;
	private TextView mcGill_value;
	private TextView mOxygen_value;
	private TextView mLast_SPO2_value;
	private TextView mSPO2_value;
	private TextView mPulse_value;
	private TextView tv_newresult;
	private TextView mTextView_pormpt;

	private String paient_uid;
	private String report_id;
	private String pdf_url;
	private boolean mIsSpo2Report = true;
	/**
	 * Set from the patient's birthday in onResponse and passed to the trend screen. It stays 0 if
	 * the response has not arrived yet or patientInfo did not parse as a JSON object.
	 */
	private int age;
	/**
	 * Only the value "50S" makes the trend button visible; any other value, or a missing extra,
	 * hides it.
	 */
	private String type;

	/**
	 * The layout has to be inflated first, because initActionBar looks up views inside it.
	 */
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_child_report);
		initActionBar();
	}

	/**
	 * The left bar image acts as a back button and closes this screen.
	 */
	private void initActionBar() {
		title = (TextView) findViewById(R.id.bar_title);
		title.setText("动态血氧报告");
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
	public void findIDs() {
		initWidgets();
	}

	private void initWidgets() {
		mSleepTime = (TextView) findViewById(R.id.sleep_time);
		mSleepShallowTime = (TextView) findViewById(R.id.sleep_shallow_time);

		mSleepDeepTime = (TextView) findViewById(R.id.sleep_deep);
		mSleepStartTime = (TextView) findViewById(R.id.sleep_start);
		mSleepEndTime = (TextView) findViewById(R.id.sleep_end);
		mLastTime = (TextView) findViewById(R.id.report_date);

		mReportTitle = (TextView) findViewById(R.id.report_title);
		lookQushiBtn = (TextView) findViewById(R.id.look_qushi_button);
		mDownloadBtn = (TextView) findViewById(R.id.download_button);

		mPointer = findViewById(R.id.report_pointer);
		mPointTextView = (TextView) findViewById(R.id.report_pointer_text);
		mPointLevelView = (TextView) findViewById(R.id.report_pointer_level);
		mLinearLayout = (LinearLayout)findViewById(R.id.report_ll_sleep);
		ll_newresult = (LinearLayout)findViewById(R.id.ll_newresult);
		ll_oldresult = (LinearLayout)findViewById(R.id.ll_oldresult);

		mcGill = (TextView) findViewById(R.id.report_tv_mcgill);
		mcGill_value = (TextView) findViewById(R.id.report_tv_mcgill_value);
		mcGill_three = (TextView) findViewById(R.id.report_tv_mcgill_three);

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
		tv_newresult = (TextView)findViewById(R.id.newresult);
		mTextView_pormpt = (TextView)findViewById(R.id.report_tv_pormpt);
		// Underlined so the prompt reads as a link. Tapping it opens ReportJieduActivity with a
		// fixed pdf_file_path rather than this report's pdf_url.
		mTextView_pormpt.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG );
		mTextView_pormpt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					Intent intent = new Intent(ChildDashboardActivity.this, ReportJieduActivity.class);
					intent.putExtra("pdf_file_path","/children_2020.pdf" );
					startActivity(intent);
				}
		});



		mRiskSeverity = (TextView) findViewById(R.id.risk_1);
		mRiskPause = (TextView) findViewById(R.id.risk_2);
		mRiskPulse = (TextView) findViewById(R.id.risk_3);

		scrollView = (ScrollView) findViewById(R.id.sc_report);
		screenShot = (TextView) findViewById(R.id.screenShot);
		share = (TextView) findViewById(R.id.share);
		// Both buttons use the activity as their listener, so their clicks are handled by the id
		// switch in onClick.
		screenShot.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	@Override
	public void initData() {
		volley = BaseVolley.getInstance(this);

		Intent intent = getIntent();
		paient_uid = intent.getStringExtra("uid");
		report_id = intent.getStringExtra("report_id");
		pdf_url = intent.getStringExtra("pdf_url");
		type = intent.getStringExtra("type");
		// The null check comes first, so a missing "type" extra hides the button instead of
		// throwing.
		if (type != null && type.equals("50S")){
			lookQushiBtn.setVisibility(View.VISIBLE);
		}else {
			lookQushiBtn.setVisibility(View.GONE);
		}
		// The request is asynchronous, and every view update below happens in the callbacks. Until
		// a callback runs, the views show their layout defaults.
		volley.getNewReportBootPage(paient_uid, report_id,new BaseVolley.ResponseListener<ReportNewBootPageData>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ChildDashboardActivity.this, "请求失败，请重试", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onResponse(Result<ReportNewBootPageData> response) {
				// A null payload and a non-success result are treated alike and both produce the
				// "data error" toast.
				if (response.data != null && response.isSuccess()) {
					ReportNewBootPageData data = response.data;
					//设置病人信息
					try {
						// patientInfo is serialized back to JSON text and tokenized. It is mapped
						// to NewPatientInfo only when the text is a JSON object; an array, a
						// string or JSON null skips the age calculation.
						Object json = new JSONTokener(JsonUtils.toJson(data.patientInfo).toString()).nextValue();
						if (json instanceof JSONObject) {
							NewPatientInfo info = JsonUtils.fromJson(JsonUtils.toJson(data.patientInfo).toString(), NewPatientInfo.class);
							Log.i("DashboardActivity", "userName = " + info.getUserName());

							// Keeps only the date part and switches its separators. For example,
							// "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd" and then "yyyy/MM/dd",
							// the form handed to DateUtil.getage.
							String birthday = info.Birthday.contains(" ")?info.Birthday.split(" ")[0]:info.Birthday;
							if (birthday.contains("-")){
								birthday = birthday.replace("-","/");
							}
							age = Integer.parseInt(DateUtil.getage(birthday));

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// With no result section, none of the values below are set, and those views
					// keep their layout text.
					if (data.diagnosis.result != null) {
						if (StringUtils.isNotEmptyWithTrim(data.diagnosis.result.start_d)) {
							mLastTime.setText(data.diagnosis.result.start_d.replaceAll("/", "-"));
						}
					 	// Appending an empty string turns the score into text. If the score is an
					 	// int, passing it alone to setText would pick the resource-id overload.
					 	mcGill_value.setText(data.diagnosis.mcgillscore+"");
						// Each figure is shown only when its section exists and its string is not
						// blank after trimming. Otherwise the placeholder from the layout stays.
						if (data.diagnosis.result.event != null && StringUtils.isNotEmptyWithTrim(data.diagnosis.result.event.odi_4.i)) {
							mOxygen_value.setText(data.diagnosis.result.event.odi_4.i);
						}
						if (data.diagnosis.result.hypoxemia != null && StringUtils.isNotEmptyWithTrim(data.diagnosis.result.hypoxemia.minSpo2)) {
							mLast_SPO2_value.setText(data.diagnosis.result.hypoxemia.minSpo2);
						}
						if (data.diagnosis.result.spo2 != null && StringUtils.isNotEmptyWithTrim(data.diagnosis.result.spo2.crit_90.pct)) {
							mSPO2_value.setText(data.diagnosis.result.spo2.crit_90.pct);
						}
						if (data.diagnosis.result.pulse != null && StringUtils.isNotEmptyWithTrim(data.diagnosis.result.pulse.avg)) {
							mPulse_value.setText(data.diagnosis.result.pulse.avg);
						}


						if (StringUtils.isNotEmptyWithTrim(data.diagnosis.result.start_t)) {
							mSleepStartTime.setText(data.diagnosis.result.start_t);
						}
						if (StringUtils.isNotEmptyWithTrim(data.diagnosis.result.end_t)) {
							mSleepEndTime.setText(data.diagnosis.result.end_t);
						}
					}
					// When zdresult exists and its content is not blank, the new conclusion panel
					// replaces the old one. When zdresult exists but its content is blank, both
					// panels keep the visibility set in the layout.
					if (data.zdresult != null){
						if (StringUtils.isNotEmptyWithTrim(data.zdresult.content)) {
							tv_newresult.setText(data.zdresult.content);
							ll_newresult.setVisibility(View.VISIBLE);
							ll_oldresult.setVisibility(View.GONE);

						}
					}else{
						// Without zdresult the older panel is shown. Each risk line is set only
						// when its string is non-null and non-empty.
						ll_newresult.setVisibility(View.GONE);
						ll_oldresult.setVisibility(View.VISIBLE);
						if (data.risk_message != null){
							if (data.risk_message.severity != null && !data.risk_message.severity.equals("")){
								mRiskSeverity.setText(data.risk_message.severity);
							}
							if (data.risk_message.spo2_min != null && !data.risk_message.spo2_min.equals("")){
								mRiskPause.setText(data.risk_message.spo2_min);
							}
							if (data.risk_message.pulse_summary != null && !data.risk_message.pulse_summary.equals("")){
								mRiskPulse.setText(data.risk_message.pulse_summary);
							}
						}
					}
					mPointTextView.setText(data.diagnosis.mcgillscore+"");
					// Maps scores 1 to 4 onto gauge angles of 34, 102, 170 and 238 degrees, which
					// are 68 degrees apart. Any other score leaves the angle at 0, the level text
					// unset and the text colours at their defaults.
					float angle = 0;
					if(data.diagnosis.mcgillscore == 1){
						mPointTextView.setTextColor(getResources().getColor(R.color.report_normal));
						mPointLevelView.setTextColor(getResources().getColor(R.color.report_normal));
						mPointLevelView.setText("轻度以下氧饱和度下降");
						angle = 34;
					}else if(data.diagnosis.mcgillscore == 2){
						mPointTextView.setTextColor(getResources().getColor(R.color.report_light));
						mPointLevelView.setTextColor(getResources().getColor(R.color.report_light));
						mPointLevelView.setText("轻度氧饱和度下降");
						angle = 102;
					}else if(data.diagnosis.mcgillscore == 3){
						mPointTextView.setTextColor(getResources().getColor(R.color.report_medium));
						mPointLevelView.setTextColor(getResources().getColor(R.color.report_medium));
						mPointLevelView.setText("中度氧饱和度下降");
						angle = 170;
					}else if(data.diagnosis.mcgillscore == 4){
						mPointTextView.setTextColor(getResources().getColor(R.color.report_serve));
						mPointLevelView.setTextColor(getResources().getColor(R.color.report_serve));
						mPointLevelView.setText("重度氧饱和度下降");
						angle = 238;
					}
					// Rotates from 0 to the chosen angle around the centre of the pointer view,
					// because both pivots are 0.5 relative to the view itself.
					mPointerAnim = new RotateAnimation(0, angle, Animation.RELATIVE_TO_SELF,
							0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					mPointerAnim.setInterpolator(new LinearInterpolator());
					mPointerAnim.setDuration(POINTER_ANIM_DURATION);
					// Without fill-after the pointer would jump back to 0 degrees once the 400 ms
					// animation ended.
					mPointerAnim.setFillAfter(true);
					mPointer.startAnimation(mPointerAnim);

				} else {
					Toast.makeText(ChildDashboardActivity.this, "数据错误，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void setListener() {
		mDownloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Being offline shows a toast and returns. Otherwise the PDF screen opens, with pdf_url taken
				// from the intent, which is null if that extra was not sent.
				boolean isOnline = Utils.isNetworkConnected(getApplicationContext());
				if (!isOnline) {
					Toast.makeText(ChildDashboardActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					return;
				}
				// The PDF screen is opened whether or not pdf_url was supplied; the online check
				// is the only gate.
				Intent intent = new Intent(ChildDashboardActivity.this, ReportViewActivity.class);
				intent.putExtra("pdf_url", pdf_url);
				startActivity(intent);
			}
		});

		// The trend button shares the activity's onClick with the screenshot and share buttons.
		lookQushiBtn.setOnClickListener(this);
	}


	/**
	 * Dispatches on the clicked view's id. The trend screen receives the uid and the age computed
	 * so far, which is 0 before the report loads.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.look_qushi_button: {
				Intent intent = new Intent(ChildDashboardActivity.this, CMS50SQushiActivity.class);
				intent.putExtra("uid",paient_uid );
				intent.putExtra("age",age );
				startActivity(intent);
				break;
			}
			case R.id.screenShot: {
				// The double-click check is keyed by the button id. A repeat tap inside the window
				// only shows a toast and returns, so no second capture starts.
				if (ButtonUtils.isFastDoubleClick(R.id.screenShot)) {
					Toast.makeText(ChildDashboardActivity.this, "请勿重复点击按钮", Toast.LENGTH_SHORT).show();
					return;
				}

				// The ScrollView that holds the report is passed, so the capture works from the
				// report's scroll container rather than from the whole window.
				ScreenSHotAndShare.screenShot(ChildDashboardActivity.this, scrollView);
				break;
			}
			case R.id.share: {
				if (ButtonUtils.isFastDoubleClick(R.id.share)) {
					Toast.makeText(ChildDashboardActivity.this, "请勿重复点击按钮", Toast.LENGTH_SHORT).show();
					return;
				}
				// Guarded by the same id-keyed repeat check as the screenshot button, and it also
				// receives the report's ScrollView.
				ScreenSHotAndShare.sharePic(ChildDashboardActivity.this, scrollView);
				break;
			}
		}
	}


}
