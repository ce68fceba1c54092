/*
 * Lets the user pick a date and a time for an online schedule entry, then posts that moment to the
 * server as a start time in seconds. initData fills both text views with the current date and
 * time. The date and time dialogs are built on first tap and overwrite those texts. The save
 * button reads the two texts back, joins them and parses them with the "yyyy/MM/dd HH:mm" pattern.
 * The two text views are the only state shared between picking and saving, so whatever they show
 * must stay in that exact shape.
 */
package com.dratator.dratator.activity.mycenter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class AddOnlineCalendar extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 此类用于设置添加在线日程
	 */

	private BaseVolley volley;

	private View timePartView;
	private View dateSetView;

	private TextView showTimeView, showDateView;

	/* 日期控件相关 */
	private int year, monthOfYear, dayOfMonth;
	/* 时间控件相关 */
	private int hourOfDay, minute;
	/**
	 * Both dialogs stay null until their row is first tapped; onClick builds them then and reuses
	 * the same instance on later taps.
	 */
	private TimePickerDialog mTimePickerDialog = null;
	private DatePickerDialog datePickerDialog = null;

	private View mTitleBar;
	private TextView title;
	private TextView barRightBtn;
	private TextView leftBtn;
	private ImageView barLeftImage;
	private ImageView barBottomLine;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_addonlinecalendar);

		initActionBar();
	}

	@Override
	public void findIDs() {
		timePartView = findViewById(R.id.time_part_set);
		showTimeView = (TextView) findViewById(R.id.time_part_time);
		showDateView = (TextView) findViewById(R.id.date_setalready);
		dateSetView = findViewById(R.id.date_set_id);
	}

	@Override
	public void initData() {
		volley = BaseVolley.getInstance(this);

		// These two patterns together must match the "yyyy/MM/dd HH:mm" parser used on save,
		// because the saved value is parsed back from the texts set here.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",
				Locale.getDefault());
		SimpleDateFormat sdfHourMin = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		long currentTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();

		// Calendar months are zero-based, so March gives 2; these fields only seed the date
		// dialog, which expects the same zero-based month.
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		calendar.setTimeInMillis(currentTime);
		showDateView.setText(sdf.format(calendar.getTime()));
		showTimeView.setText(sdfHourMin.format(calendar.getTime()));

	}

	@Override
	public void setListener() {
		timePartView.setOnClickListener(this);
		dateSetView.setOnClickListener(this);
	}

	/**
	 * Called from setContentView right after the layout is inflated, since it looks up title-bar
	 * views that exist only after inflation; "Cancel" on the left closes the screen and "Save" on
	 * the right goes to onClick.
	 */
	private void initActionBar() {
		title = (TextView) findViewById(R.id.bar_title);
		title.setText("添加线上日程");
		leftBtn = (TextView) findViewById(R.id.bar_left_text);
		leftBtn.setText("取消");
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddOnlineCalendar.this.finish();

			}
		});
		barRightBtn = (TextView) findViewById(R.id.bar_right_text);
		barRightBtn.setText("储存");
		barRightBtn.setVisibility(View.VISIBLE);
		barRightBtn.setOnClickListener(this);
		barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
		barLeftImage.setVisibility(View.GONE);
		barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
		barBottomLine.setVisibility(View.VISIBLE);
		mTitleBar = (View) findViewById(R.id.m_action_bar);
		mTitleBar.setBackgroundColor(getResources()
				.getColor(R.color.color_white));

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.time_part_set) {
			// Building the dialog assigns mTimePickerDialog, so the show() below runs on a
			// non-null dialog even on the first tap.
			if (mTimePickerDialog == null)
				showTimePickerDialog();
			mTimePickerDialog.show();
		} else if (v.getId() == R.id.date_set_id) {
			if (datePickerDialog == null)
				showDatePickerDialog();
			datePickerDialog.show();
		} else if (v.getId() == R.id.bar_right_text) {
			// Saving relies only on the displayed texts: the date text and the time text are
			// joined with one space and parsed as a local date-time.
			String set_date = showDateView.getText().toString().trim();
			String set_hour_min = showTimeView.getText().toString().trim();
			String allSetTime = set_date + " " + set_hour_min;
			long milliseconds = 0l;

			SimpleDateFormat formatTime = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm", Locale.getDefault());
			// If parsing fails, milliseconds stays 0, and the past-time check below then rejects
			// the save.
			try {
				Date d2 = formatTime.parse(allSetTime);

				milliseconds = d2.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Log.i("AddOnlineCalendar", "毫秒值：" + milliseconds);

			// A time equal to now also counts as too early; the toast says the chosen time is
			// earlier than the current time and asks for a new choice.
			if (milliseconds <= System.currentTimeMillis()) {
				Utils.showToast(AddOnlineCalendar.this,"所选时间早于当前时间,请重新选择",1500);
				return;
			} 
			User user = Preferences.getUserInfo();
			// With no stored user, nothing is sent and no message is shown.
			if (user != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", user.uid);
				params.put("service_id", "6");
				// The server receives whole seconds, e.g. 1,700,000,000,123 ms becomes
				// "1700000000" through integer division.
				params.put("start_time", milliseconds / 1000
						+ "");
				params.put("end_time", "");
				params.put("oauth_token", user.oauth_token);
				params.put("oauth_token_secret",
						user.oauth_token_secret);

				volley.performPostRequest(
						"http://dev.service.example:8110/api/doctors/addconsultationservice", params,
						new BaseVolley.ResponseListener<User>() {

							@Override
							public void onResponse(Result<User> result) {
								// Only a non-null success result closes the screen; a null or
								// failed result shows a failure toast and keeps the screen open.
								if (result != null && result.isSuccess()) {
									Toast.makeText(AddOnlineCalendar.this,
											"添加成功", Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(AddOnlineCalendar.this,
											"添加失败", Toast.LENGTH_SHORT).show();

								}
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(AddOnlineCalendar.this,
										"添加失败：" + error.getMessage(),
										Toast.LENGTH_SHORT).show();

							}
						}, User.class);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 创建时间选择器对话框
	 */
	private void showTimePickerDialog() {

		OnTimeSetListener onTimeSetListener = new OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Pads hour and minute to two digits, e.g. 9 and 5 become "09:05", which keeps the
				// HH:mm shape the save parser needs.
				String hour = "";
				String min = "";
				if (hourOfDay < 10) {
					hour = "0" + hourOfDay;
				} else {
					hour = hourOfDay + "";
				}
				if (minute < 10) {
					min = "0" + minute;
				} else {
					min = minute + "";
				}
				showTimeView.setText(hour + ":" + min);

				mTimePickerDialog.dismiss();

			}
		};

		// The dialog starts at the current hour and minute in 24-hour mode (the final true).
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		mTimePickerDialog = new TimePickerDialog(this, onTimeSetListener,
				hourOfDay, minute, true);

	}

	/**
	 * 创建日期选择对话框
	 */
	private void showDatePickerDialog() {
		// The fields year, monthOfYear and dayOfMonth only give the dialog its starting date; the
		// callback's parameters shadow them, so a pick changes the displayed text but not these
		// fields.
		datePickerDialog = new DatePickerDialog(AddOnlineCalendar.this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear 从 0 开始，显示时加 1
						if (dayOfMonth < 10) {
							// monthOfYear < 9 means the shown month (monthOfYear + 1) is below 10
							// and needs a leading zero, e.g. index 8 with day 7 shows year/09/07;
							// the early return stops the later setText from overwriting the padded
							// text.
							if (monthOfYear < 9) {
								showDateView.setText(year + "/" + "0"
										+ (monthOfYear + 1) + "/" + "0"
										+ dayOfMonth);

								return;
							}
							showDateView.setText(year + "/" + (monthOfYear + 1)
									+ "/" + "0" + dayOfMonth);
						} else {
							if (monthOfYear < 9) {
								showDateView.setText(year + "/" + "0"
										+ (monthOfYear + 1) + "/" + dayOfMonth);
								return;
							}
							showDateView.setText(year + "/" + (monthOfYear + 1)
									+ "/" + dayOfMonth);
						}

					}
				}, year, monthOfYear, dayOfMonth);
	}

}
