/*
 * Collects a new patient's details from a form and sends them to the server through
 * BaseVolley.createPatient. Each text field's watcher copies its trimmed text into a matching
 * String field, the two radio groups map to "0"/"1" codes, the spinner picks a group id and the
 * date picker fills the birthday. On a submit tap, IsMesAllIn checks these cached values before
 * CreateUser sends them. findIDs must build the group lists and adapter before initData's response
 * arrives, and setListener relies on the action-bar views found during setContentView. On success
 * the activity finishes and flags the patient list for refresh.
 */
package com.dratator.dratator.activity.mypaient;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.dratator.dratator.data.User;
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

public class CreatePatientActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener {
	private static final String TAG = "CreatePatientActivity";

	private TextView title;
	private ImageView barRightImage;
	private ImageView barBottomLine;
	private ImageView barLeftImage;
	private EditText nameText = null;
	private TextView birthdayText = null;
	private EditText heightText = null;
	private EditText weightText = null;
	private EditText phoneText = null;
	private RadioGroup sexRadioGroup = null;
	private RadioButton manButton = null;
	private RadioButton womanButton = null;
	private RadioGroup iscdsRadioGroup = null;
	private RadioButton iscdsButton = null;
	private RadioButton nocdsButton = null;
	private Spinner spinner = null;
	private ArrayAdapter<String> arr_adapter = null;
	/**
	 * Display names for the spinner. This list is kept index-aligned with groups, so a spinner
	 * position picks the GroupInfo at the same index.
	 */
	private ArrayList<String> data_list = null;
	// 下拉框对应的数据
	private ArrayList<GroupInfo> groups = null;
	private EditText idtext = null;
	private TextView createBtn = null;
	/**
	 * Cached form values written by the watchers, the radio listener, the spinner and onDateSet.
	 * IsMesAllIn checks these, not the views, and CreateUser sends them; the text-derived ones
	 * stay null until their field is first edited.
	 */
	private String name;
	private String birthday;
	private String sex;
	private String iscds;
	private String height;
	private String mobile;
	private String weight;
	private String idnumber;
	private String groupId;
	private String groupName;
	private String paientnum;

	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	private DatePickerDialog datePickerDialog = null;
	private BaseVolley volley;
	private EditText paient_number;

	@Override
	public void setContentView() {
		// initActionBar runs after the layout is inflated because its findViewById calls need
		// these views to exist.
		setContentView(R.layout.activity_create_patient);
		initActionBar();
	}

	@Override
	public void findIDs() {
		spinner = (Spinner) findViewById(R.id.spinner);
		// 数据源
		data_list = new ArrayList<String>();
		groups = new ArrayList<GroupInfo>();
		// The default group sits at index 0 with id "0", so a patient is filed there when no
		// server group is chosen or the group request fails.
		GroupInfo d = new GroupInfo();
		d.groupid = "0";
		d.groupname = getResources().getString(R.string.moren_fenzu);
		groups.add(d);
		data_list.add(getResources().getString(R.string.moren_fenzu));
		groupId = "0";
		// 适配器
		arr_adapter = new ArrayAdapter<String>(this, R.layout.fenzu_text_item, data_list);
		// 设置样式
		arr_adapter.setDropDownViewResource(R.layout.fenzu_text_item);
		spinner.setAdapter(arr_adapter);

		nameText = (EditText) findViewById(R.id.paient_name);
		birthdayText = (TextView) findViewById(R.id.paient_birthday);
		heightText = (EditText) findViewById(R.id.paient_height);
		weightText = (EditText) findViewById(R.id.paient_weight);
		phoneText = (EditText) findViewById(R.id.paient_phone);
		idtext = (EditText) findViewById(R.id.paient_id);
		paient_number = (EditText) findViewById(R.id.paient_number);
		sexRadioGroup = (RadioGroup) findViewById(R.id.m_radiogroup);
		manButton = (RadioButton) findViewById(R.id.paient_sex_man);
		womanButton = (RadioButton) findViewById(R.id.paient_sex_woman);
		// The cached code is set next to each preset button, so the value matches the checked
		// button even though no change event is seen for this preset.
		manButton.setChecked(true);
		sex = "0";
		iscdsRadioGroup = (RadioGroup) findViewById(R.id.iscds_group);
		iscdsButton = (RadioButton) findViewById(R.id.is_iscds);
		nocdsButton = (RadioButton) findViewById(R.id.no_iscds);
		nocdsButton.setChecked(true);
		iscds = "0";
		createBtn = (TextView) findViewById(R.id.submit_id);

		// Height takes digits only and weight also accepts a decimal point, which matches
		// IsMesAllIn parsing height with Integer.parseInt and weight with Double.parseDouble.
		heightText.setInputType(InputType.TYPE_CLASS_NUMBER);
		weightText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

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
				// A prompt appears on every edit that leaves the field empty or zero, for example
				// after typing "0" or deleting the last digit. The text is still cached, so the
				// final check happens again in IsMesAllIn.
				if(heightText.getText().toString().trim().equals("") || Double.parseDouble(heightText.getText().toString().trim())==0 ){
					Utils.showToast(CreatePatientActivity.this, getResources().getString(R.string.input_right_height), 1000);
				}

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
				if (weightText.getText().toString().trim().equals("") || Double.parseDouble(weightText.getText().toString().trim()) == 0) {
					Utils.showToast(CreatePatientActivity.this, getResources().getString(R.string.input_right_weight), 1000);
				}
				weight = weightText.getText().toString().trim();
			}
		});

		phoneText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mobile = phoneText.getText().toString().trim();
			}
		});

		idtext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The ID number is treated as required only when the part-3 configuration id is
				// "2". The same condition gates the ID check in IsMesAllIn.
				if (Preferences.getPart3Conf().id.equals("2") && idtext.getText().toString().trim().equals("")) {
					Utils.showToast(CreatePatientActivity.this, "请填写身份号", 1000);
				}
				idnumber = idtext.getText().toString().trim();
			}
		});

		paient_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				paientnum = paient_number.getText().toString().trim();
			}
		});

	}

	@Override
	public void initData() {
		// Fetches the server's groups and appends them after the default entry, so spinner
		// positions 1 and up map to server groups.
		volley = BaseVolley.getInstance(CreatePatientActivity.this);
		volley.getGroup(new BaseVolley.ResponseListener<GroupInfo[]>() {
			@Override
			public void onErrorResponse(VolleyError e) {
				Utils.ShowToastMsg(CreatePatientActivity.this, e.toString());
			}

			@Override
			public void onResponse(Result<GroupInfo[]> result) {
				if (result.data != null && result.isSuccess()) {
					for (int i = 0; i < result.data.length; i++) {
						// Entries without a name are skipped in both lists together, so groups and
						// data_list keep the same indices.
						if (result.data[i].groupname != null) {
							GroupInfo d = new GroupInfo();
							d.groupid = result.data[i].groupid;
							d.groupname = result.data[i].groupname;
							groups.add(d);
							data_list.add(result.data[i].groupname);
						}

					}
					arr_adapter.notifyDataSetChanged();
					// After the lists grow, the earlier choice is reselected by name. For example,
					// if the default entry was already selected, indexOf returns 0 and the
					// selection stays on it.
					if (groupName != null) {
						spinner.setSelection(data_list.indexOf(groupName), true);
					}

				}
			}
		});
	}

	@Override
	public void setListener() {
		// This method registers the birthday field, the right bar image and the submit button with
		// this activity's onClick, and the two radio groups with onCheckedChanged.
		birthdayText.setOnClickListener(this);
		barRightImage.setOnClickListener(this);
		iscdsRadioGroup.setOnCheckedChangeListener(this);
		sexRadioGroup.setOnCheckedChangeListener(this);
		createBtn.setOnClickListener(this);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes groups directly, which depends on data_list and groups
				// staying aligned.
				groupId = groups.get(position).groupid;
				groupName = groups.get(position).groupname;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	private void initActionBar() {
		title = (TextView) findViewById(R.id.bar_title);
		title.setText(getResources().getString(R.string.create_paient));
		barRightImage = (ImageView) findViewById(R.id.bar_right_image);
		barRightImage.setVisibility(View.VISIBLE);
		barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
		barLeftImage.setVisibility(View.VISIBLE);
		barLeftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreatePatientActivity.this.finish();
			}
		});
		barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
		barBottomLine.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// A birthday tap opens the picker. A ParseException from the fallback parse is swallowed,
		// so no dialog appears in that case.
		if (id == R.id.paient_birthday) {
			try {
				if (datePickerDialog == null) {
					showDatePicker();
				}
			} catch (ParseException e) {
			}
		} else if (id == R.id.bar_right_image) {
			// When the other-patients screen returns, onActivityResult handles it.
			startActivityForResult(new Intent(this, ALLOtherPatientActivity.class), 1);
		} else if (id == R.id.submit_id) {
			// The patient is created only if every check passes; otherwise IsMesAllIn has already
			// shown the reason.
			if (IsMesAllIn()) {
				CreateUser();

			}

		}
	}

	/**
	 * Sends the cached form fields: sex is "0" or "1", iscds is "1" or "0", and groupId comes from
	 * the spinner (default "0").
	 */
	private void CreateUser() {
		volley.createPatient(paientnum, name, mobile, birthday, idnumber, height, weight, sex, groupId, iscds, new BaseVolley.ResponseListener<User>() {
			@Override
			public void onErrorResponse(VolleyError e) {
				Toast.makeText(CreatePatientActivity.this, getResources().getString(R.string.create_error_message), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Result<User> result) {
				// On success the screen closes and the shared Oranger flag tells the patient list
				// to refresh. A failed result shows the server's msg instead.
				if (result.data != null && result.isSuccess()) {
					Toast.makeText(CreatePatientActivity.this, getResources().getString(R.string.create_chenggong), Toast.LENGTH_SHORT).show();
					CreatePatientActivity.this.finish();
					Oranger.getInstance().setIsPaientRefresh(true);
				} else {
					Utils.ShowToastMsg(CreatePatientActivity.this, result.msg);
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One listener serves both radio groups, so the group is compared first to decide which
		// code to update.
		if (group.equals(sexRadioGroup)) {
			// Sex codes are "0" for man and "1" for woman, as the profile screens read them.
			if (checkedId == R.id.paient_sex_man) {
				sex = "0";
			} else if (checkedId == R.id.paient_sex_woman) {
				sex = "1";
			}
		} else if (group.equals(iscdsRadioGroup)) {
			if (checkedId == R.id.is_iscds) {
				iscds = "1";
			} else if (checkedId == R.id.no_iscds) {
				iscds = "0";
			}
		}
	}

	private void showDatePicker() throws ParseException {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd");
		int nYear = calendar.get(Calendar.YEAR);
		int nMonth = calendar.get(Calendar.MONTH) + 1;
		int nDate = calendar.get(Calendar.DAY_OF_MONTH);
		// The field displays slashes, so they are turned into dashes to fit the yyyy-MM-dd parser.
		String dateStr = birthdayText.getText().toString().replace("/", "-");
		Date defDate;
		if (TextUtils.isEmpty(dateStr)) {
			// Today is used when the field is empty. MONTH is zero-based, hence the +1, and
			// single-digit month or day parts still parse against MM and dd.
			dateStr = nYear + "-" + nMonth + '-' + nDate;
		}
		try {
			defDate = sformat.parse(dateStr);
		} catch (ParseException e) {
			// This fixed fallback is used whenever the field text does not parse as a date.
			defDate = sformat.parse("2018-01-01");
		}

		calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(defDate);
		nYear = calendar.get(Calendar.YEAR);
		// The month is read zero-based again because DatePickerDialog expects it that way.
		nMonth = calendar.get(Calendar.MONTH);
		nDate = calendar.get(Calendar.DAY_OF_MONTH);

		new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, this, nYear, nMonth, nDate).show();
	}

	/**
	 * Accepts any date up to the present moment. A pick of today passes because onDateSet's
	 * calendar keeps its earlier time of day, which is not after this later now.
	 */
	private boolean isValidBirthday(Date date) {
		Date now = new Date(System.currentTimeMillis());
		if (now.compareTo(date) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * The checks run in a fixed order: name, birthday, sex, height, weight, the ID when
	 * configured, a nonzero weight, a nonzero height, then the mobile number. The first failure
	 * shows its toast and returns false.
	 */
	private boolean IsMesAllIn() {
		if (StringUtils.isNotEmptyWithTrim(name)) {
			if (StringUtils.isNotEmptyWithTrim(birthday)) {
				if (sex != null) {
					if (StringUtils.isNotEmptyWithTrim(height)) {
						if (StringUtils.isNotEmptyWithTrim(weight)) {
							if(Preferences.getPart3Conf().id.equals("2")){
								if(!StringUtils.isNotEmptyWithTrim(idnumber)||idnumber.equals("0")){
									Toast.makeText(this, "请填写正确的身份证号", Toast.LENGTH_SHORT).show();
									return false;
								}
							}
							// Zero is rejected even when typed with decimals, for example "0.0"
							// parses to 0 and shows the weight prompt.
							if(Double.parseDouble(weight)!=0) {
							if(Integer.parseInt(height)!=0){
								// The mobile number must be 11 to 14 characters, so a 10-character
								// entry fails and shows the telephone prompt.
								if (StringUtils.isNotEmptyWithTrim(mobile) && mobile.length()>=11 && mobile.length()<=14) {
								return true;
							} else {
								Toast.makeText(this, getResources().getString(R.string.input_right_tel), Toast.LENGTH_SHORT).show();
								return false;
							}
							}else{
								Toast.makeText(this, getResources().getString(R.string.input_right_height), Toast.LENGTH_SHORT).show();
								return false;
							}
							}else{
								Toast.makeText(this, getResources().getString(R.string.input_right_weight), Toast.LENGTH_SHORT).show();
								return false;
							}
						} else {
							Toast.makeText(this, getResources().getString(R.string.input_weight), Toast.LENGTH_SHORT).show();
							return false;
						}
					} else {
						Toast.makeText(this, getResources().getString(R.string.input_height), Toast.LENGTH_SHORT).show();
						return false;
					}
				} else {
					Toast.makeText(this, getResources().getString(R.string.check_sex), Toast.LENGTH_SHORT).show();
					return false;
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.input_birthday), Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.input_name), Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Builds both date strings from the picked parts when the date is not in the future;
		// otherwise it clears the field and shows a hint.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		if (isValidBirthday(calendar.getTime())) {
			String month = "";
			String day = "";
			// monthOfYear is zero-based
			if (monthOfYear + 1 < 10) {
				month = "0" + (monthOfYear + 1);
			} else {
				month = "" + (monthOfYear + 1);
			}
			if (dayOfMonth < 10) {
				day = "0" + dayOfMonth;
			} else {
				day = "" + dayOfMonth;
			}

			String showDate = year + "/" + month + "/" + day;
			birthday = year + "-" + month + "-" + day;

			birthdayText.setText(showDate);
		} else {
			birthdayText.setText("");
			Toast.makeText(this, getResources().getString(R.string.birthday_tishi), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is not checked, so any RESULT_OK is passed back up and this screen
		// closes as well.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			CreatePatientActivity.this.finish();
		}
	}
}
