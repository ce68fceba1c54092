/*
 * Shows one patient's trend chart: the patient's details and avatar come from the launching
 * intent, then a line of the highest FEV1 value per day is drawn over a window of 30 to 365 day
 * labels. findIDs limits browsing to the last 365 days, requests that range and builds the default
 * 30-day axis. Each response is sorted into dataList and drawn by DrawLine, which matches records
 * to the labels that sureXY left in months, so sureXY must run before any DrawLine. The range
 * buttons and the arrows rebuild the labels and redraw at once from records already held. The
 * confirm button fetches its picked range and redraws when the response arrives.
 */
package com.dratator.dratator.activity.mypaient;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Const;
import com.dratator.dratator.R;
import com.dratator.dratator.data.FvcOneData;
import com.dratator.dratator.data.MyXFormatter;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.DateUtil;
import com.dratator.dratator.utils.ImageLoaderCreateor;
import com.dratator.dratator.utils.Utils;
import com.dratator.dratator.widget.RoundImageView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyReportDraw extends BaseActivity {

	private LineChart lineChart;
	private BaseVolley baseVolley;
	private TextView tv_mypaient_name, tv_mypaient_age, tv_mypaient_sex,tv_sure;
	/**
	 * Passed to DrawLine, which only clears it; the plotted points go into a list local to
	 * DrawLine.
	 */
	private ArrayList<Entry> valuse;
	private String name, sex, age, avatr,uid;
	private RoundImageView iv_mypaient_img;
	private RadioGroup rg_day;
	private RadioButton btn_30, btn_60, btn_90, btn_180, btn_365;
	private ImageLoader mLoader = ImageLoaderCreateor.getUniversalIimageLoader();
	private ImageView iv_left, iv_right;
	private TextView startTimeText;
	private TextView endTimeText;
	private View startView;
	private View endView;
	/**
	 * Number of day labels on the X axis, set by the range buttons; it is also the step by which
	 * the arrows shift the window.
	 */
	private int day = 30;//默认是30天
	private DatePickerDialog datePickerDialog = null;//时间选择框
	/**
	 * sureXY puts each label here with "0"; the map is never cleared, so keys from earlier windows
	 * stay.
	 */
	private Map<String, String> timrpoint = new HashMap<>();//日期点
	private XAxis xAxis;//X轴
	private FvcOneData[] fvcOneDatas = new FvcOneData[0];
	/**
	 * One string per entry of months, same index: the highest FEV1 found for that day, or "0" when
	 * there is none. DrawLine rebuilds it on each call.
	 */
	private List<String> fevtime = new ArrayList<>();
	/**
	 * Running maximum while DrawLine scans one label; kept as text and compared through
	 * Double.parseDouble.
	 */
	private String frv1 = "0";
	/**
	 * After an arrow shift, holds the end date of the window one step to the left; iv_left may
	 * move only while this is later than jz_start.
	 */
	private Date startdate = new Date();   //起始日期
	/**
	 * After an arrow shift, holds the end date of the window one step to the right; iv_right may
	 * move only while this is not later than zx_end. It starts at today, so the first right press
	 * redraws the current window.
	 */
	private Date endtdate = new Date();    //结束日期
	/**
	 * Anchor handed to sureXY, which walks it back one day per label, so after the call it lies
	 * day days earlier.
	 */
	private Calendar c = Calendar.getInstance();
	private String startime, endtime, newstartime, newendtime;
	private List<FvcOneData> dataList = new ArrayList<>();
	String surefrv1 = "0";
	Date today = new Date();
	/**
	 * Unix seconds. jz_start and zx_end bound arrow browsing: the last 365 days at first, the
	 * picked range after a confirm. now_start and now_end hold the value compared against them.
	 */
	private long now_start, now_end, jz_start, zx_end;
	/**
	 * X labels as "MM-dd", oldest first; index i is the x value of a chart entry.
	 */
	private String[] months;
	String date;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_reporatdraw);
		// Patient details come from the launching intent; a missing extra gives null.
		name = getIntent().getStringExtra("name");
		sex = getIntent().getStringExtra("sex");
		age = getIntent().getStringExtra("age");
		avatr = getIntent().getStringExtra("avatr");
		uid = getIntent().getStringExtra("paient_uid");
		initActionBar();
	}

	@Override
	public void findIDs() {
		lineChart = (LineChart) findViewById(R.id.lineChart);
		tv_mypaient_name = (TextView) findViewById(R.id.tv_mypaient_name);
		tv_mypaient_sex = (TextView) findViewById(R.id.tv_mypaient_sex);
		tv_mypaient_age = (TextView) findViewById(R.id.tv_mypaient_age);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		iv_mypaient_img = (RoundImageView) findViewById(R.id.iv_mypaient_img);
		rg_day = (RadioGroup) findViewById(R.id.rg_day);
		btn_30 = (RadioButton) findViewById(R.id.btn_30);
		btn_60 = (RadioButton) findViewById(R.id.btn_60);
		btn_90 = (RadioButton) findViewById(R.id.btn_90);
		btn_180 = (RadioButton) findViewById(R.id.btn_180);
		btn_365 = (RadioButton) findViewById(R.id.btn_365);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		startView = findViewById(R.id.start_time);
		endView = findViewById(R.id.end_time);
		startTimeText = (TextView) findViewById(R.id.start_time_text);
		endTimeText = (TextView) findViewById(R.id.end_time_text);
		tv_mypaient_name.setText(name);
		tv_mypaient_age.setText(age);
		tv_mypaient_sex.setText(sex);
		displayAvatar(avatr, iv_mypaient_img);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar current = Calendar.getInstance();
		// Today at 23:59:59 is the latest instant of the browsable range; zx_end keeps it in
		// seconds.
		current.set(current.get(Calendar.YEAR),current.get(Calendar.MONTH),current.get(Calendar.DATE),23,59,59);
		Date endSecond = current.getTime();
		zx_end = endSecond.getTime()/1000;
		endtime = simpleDateFormat.format(endSecond);
		Calendar calendastart = Calendar.getInstance();
		// setTime on the next line replaces this field, so the start is exactly endSecond minus
		// 365 days, also at 23:59:59.
		calendastart.set(Calendar.HOUR_OF_DAY, 24);
		calendastart.setTime(endSecond);
		calendastart.add(Calendar.DATE, -365);// 日期减365天
		Date startSecond = calendastart.getTime();
		jz_start = startSecond.getTime()/1000;
		startime = simpleDateFormat.format(startSecond);
		Calendar calendar = Calendar.getInstance();
		// As above, setTime overrides the hour, so startdate is endSecond minus day days, e.g. 30
		// days before tonight at 23:59:59.
		calendar.set(Calendar.HOUR_OF_DAY, 24);
		calendar.setTime(endSecond);
		calendar.add(Calendar.DATE, -day);  // 日期减
		startdate = calendar.getTime();
		endtdate = current.getTime();
		// The request covers the full 365 days, so the range buttons and arrows can later redraw
		// from records already in dataList without fetching.
		startime = Utils.getTime(startime);
		endtime = DateUtil.dateToStampS(endtime);
		baseVolley = new BaseVolley(this);
		valuse = new ArrayList<>();
		// The request is asynchronous; sureXY below fills months in this same call, before the
		// response can reach DrawLine.
		intData(startime, endtime);
		sureXY(day, c);
	}

	public void requestdata() {
		if (Utils.isNetworkConnected(this)) {
			initData();
		} else {
			Toast.makeText(this, "没有连接网络", Toast.LENGTH_SHORT).show();
			return;
		}

	}

	/**
	 * 根据时间判断X轴几个月,月份
	 */
	private void sureXY(int day, Calendar e) {
		// Labels are filled from the last slot backwards, starting at e's day and stepping e back
		// one day each time; for day 3 anchored on 05-10 the result is 05-08, 05-09, 05-10.
		// Callers that reuse e afterwards see it moved back day days.
		months = new String[day];
		for (int i = day; i > 0; i--) {
			months[i - 1] = new SimpleDateFormat("MM-dd").format(
					new Date(e.getTimeInMillis()));
			e.add(Calendar.DAY_OF_MONTH, -1);
		}
		for (int i = 0; i < months.length; i++) {
			timrpoint.put(months[i], "0");
		}
		lineChart
				.setDescription(new Description());
		lineChart.getDescription().setText("");
		lineChart.setScaleEnabled(false);//是否可以缩放
		lineChart.setTouchEnabled(false);//是否可以触摸
		lineChart.setClickable(false); //数据不可点击
		lineChart.setHighlightPerDragEnabled(false);
		YAxis unusedAxis = lineChart.getAxisRight();
		YAxis y = lineChart.getAxisLeft();
		unusedAxis.setEnabled(false);//右侧y轴不可见
		// The Y range is fixed at 0 to 10 whatever the data holds.
		y.setAxisMinimum(0f);// 最小值
		y.setAxisMaximum(10);// 最大值
		unusedAxis.setAxisMinimum(0f);// 最小值
		unusedAxis.setAxisMaximum(10);// 最大值
		y.setLabelCount(10, false);//y轴坐标数量
		unusedAxis.setLabelCount(10, false);
		xAxis = lineChart.getXAxis();
		// X runs from 0 to day-1 so each index of months has one position; MyXFormatter gets the
		// same array to print the labels.
		xAxis.setAxisMinimum(0f);//X轴最小值
		xAxis.setAxisMaximum(day-1);//X轴最大值,如果不设置，x轴的最大值为缩放出来的
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawAxisLine(true);//设置轴线显示
		xAxis.setDrawGridLines(true);//设置竖直网格线显示
		xAxis.setLabelCount(10, false);//X轴坐标数量
		MyXFormatter formatter = new MyXFormatter(months);
		xAxis.setValueFormatter(formatter);
		// An empty LineData clears the previous line; DrawLine sets the real data when it has
		// points.
		LineData data = new LineData();
		lineChart.setData(data);
		lineChart.invalidate();
	}

	/**
	 * On success the records are added to whatever dataList already holds, sorted and redrawn. On
	 * a failed or empty result dataList is replaced by an empty list, so DrawLine plots nothing,
	 * and the server message is shown.
	 */
	private void intData(String startime, String endtime) {
		baseVolley.getFevOneData(startime, endtime, uid,
				new BaseVolley.ResponseListener<FvcOneData[]>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors only show a toast; dataList and the chart stay as they
						// were.
						Toast.makeText(MyReportDraw.this, error.toString(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(Result<FvcOneData[]> data) {
						if (data.data != null && data.isSuccess() && data.data.length > 0) {
							for (int i = 0; i < data.data.length; i++) {
								dataList.add(data.data[i]);

							}
							// Collections.sort needs FvcOneData to be Comparable; the order does
							// not change DrawLine's result, which takes a maximum over every
							// record per label.
							Collections.sort(dataList);
							DrawLine(valuse);
						} else {
							dataList = new ArrayList<>();
							DrawLine(valuse);
							lineChart.invalidate();

							Toast.makeText(MyReportDraw.this, data.msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void setListener() {
		btn_30.setOnClickListener(this);
		btn_60.setOnClickListener(this);
		btn_90.setOnClickListener(this);
		btn_180.setOnClickListener(this);
		btn_365.setOnClickListener(this);
		startView.setOnClickListener(this);
		endView.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		rg_day.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

			}
		});
	}
	/**
	 * 画线
	 */
	private void DrawLine(ArrayList<Entry> entries2) {

		// Both lists are emptied first so fevtime stays index-aligned with the current months.
		fevtime.clear();
		entries2.clear();
		ArrayList<Entry> entries = new ArrayList<Entry>();
		if (dataList.size() > 0) {
			// For each label, every record whose date formats to that label is checked; only month
			// and day are compared, so records on the same date in different years share a label.
			for (int f = 0; f < months.length; f++) {
				frv1 = "0";
				for (int k = 0; k < dataList.size(); k++) {
					date = Utils.getDateToString(dataList.get(k).time);
					if (date.equals(months[f])) {
						int length = dataList.get(k).data.diagnosis.analy_result.length;
						for (int n = 0; n < length; n++) {
							surefrv1 = "0";
							// Example: one record on 05-01 with items level A fev1 "2.1", level D
							// fev1 "3.0" and level B "2.5" yields "2.1", then "0", then "2.5", so
							// frv1 ends at "2.5".
							if ("A".equals(dataList.get(k).data.diagnosis.analy_result[n].level) || "B".equals(dataList.get(k).data.diagnosis.analy_result[n].level) || "C".equals(dataList.get(k).data.diagnosis.analy_result[n].level)) {
								surefrv1 = dataList.get(k).data.diagnosis.analy_result[n].r.fev1;
							}
							// An item without level A, B or C counts as "0". Double.parseDouble
							// throws on a null or non-numeric fev1.
							if (Double.parseDouble(surefrv1) > Double.parseDouble(frv1)) {
								frv1 = surefrv1;
							}
						}
					}
				}
				fevtime.add(frv1);
			}
			// Days without data get no point; x is the label index, matching the axis range set by
			// sureXY.
			for (int i = 0; i < months.length; i++) {
				if (!"0".equals(fevtime.get(i))) {
					float val = Float.parseFloat(fevtime.get(i));
					entries.add(new Entry(i, val));
				}
			}
		}
		if (entries.size() > 0) {
			LineDataSet dataSet = new LineDataSet(entries, ""); // add entries to dataset
			LineData lineData = new LineData(dataSet);
			lineData.setDrawValues(true);
			lineChart.setData(lineData);
			lineChart.invalidate(); // refresh
		} else {
			// With no points only a refresh runs, so the chart keeps the data it last had, which
			// after sureXY is the empty LineData.
			lineChart.notifyDataSetChanged();// refresh
		}
	}
	private ImageView barLeftImage, barBottomLine;
	private TextView title;

	/**
	 * Sets the bar title and makes the back arrow finish the activity; it is called from
	 * setContentView right after the layout is set, which findViewById needs.
	 */
	private void initActionBar() {
		title = (TextView) findViewById(R.id.bar_title);
		title.setText("趋势图");
		barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
		barLeftImage.setVisibility(View.VISIBLE);
		barLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyReportDraw.this.finish();
			}
		});
		barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
		barBottomLine.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_sure:
				// A null result from Utils.getTime for either text skips the request and shows a
				// toast instead.
				startime = Utils.getTime(startTimeText.getText().toString());
				endtime = Utils.getTime(endTimeText.getText().toString());
				if (startime != null && endtime != null) {
					intData(startime, endtime);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date endd = null;
					try {
						endd = sdf.parse(endTimeText.getText().toString());
						// The picked range becomes the new bound for the arrows, in seconds at
						// midnight of each date.
						jz_start = sdf.parse(startTimeText.getText().toString()).getTime()/ 1000;
						zx_end = sdf.parse(endTimeText.getText().toString()).getTime()/ 1000;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Calendar calendar_end_Hour = Calendar.getInstance();
					// setTime right after replaces this day shift, so the labels end exactly on
					// the picked end date and keep the current day count, not the picked length.
					calendar_end_Hour.add(Calendar.DATE, 1);
					calendar_end_Hour.setTime(endd);
					sureXY(day, calendar_end_Hour);     //选择时间展示X轴
				}else{
					Toast.makeText(this, "请选择正确的日期", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.start_time:
				// The dialog is rebuilt on each click for the tapped text view;
				// showDatePickerDialog assigns it before show() is called.
				datePickerDialog = null;
				if (datePickerDialog == null) {
					showDatePickerDialog(startTimeText);
				}
				datePickerDialog.show();
				break;
			case R.id.end_time:
				datePickerDialog = null;
				if (datePickerDialog == null) {
					showDatePickerDialog(endTimeText);
				}
				datePickerDialog.show();
				break;
			// Each range button only redraws from records already held; no new request is made.
			case R.id.btn_30:
				day =30;
				choosday(day);
				break;
			case R.id.btn_60:
				day = 60;
				choosday(day);
				break;
			case R.id.btn_90:
				day = 90;
				choosday(day);
				break;
			case R.id.btn_180:
				day = 180;
				choosday(day);
				break;
			case R.id.btn_365:
				day = 365;
				choosday(day);
				break;
			case R.id.iv_left:
				// Left shift is allowed while startdate is after jz_start. The new labels end on
				// startdate's day (endd, its midnight), endtdate becomes that instant plus day and
				// startdate that day minus day. Example with day 30 from the start state: labels
				// end 30 days ago, endtdate returns to today, startdate moves to 60 days ago.
				now_start = startdate.getTime()/1000;
				if (now_start>jz_start) {
					SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
					String formatString = dfs.format(startdate);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date endd = null;
					try {
						endd = sdf.parse(formatString);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.HOUR_OF_DAY, 24);
					calendar.setTime(startdate);
					calendar.add(Calendar.DATE, day);// 日期加
					endtdate = calendar.getTime();
					Calendar calendar_end_Hour = Calendar.getInstance();
					calendar_end_Hour.setTime(endd);
					Calendar calendastart = Calendar.getInstance();
					calendastart.set(Calendar.HOUR_OF_DAY, 24);
					calendastart.setTime(startdate);
					calendastart.add(Calendar.DATE, -day);// 日期减
					// newstartime holds only the date, so startdate is at midnight after the parse
					// below.
					newstartime = dfs.format(calendastart.getTime());
					Calendar calendar_start_Hour = Calendar.getInstance();
					String st = Utils.getTime(newstartime);
					long val = Long.parseLong(st);
					calendar_start_Hour.setTimeInMillis(val);
					try {
						startdate = dfs.parse(newstartime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					sureXY(day, calendar_end_Hour);     //选择时间展示X轴
					DrawLine(valuse);
				}
				break;
			case R.id.iv_right:
				// Right shift mirrors the left one: allowed while endtdate is not after zx_end;
				// labels end on endtdate's day, startdate becomes that instant minus day and
				// endtdate that day plus day.
				now_end = endtdate.getTime()/1000;
				if (now_end<=zx_end) {
					SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
					String formatString = dfs.format(endtdate);            //结束日期的截止值
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date endd = null;
					try {
						endd = sdf.parse(formatString);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.HOUR_OF_DAY, 24);
					calendar.setTime(endtdate);
					calendar.add(Calendar.DATE, -day);// 日期减
					startdate = calendar.getTime();
					Calendar calendar_end_Hour = Calendar.getInstance();
					calendar_end_Hour.setTime(endd);
					Calendar calendastart = Calendar.getInstance();
					calendastart.set(Calendar.HOUR_OF_DAY, 24);
					calendastart.setTime(endtdate);
					calendastart.add(Calendar.DATE, +day);// 日期加
					newendtime = dfs.format(calendastart.getTime());
					Calendar calendar_start_Hour = Calendar.getInstance();
					String en = Utils.getTime(newendtime);
					long val = Long.parseLong(en);
					calendar_start_Hour.setTimeInMillis(val);
					try {
						endtdate = dfs.parse(newendtime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					sureXY(day, calendar_end_Hour);     //选择时间展示X轴
					DrawLine(valuse);
				}
				break;
		}
	}

	/**
	 * A non-empty value is passed through Utils.AvatarHaveHttp before loading; an empty or null
	 * one loads the default image from the server base URL. Each listener also sets the loaded
	 * bitmap on the view.
	 */
	private void displayAvatar(String avatr, final ImageView mMyImageView) {
		if (!TextUtils.isEmpty(avatr)) {
			String avatr1 = Utils.AvatarHaveHttp(avatr);
			mLoader.displayImage(avatr1, mMyImageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
													  View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							mMyImageView.setImageBitmap(loadedImage);
						}
					});
		} else {
			String avatr2 = Const.ServerUrl.Base_url + "/addons/theme/stv1/_static/image/noavatar/big.jpg";
			mLoader.displayImage(avatr2, mMyImageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
													  View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							mMyImageView.setImageBitmap(loadedImage);
						}
					});

		}
	}

	@Override
	public void initData() {

	}

	/**
	 * Resets the window to end now: endtdate is now, and because sureXY walks c back by day,
	 * startdate becomes now minus day. It redraws only if the last DrawLine found records, since
	 * fevtime stays empty otherwise.
	 */
	private void choosday(int day) {
		c = Calendar.getInstance();
		endtdate = c.getTime();
		sureXY(day, c);
		startdate = c.getTime();
		if (fevtime.size() > 0) {
			DrawLine(valuse);
		}
	}

	/**
	 * 创建日期选择框，选中的日期写入dateText
	 */
	private void showDatePickerDialog(final TextView dateText) {
		// The dialog opens on today's date.
		final Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
										  int monthOfYear, int dayOfMonth) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Calendar calendar = Calendar.getInstance(Locale.CHINA);
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						String month = "";
						String day = "";
						// monthOfYear is zero-based, so it is raised by one and padded: 8 gives
						// "09", 9 gives "10"; days below 10 get a leading zero, e.g. 5 gives "05".
						if (monthOfYear < 9) {
							month = "0" + (monthOfYear + 1);
						} else {
							month = "" + (monthOfYear + 1);
						}
						if (dayOfMonth < 10) {
							day = "0" + (dayOfMonth);
						} else {
							day = "" + (dayOfMonth);
						}
						String selectedTime = year + "-" + month + "-"
								+ day;
						// The calendar keeps the current time of day, so picking today passes the
						// check and any later date fails.
						if (isValidBirthday(calendar.getTime())) {
							dateText.setText(selectedTime);
						} else {
							Toast.makeText(MyReportDraw.this, "请选择正确的日期", Toast.LENGTH_SHORT).show();
						}
						// Cleared after each pick; the next click on a date field builds a new
						// dialog.
						datePickerDialog = null;
					}
				}, year, month, dayOfMonth);
	}

	/**
	 * 所选日期不晚于当前时间
	 */
	private boolean isValidBirthday(Date date2) {
		// True when the date is not after the current instant, equal included.
		Date date1 = new Date(System.currentTimeMillis());
		if (date1.compareTo(date2) >= 0) {
			return true;
		} else {
			return false;
		}
	}
}
