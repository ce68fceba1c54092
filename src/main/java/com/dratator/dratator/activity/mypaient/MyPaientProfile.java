/*
 * Shows and edits one patient's profile: name, sex, birthday, height, weight, ID number, patient
 * code, an iscds flag and a group. setContentView reads the patient and group keys from the
 * launching Intent and builds the action bar. findIDs binds the widgets and seeds the group
 * spinner with a default entry, and initData sends two requests whose callbacks fill the form and
 * append the server's groups. Text watchers and radio listeners copy every edit into String
 * fields, and IsMesAllIn and SubmitMyPaient read those fields, not the widgets. A successful save
 * sets RESULT_OK, raises a refresh flag on Oranger and closes the screen.
 */
package com.dratator.dratator.activity.mypaient;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.data.GroupInfo;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.myPaientProfileData;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyPaientProfile extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Position i in this spinner maps to groups.get(i) and data_list.get(i), because both lists
	 * are always appended together.
	 */
	private Spinner spinner;

	private ArrayAdapter<String> arr_adapter;

	/**
	 * Parallel to data_list: entry 0 is the default group with id "0", and server groups follow in
	 * response order.
	 */
	private ArrayList<GroupInfo> groups;
	private ArrayList<String> data_list;

	/**
	 * paient_uuid keys the profile fetch in initData, while paient_uid is the id sent with the
	 * edit in SubmitMyPaient.
	 */
	private String paient_uuid;
	private String paient_uid;
	private String im_username;
	private String groupName;
	/**
	 * Starts as the Intent value and is replaced only when the user picks a spinner item, so an
	 * untouched spinner submits the original group.
	 */
	private String groupId;
	private EditText paient_id;

	private EditText paient_number;

	/**
	 * Built on the first birthday tap and reused afterwards, so later taps reopen the same picker.
	 */
	private DatePickerDialog dialog = null;

	private TextView title;
	private TextView rightText;

	private RadioGroup sexRadioGroup;

	private RadioButton manButton;

	private RadioButton womanButton;

	private RadioGroup iscdsRadioGroup;

	private RadioButton iscdsButton;

	private RadioButton nocdsButton;

	private RadioGroup vipRadioGroup;

	private RadioButton isvipButton;

	private RadioButton novipButton;

	private EditText nameText;
	/**
	 * name, sex, birthday, height and weight are what gets validated and submitted; watchers,
	 * radio listeners and the date picker keep them current.
	 */
	private String name;

	private String sex;

	private TextView birthdayText;
	private String birthday;

	private EditText heightText;
	private String height;

	private EditText weightText;
	private String weight;

	private TextView phoneText;

	private BaseVolley volley;

	/**
	 * dayOfMonth, monthOfYear and year seed the date picker; monthOfYear is zero-based like
	 * Calendar.MONTH, so July is 6.
	 */
	private int dayOfMonth;

	private int monthOfYear;

	private int year;

	/**
	 * Holds "1" or "0" once the radio group has been initialised in findIDs.
	 */
	private String iscds;
	/**
	 * A value of "0" is treated the same as no ID number, both when filling the field and in
	 * validation.
	 */
	private String idnumber;
	private String patcode;
	private ImageView barLeftImage;
	private ImageView barBottomLine;

	/**
	 * Swallows the first onItemSelected callback, so a selection the user did not make does not
	 * replace groupId and groupName.
	 */
	private boolean isAutoSelect = true;

	@Override
	public void setContentView() {
		// The layout must be set before initActionBar, which looks up the bar views in it.
		setContentView(R.layout.activity_mypaientprofile);
		Intent intent = getIntent();
		paient_uuid = intent.getStringExtra("paient_uuid");
		paient_uid = intent.getStringExtra("paient_uid");
		groupName = intent.getStringExtra("groupName");
		groupId = intent.getStringExtra("groupId");
		iscds = intent.getStringExtra("iscds");
		idnumber = intent.getStringExtra("idnumber");
		patcode = intent.getStringExtra("patcode");
		im_username = intent.getStringExtra("im_username");
		initActionBar();

	}


	@Override
	public void findIDs() {

		spinner = (Spinner) findViewById(R.id.spinner);

		// The default group is added to both lists before any server data, which keeps index 0
		// aligned in groups and data_list.
		data_list = new ArrayList<String>();
		groups = new ArrayList<GroupInfo>();
		GroupInfo info = new GroupInfo();
		info.groupid = "0";
		info.groupname = getResources().getString(R.string.moren_fenzu);
		groups.add(info);
		data_list.add(getResources().getString(R.string.moren_fenzu));
		arr_adapter = new ArrayAdapter<String>(this, R.layout.fenzu_text_item, data_list);
		arr_adapter.setDropDownViewResource(R.layout.fenzu_text_item);
		spinner.setAdapter(arr_adapter);
		nameText = (EditText) findViewById(R.id.paient_name);
		birthdayText = (TextView) findViewById(R.id.paient_birthday);
		heightText = (EditText) findViewById(R.id.paient_height);
		weightText = (EditText) findViewById(R.id.paient_weight);
		paient_id = (EditText) findViewById(R.id.paient_id);
		paient_number = (EditText) findViewById(R.id.paient_number);

		phoneText = (TextView) findViewById(R.id.paient_phone);

		sexRadioGroup = (RadioGroup) findViewById(R.id.m_radiogroup);
		sexRadioGroup.setOnCheckedChangeListener(this);
		manButton = (RadioButton) findViewById(R.id.paient_sex_man);
		womanButton = (RadioButton) findViewById(R.id.paient_sex_woman);

		vipRadioGroup = (RadioGroup) findViewById(R.id.v_radiogroup);
		vipRadioGroup.setOnCheckedChangeListener(this);
		isvipButton = (RadioButton) findViewById(R.id.is_vip);
		novipButton = (RadioButton) findViewById(R.id.not_vip);

		iscdsRadioGroup = (RadioGroup) findViewById(R.id.iscds_group);
		iscdsButton = (RadioButton) findViewById(R.id.is_iscds);
		nocdsButton = (RadioButton) findViewById(R.id.no_iscds);

		iscdsRadioGroup.setOnCheckedChangeListener(this);

		// An ID number of "0" from the Intent leaves the field empty.
		if (StringUtils.isNotEmptyWithTrim(idnumber) && !idnumber.equals("0")) {
			paient_id.setText(idnumber);
		}
		if (StringUtils.isNotEmptyWithTrim(patcode)){
			paient_number.setText(patcode);
		}

		// The listener was registered just above, so checking a button here also writes iscds; a
		// missing or other value ends up as "0".
		if (StringUtils.isNotEmptyWithTrim(iscds) && iscds.equals("1")) {
			iscdsButton.setChecked(true);
		} else {
			nocdsButton.setChecked(true);
		}

		// The tap is handled by this class's onClick, which opens the date picker.
		birthdayText.setOnClickListener(this);

		// Height takes digits only and weight allows decimals, matching the Integer.parseInt and
		// Double.parseDouble calls in IsMesAllIn.
		heightText.setInputType(InputType.TYPE_CLASS_NUMBER);
		weightText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		// Each watcher stores the trimmed text after every change, including changes made by
		// setText when the server profile arrives.
		nameText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				name = nameText.getText().toString().trim();
			}
		});
		heightText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				height = heightText.getText().toString().trim();
			}
		});
		weightText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				weight = weightText.getText().toString().trim();
			}
		});
		paient_id.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				idnumber = paient_id.getText().toString().trim();
			}
		});

		paient_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				patcode = paient_number.getText().toString().trim();
			}
		});

	}

	@Override
	public void initData() {
		volley = BaseVolley.getInstance(this);
		// Fills the form only when the response has data and reports success; a network error
		// shows its message in a toast.
		volley.getMyPaientProfile(paient_uuid, new BaseVolley.ResponseListener<myPaientProfileData>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MyPaientProfile.this, error.getMessage(), Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onResponse(Result<myPaientProfileData> response) {
				if (response.data != null && response.isSuccess()) {
					nameText.setText(response.data.nickname);
					name = response.data.nickname;
					// 性别："1" 为女，其余为男
					sex = response.data.sex;
					if ("1".equals(response.data.sex)) {
						sexRadioGroup.getChildAt(1).setClickable(true);
						sexRadioGroup.check(R.id.paient_sex_woman);
					} else {
						sexRadioGroup.getChildAt(0).setClickable(true);
						sexRadioGroup.check(R.id.paient_sex_man);
					}

					birthday = response.data.birthday;

					// Normalises slashes so later parsing can split on "-", e.g. "1985/07/09"
					// becomes "1985-07-09".
					if(StringUtils.isNotEmptyWithTrim(birthday) && birthday.contains("/")){
						birthday = birthday.replace("/", "-");
					}

					if (birthday != null && !birthday.equals("") && birthday.contains("-")) {
						String bir = birthday;
						String[] ss = bir.split("-");
						int year1 = Integer.parseInt(ss[0]);
						// Years before 1900 blank the visible text, matching the picker's
						// 1900-01-01 minimum; the birthday field keeps the server value.
						if (year1 < 1900) {
							birthdayText.setText("");
						} else {
							birthdayText.setText(ss[0] + "-" + ss[1] + "-" + ss[2] + " ");
							// Parsing the stored date seeds the picker, e.g. "1985-07-09" gives
							// year 1985, monthOfYear 6 and dayOfMonth 9.
							Calendar calendar = Calendar.getInstance();
							try {
								calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							long m = calendar.getTimeInMillis();
							year = calendar.get(Calendar.YEAR);
							monthOfYear = calendar.get(Calendar.MONTH);
							dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
							calendar.setTimeInMillis(m);
						}
					}
					// The fields are set directly and then again by the watchers when setText
					// runs, so both end up with the trimmed server values.
					height = response.data.height;
					weight = response.data.weight;
					heightText.setText(response.data.height);
					weightText.setText(response.data.weight);
					phoneText.setText(response.data.telephone);
				}
			}

		});

		// Server groups with a null name are skipped, and kept entries go into both lists together
		// so spinner positions still index groups.
		volley.getGroup(new BaseVolley.ResponseListener<GroupInfo[]>() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onResponse(Result<GroupInfo[]> response) {
				if (response.data == null || !response.isSuccess()) {
					return;
				}
				for (int i = 0; i < response.data.length; i++) {
					if (response.data[i].groupname != null) {
						GroupInfo info = new GroupInfo();
						info.groupid = response.data[i].groupid;
						info.groupname = response.data[i].groupname;
						groups.add(info);
						data_list.add(response.data[i].groupname);
					}

				}
				arr_adapter.notifyDataSetChanged();
				// Selects the Intent's group by matching its display name in data_list.
				if (groupName != null) {
					spinner.setSelection(data_list.indexOf(groupName), true);
				}
			}
		});

	}

	/**
	 * True when the chosen date is now or earlier, so today is accepted and any future date is
	 * rejected.
	 */
	private boolean isValidBirthday(Date choosedate) {
		Date currentdate = new Date(System.currentTimeMillis());// 当前时间
		return currentdate.compareTo(choosedate) >= 0;// 选择时间不晚于当前时间
	}

	@Override
	public void setListener() {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (isAutoSelect)
					isAutoSelect = false;
				else {
					// position indexes groups directly because groups and data_list are built in
					// lockstep.
					groupId = groups.get(position).groupid;
					groupName = groups.get(position).groupname;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.paient_birthday) {

			// The dialog is built once, seeded from the current birthday; later taps keep its last
			// state.
			if (dialog == null) {
				try {
					showDatePickerDialog();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			dialog.show();
		} else if (v.getId() == R.id.bar_right_text) {
			// The action bar's "complete" text submits only when every check in IsMesAllIn passes.
			if (IsMesAllIn())
				SubmitMyPaient();
		}

	}

	/**
	 * Checks run in order and the first failure shows its toast and returns false. The ID number
	 * is required only when Preferences' part-3 config id is "2". Weight "0.0" parses to 0 and
	 * height "0" parses to 0, and both are rejected.
	 */
	private boolean IsMesAllIn() {
		if (!StringUtils.isNotEmptyWithTrim(name)) {
			Toast.makeText(this, getResources().getString(R.string.input_name), Toast.LENGTH_SHORT).show();
			return false;

		} else if (!StringUtils.isNotEmptyWithTrim(birthday)) {
			Toast.makeText(this, getResources().getString(R.string.input_birthday), Toast.LENGTH_SHORT).show();
			return false;
		} else if (!StringUtils.isNotEmptyWithTrim(height)) {
			Toast.makeText(this, getResources().getString(R.string.input_height), Toast.LENGTH_SHORT).show();
			return false;
		} else if (!StringUtils.isNotEmptyWithTrim(weight)) {
			Toast.makeText(this, getResources().getString(R.string.input_weight), Toast.LENGTH_SHORT).show();
			return false;
		}else if(Preferences.getPart3Conf().id.equals("2") && (!StringUtils.isNotEmptyWithTrim(idnumber) || idnumber.equals("0") )){
			Toast.makeText(this, "请填写正确的身份证号", Toast.LENGTH_SHORT).show();
			return false;
		}

		else if (Double.parseDouble(weight) == 0) {
			Toast.makeText(this, getResources().getString(R.string.input_right_weight), Toast.LENGTH_SHORT).show();
			return false;
		} else if (Integer.parseInt(height) == 0) {
			Toast.makeText(this, getResources().getString(R.string.input_right_height), Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sends the current field values, not the widget contents, together with the group chosen in
	 * the spinner or taken from the Intent.
	 */
	private void SubmitMyPaient() {
		Log.e("MyPaientProfile", "groupId = "+groupId+"\n"
				+"paient_uid = "+paient_uid+"\n"
						+"iscds = "+iscds+"\n"
						+"birthday = "+birthday
		);
		volley.editMyPaient(patcode, name, paient_uid, sex, birthday, height, weight, groupId, iscds,idnumber, new BaseVolley.ResponseListener<Void>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MyPaientProfile.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Result<Void> response) {
				// On failure the toast appends the server's msg when a response exists; on success
				// the refresh flag tells other screens to reload before this one finishes with
				// RESULT_OK.
				if (response == null || !response.isSuccess()) {
					Toast.makeText(MyPaientProfile.this,
							getResources().getString(R.string.tijiao_shibai) + (response != null ? response.msg : ""),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					Utils.showToast(MyPaientProfile.this, getResources().getString(R.string.tijiao_chenggong), 500);
					Oranger.getInstance().setIsPaientRefresh(true);
					MyPaientProfile.this.setResult(Activity.RESULT_OK);
					MyPaientProfile.this.finish();
				}

			}

		});

	}

	/**
	 * The right text routes to onClick's submit branch, and the left image closes the screen
	 * without saving.
	 */
	private void initActionBar() {
		title = (TextView)findViewById(R.id.bar_title);
		title.setText(getResources().getString(R.string.paient_message));
		rightText = (TextView)findViewById(R.id.bar_right_text);
		rightText.setText(getResources().getString(R.string.complete));
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);
		barLeftImage = (ImageView)findViewById(R.id.bar_left_image);
		barLeftImage.setVisibility(View.VISIBLE);
		barLeftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyPaientProfile.this.finish();

			}
		});
		barBottomLine = (ImageView)findViewById(R.id.bar_bottom_line);
		barBottomLine.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the radio choice to the codes sent to the server: sex man "0" and woman "1", iscds
		// yes "1" and no "0".
		if (group.equals(sexRadioGroup)) {
			if (checkedId == R.id.paient_sex_man) {
				sex = "0";
			} else if (checkedId == R.id.paient_sex_woman) {
				sex = "1";
			}

		}
		else if (group.equals(iscdsRadioGroup)) {
			if (checkedId == R.id.is_iscds) {
				iscds = "1";
			} else if (checkedId == R.id.no_iscds) {
				iscds = "0";
			}
		}

	}

	// 时间选择器
	private void showDatePickerDialog() throws ParseException {
		// The picker opens on today when there is no birthday or its year is before 1900;
		// otherwise it opens on the stored "yyyy-MM-dd" date.
		if (StringUtils.isEmptyWithTrim(birthday)) {
			// 获得当前时间
			Calendar mycalendar = Calendar.getInstance();
			year = mycalendar.get(Calendar.YEAR);
			monthOfYear = mycalendar.get(Calendar.MONTH);
			dayOfMonth = mycalendar.get(Calendar.DAY_OF_MONTH);
		} else {

			int year1 = Integer.parseInt(birthday.split("-")[0]);
			if (year1 < 1900) {
				// 获得当前时间
				Calendar mycalendar = Calendar.getInstance();
				year = mycalendar.get(Calendar.YEAR);
				monthOfYear = mycalendar.get(Calendar.MONTH);
				dayOfMonth = mycalendar.get(Calendar.DAY_OF_MONTH);
			} else {
				// 使用已有的生日
				Calendar mycalendar = Calendar.getInstance();
				try {
					mycalendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				year = mycalendar.get(Calendar.YEAR);
				monthOfYear = mycalendar.get(Calendar.MONTH);
				dayOfMonth = mycalendar.get(Calendar.DAY_OF_MONTH);
			}

		}

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		dialog = new DatePickerDialog(this, 3, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int myyear, int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance(Locale.CHINA);
				calendar.set(Calendar.YEAR, myyear);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// A future date clears the text and shows a hint, and the birthday field keeps its
				// previous value.
				if (!isValidBirthday(calendar.getTime())) {
					birthdayText.setText("");
					Toast.makeText(MyPaientProfile.this, getResources().getString(R.string.birthday_tishi), Toast.LENGTH_SHORT)
							.show();
				} else {
					String month = "";
					if (monthOfYear < 9) {
						month = "0" + (monthOfYear + 1);
					} else {
						month = "" + (monthOfYear + 1);
					}
					String day = "";
					// Zero-padding gives a fixed "yyyy-MM-dd" form, e.g. year 2001, month 0 and
					// day 5 become "2001-01-05".
					if (dayOfMonth < 10) {
						day = "0" + dayOfMonth;
					} else {
						day = "" + dayOfMonth;
					}
					String date = myyear + "/" + month + "/" + day + " ";
					birthday = myyear + "-" + month + "-" + day;
					birthdayText.setText(birthday);
				}

			}
		}, year, monthOfYear, dayOfMonth);

		// Limits selection to the range from 1900-01-01, parsed in the default time zone, up to
		// the current moment.
		DatePicker myDatePicker = dialog.getDatePicker();
		myDatePicker.setMinDate(0);
		long timeStart = df.parse("1900-01-01").getTime();
		myDatePicker.setMinDate(timeStart);// 设置起始时间
		myDatePicker.setMaxDate(System.currentTimeMillis());// 设置结束时间

	}

}
