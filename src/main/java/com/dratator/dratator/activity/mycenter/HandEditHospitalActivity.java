/*
 * Collects a hospital name and a hospital grade, then stores both locally. The grade choices come
 * from the server and are turned into radio buttons at runtime. Checking a button copies its label
 * into `grade`. The action bar's save text checks that the trimmed name is non-empty and a grade
 * is set, writes both to the private preferences file "hospital_name" under "name" and "grade",
 * and closes the screen. The name field gets focus when the views are found, and the soft keyboard
 * is requested half a second later.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.HospitalGradeData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 填写医院
 */
public class HandEditHospitalActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private BaseVolley volley;
	private ImageView leftImage;
	private TextView barTitle;
	private TextView rightText;
	private EditText mEditText;
	private RadioGroup mRadioGroup;
	/**
	 * Label text of the checked radio button; it stays null until the user picks one, and save is
	 * refused while it is null or empty.
	 */
	private String grade;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_hand_edit_hospital);
		initActionBar();
	}

	@Override
	public void findIDs() {
		mEditText = (EditText) findViewById(R.id.edit_hospital_id);
		mRadioGroup = (RadioGroup) findViewById(R.id.m_radiogroup);
		// The listener is registered before any buttons exist; it only starts firing once the
		// server's labels have been added as buttons.
		mRadioGroup.setOnCheckedChangeListener(this);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts the trimmed length, so "  abc " counts as 3; from 30 characters on, every
				// further edit shows the warning toast, but nothing here cuts the text.
				int count = mEditText.getText().toString().trim().length();
				if (count >= 30)
					Utils.showToast(HandEditHospitalActivity.this, "最多可输入30个字", 1000);

			}
		});
		forceInputViewGetFocus();
	}

	@Override
	public void initData() {
		volley = BaseVolley.getInstance(HandEditHospitalActivity.this);
		volley.getHospitalGrade(new BaseVolley.ResponseListener<HospitalGradeData>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(HandEditHospitalActivity.this,
						error.getMessage(), Toast.LENGTH_SHORT).show();
				Log.e("grade", String.valueOf(error.getMessage()));
			}

			@Override
			public void onResponse(Result<HospitalGradeData> result) {

				// On a null or failed result no buttons are created, so no grade can be picked and
				// save keeps refusing.
				if (result == null || !result.isSuccess()) {
					Toast.makeText(HandEditHospitalActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// Six labels are taken in the fixed order a3, a2, a1, COMU, EXAM, AGENT, and each
				// becomes one radio button in that order.
				ArrayList<String> list = new ArrayList<String>();
				list.add(result.data.a3);
				list.add(result.data.a2);
				list.add(result.data.a1);
				list.add(result.data.COMU);
				list.add(result.data.EXAM);
				list.add(result.data.AGENT);
				for (int i = 0; i < list.size(); i++) {
					// Buttons are built in code, so they carry no layout ids; `onCheckedChanged`
					// finds them through the id the RadioGroup gives each child when it is added.
					RadioButton radioButton=new RadioButton(HandEditHospitalActivity.this);
					radioButton.setTextColor(getResources().getColor(R.color.color_333333));
					radioButton.setButtonDrawable(R.drawable.radio_button_select);
					radioButton.setPadding(getResources().getDimensionPixelOffset(R.dimen.px20_h), 0, 0, 0);
					radioButton.setText(list.get(i));
					// Each button wraps its width and takes its height from the `px70_w`
					// dimension.
					mRadioGroup.addView(radioButton, RadioGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelOffset(R.dimen.px70_w));
				}

			}

		});

	}

	@Override
	public void setListener() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bar_right_text) {
			// The trimmed name must be non-empty; a name of spaces only is rejected with a toast.
			if (mEditText.getText().toString().trim().equals("")
					|| mEditText.getText().toString().trim() == null) {
				Toast.makeText(HandEditHospitalActivity.this, "医院不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (null == grade || grade.equals("")) {
				Toast.makeText(HandEditHospitalActivity.this, "请选择医院等级",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// `commit` writes the values synchronously, so they are already stored when
				// `finish` closes the screen.
				SharedPreferences spf = getSharedPreferences("hospital_name",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = spf.edit();
				editor.putString("name", mEditText.getText().toString().trim());
				editor.putString("grade", grade);
				editor.commit();
				finish();
			}
		}
	}

	// 提交后台
	private void submitHospital() {
		User info = Preferences.getUserInfo();
		HashMap<String, String> params = new HashMap<String, String>();
		if (info != null) {
			params.put("uid", info.uid);
			params.put("parent_dept_id", mEditText.getText().toString().trim());
			params.put("oauth_token", info.oauth_token);
			params.put("oauth_token_secret", info.oauth_token_secret);
		}
		volley.performPostRequest("http://dev.clinic-app.example:8110/api/doctors/editdetails", params,
				new BaseVolley.ResponseListener<User>() {

					@Override
					public void onResponse(Result<User> result) {
						Toast.makeText(HandEditHospitalActivity.this,
								result.msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(HandEditHospitalActivity.this,
								"修改失败：" + error.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				}, User.class);
	}

	private void initActionBar() {
		barTitle = (TextView) findViewById(R.id.bar_title);
		rightText = (TextView) findViewById(R.id.bar_right_text);
		leftImage = (ImageView) findViewById(R.id.bar_left_image);
		barTitle.setText("填写医院");
		rightText.setText("保存");
		rightText.setVisibility(View.VISIBLE);
		// The save text routes to `onClick`, which matches it by the `bar_right_text` id.
		rightText.setOnClickListener(this);
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the screen without saving anything.
				finish();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Stores the label text of the checked button rather than its position or id, so `grade`
		// holds exactly the string the server sent for that option.
		RadioButton rb = (RadioButton) findViewById(checkedId);
		grade = rb.getText().toString();
	}

	/**
	 * Requests focus at once and asks for the soft keyboard 500 ms later on a one-shot `Timer`,
	 * which cancels itself after its single run.
	 */
	private void forceInputViewGetFocus() {
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, 0);
				timer.cancel();
			}
		}, 500);
	}

}
