/*
 * Collects one medication record for the patient id passed in the intent and posts it to the
 * server through BaseVolley. The name comes from typing or from a two-item popup, and the start
 * date comes from a date picker that rejects future days. The amount and unit come from a count
 * dialog whose OK button stores them in fields that the save request later reads. On a successful
 * response a refresh flag is set on the Oranger singleton and the screen closes. setListener uses
 * the views looked up in findIDs, so findIDs has to run before it.
 */
package com.dratator.dratator.activity.mypaient;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.mycenter.MyMedcineCountDialog;
import com.dratator.dratator.data.AddYongyaoJiluResultData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.DateUtil;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.widget.MyRadioGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 新增用药记录界面
 */
public class AddYongyaojiluActivity extends BaseActivity implements View.OnFocusChangeListener {
    /**
     * Log tag shared by the request callbacks.
     */
    private static final String TAG = "AddYongyaojiluActivity";
    private TextView title;

    private ImageView barLeftImage;
    private ImageView barBottomLine;

    private EditText medcineNameEdit;
    private View nameParentLayout;
    private TextView medcineDateText;
    private EditText medcineNumberEdit;
    private TextView medcineUnitText;
    private EditText medcineDayEdit;
    private EditText medcineJianyiEdit;
    private TextView saveText;

    /**
     * Built lazily on the first date click and then reused, so later openings keep the last picked
     * date instead of resetting to today.
     */
    private DatePickerDialog datePickerDialog = null;
    /**
     * Last accepted date as yyyy-MM-dd; it is only written to the date text, and the save reads
     * that text rather than this field.
     */
    private String medcineDate;

    private BaseVolley volley;

    /**
     * Patient id from the "paient_uid" extra; getStringExtra gives null when the extra is absent,
     * and that null is passed to the request unchanged.
     */
    private String paient_uid;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_yongyaojilu);
        initActionBar();
    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText(R.string.new_yongyao_jilu);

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
        medcineNameEdit = (EditText) findViewById(R.id.et_medcinename);
        medcineDateText = (TextView) findViewById(R.id.tv_medcinedate);
        medcineNumberEdit = (EditText) findViewById(R.id.et_medcinenumber);
        medcineUnitText = (TextView) findViewById(R.id.tv_medcineunit);
        medcineDayEdit = (EditText) findViewById(R.id.et_medcineday);
        medcineJianyiEdit = (EditText) findViewById(R.id.et_medcinejianyi);
        saveText = (TextView) findViewById(R.id.submit_id);
        nameParentLayout = findViewById(R.id.name_parent_layout);
    }

    @Override
    public void initData() {
        // The request helper and the patient id must both be set before save is pressed, since
        // addYongyaojilu uses them without checks.
        volley = BaseVolley.getInstance(this);
        paient_uid = getIntent().getStringExtra("paient_uid");
    }

    @Override
    public void setListener() {
        medcineNameEdit.setOnFocusChangeListener(this);
        medcineDateText.setOnClickListener(this);
        medcineUnitText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        // Gaining focus on the parent layout opens the name popup again each time, so the popup is
        // rebuilt on every focus gain.
        nameParentLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    showListPopulWindow();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_id:
                addYongyaojilu();
                break;
            case R.id.tv_medcinedate:
                // Only the first click builds the dialog; every click, including the first, then
                // shows it.
                if (datePickerDialog == null) {
                    showDatePickerDialog();
                }
                datePickerDialog.show();
                break;
            case R.id.tv_medcineunit:
                // A new count dialog is built on every click on the unit text.
                ShowMeacineCountDialog();
                break;
        }
    }

    private void addYongyaojilu() {

        String medicineName = medcineNameEdit.getText().toString().trim();
        String dosage = medcineNumberEdit.getText().toString().trim();
        String day = medcineDayEdit.getText().toString().trim();
        String other = medcineJianyiEdit.getText().toString().trim();

        // The date text is converted before validation; an empty text (no date picked, or a
        // rejected future date) has to produce an empty result for the date check below to catch
        // it.
        String presdate = DateUtil.Date2Stamp(medcineDateText.getText().toString());

        // Checks run in order name, days, date, and the first failure shows a toast and returns
        // without sending anything; the number field is not checked.
        if (StringUtils.isEmptyWithTrim(medicineName)) {
            Toast.makeText(this, "用药名称不可为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmptyWithTrim(day)) {
            Toast.makeText(this, "使用天数不可为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmptyWithTrim(presdate)) {
            Toast.makeText(this, "开药日期不可为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // The local dosage (typed into the number field) shadows the field; confirmedDosage is the
        // last amount accepted by OK in the count dialog, or "" if none was. unit is the last unit
        // confirmed there.
        volley.addYongyaoJilu(paient_uid, medicineName, dosage, confirmedDosage, unit, day, other, presdate, new BaseVolley.ResponseListener<AddYongyaoJiluResultData>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, so the screen stays open with its input for
                // another try.
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
            }

            @Override
            public void onResponse(Result<AddYongyaoJiluResultData> response) {
                // Both a non-null payload and a success flag are required; otherwise the server
                // message is logged and the screen stays open.
                if (response.data != null && response.isSuccess()) {
                    Log.d(TAG, "onResponse: " + response.data.id);
                    // The flag is set before finish() so the screen returning to view can see that
                    // it must reload the medication list.
                    Oranger.getInstance().setYongyaoRefresh(true);
                    finish();
                } else {
                    Log.e(TAG, "onResponse: " + response.msg);
                }
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The name field's focus drives the keyboard: gaining focus forces it visible for this
        // window, losing it hides it using the field's own window token.
        if (hasFocus) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void showListPopulWindow() {
        // Fixed suggestions; choosing one replaces whatever was typed in the name field.
        final String[] listData = {
                "茚达特罗格隆溴铵粉雾剂用胶囊",
                "马来酸茚达特罗吸入粉雾剂"};
        final ListPopupWindow listPopulWindow = new ListPopupWindow(this);
        ArrayAdapter adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, listData);
        // The popup is anchored under the name field and made modal, so it takes input focus while
        // it is open.
        listPopulWindow.setAdapter(adapter);
        listPopulWindow.setAnchorView(medcineNameEdit);
        listPopulWindow.setModal(true);
        listPopulWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                medcineNameEdit.setText(listData[position]);
                listPopulWindow.dismiss();
            }
        });
        listPopulWindow.show();
        // Registered after show(); on any dismissal, by item click or otherwise, focus returns to
        // the name field, and onFocusChange then raises the keyboard.
        listPopulWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showSoftInputFromWindow(medcineNameEdit);
            }
        });
    }

    /**
     * Makes the field focusable again, requests focus and sets plain text input so the keyboard
     * shown is a text keyboard.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        // 请求获得焦点

        editText.requestFocus();

        editText.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * 开药日期
     */
    private void showDatePickerDialog() {

        // Today's year, month (zero-based) and day become the picker's initial selection when the
        // dialog is first built.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        //日期选择器
        datePickerDialog = new DatePickerDialog(AddYongyaojiluActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Only year, month and day are replaced, so the time of day stays the current one;
                // picking today yields a moment just before the check below, which passes, while
                // any later day fails.
                Calendar calendar = Calendar.getInstance(Locale.CHINA);

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date date = calendar.getTime();

                if (isValidBirthday(date)) {
                    String monthF = "";
                    // month is zero-based: index 8 becomes "09" and index 9 becomes "10"; likewise
                    // day 5 becomes "05", so the text is always yyyy-MM-dd.
                    if (month < 9) {
                        monthF = "0" + (month + 1);
                    } else {
                        monthF = "" + (month + 1);
                    }
                    String dayF = "";
                    if (dayOfMonth < 10) {
                        dayF = "0" + (dayOfMonth);
                    } else {
                        dayF = "" + (dayOfMonth);
                    }
                    String f = new StringBuilder().append(year).append("/").append(monthF).append("/").append(dayF).append(" ").toString();
                    medcineDate = new StringBuilder().append(year).append("-").append(monthF).append("-").append(dayF).toString();
                    medcineDateText.setText(medcineDate);
                } else {
                    // A rejected day clears the text, which later makes save stop at the date
                    // check.
                    medcineDateText.setText("");
                    Toast.makeText(AddYongyaojiluActivity.this, "请选择正确的日期", Toast.LENGTH_SHORT).show();
                }
            }

        }, year, month, day);

    }

    /**
     * True when the date is not after the current moment; equal instants count as valid.
     */
    private boolean isValidBirthday(Date date) {
        Date now = new Date(System.currentTimeMillis());
        return now.compareTo(date) >= 0;
    }

    /**
     * 剂量
     */
    MyMedcineCountDialog myMedcineCountDialog = null;
    /**
     * Last unit confirmed with OK; defaults to "mg" and is what the save request sends.
     */
    String unit = "mg";
    EditText et_count;
    /**
     * Last text read from the count field by OK, plus or minus; reopening the dialog shows it,
     * including values stepped but never confirmed.
     */
    String dosage = "";
    double newdosage;
    /**
     * Unit selected in the open dialog but not yet confirmed; OK copies it into unit.
     */
    String checkedUnit = "mg";
    /**
     * Amount accepted by the last OK, as typed; stays "" until OK succeeds once.
     */
    String confirmedDosage = "";

    private void ShowMeacineCountDialog() {

        myMedcineCountDialog = new MyMedcineCountDialog(AddYongyaojiluActivity.this, new MyMedcineCountDialog.PayDialogListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_ok:
                        dosage = et_count.getText().toString();
                        // Only an amount of exactly 0 counts as missing.
                        if (StringUtils.isNotEmptyWithTrim(dosage)
                                && Double.parseDouble(dosage) != 0
                                && StringUtils.isNotEmptyWithTrim(checkedUnit)) {
                            double d = Double.parseDouble(dosage);
                            unit = checkedUnit;
                            confirmedDosage = dosage;

                            // The parsed double is shown, so an entry of "3" displays as "3.0mg"
                            // while confirmedDosage keeps "3".
                            medcineUnitText.setText(d + unit);
                            myMedcineCountDialog.dismiss();
                        } else {
                            Toast.makeText(context, "请完善填写信息", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.tv_add:
                        // Plus adds one to the current amount, e.g. "2" becomes "3.0"; an empty
                        // field is left as it is.
                        dosage = et_count.getText().toString();
                        if (StringUtils.isNotEmptyWithTrim(dosage)) {
                            newdosage = Double.parseDouble(dosage);
                            dosage = "" + (newdosage + 1);
                            et_count.setText(dosage);
                        }
                        break;
                    case R.id.tv_reduce:
                        dosage = et_count.getText().toString();
                        if (StringUtils.isNotEmptyWithTrim(dosage)) {
                            newdosage = Double.parseDouble(dosage);
                            // Minus refuses any step that would reach zero or below: "1" and "0.5"
                            // are kept with a toast, while "2.5" becomes "1.5".
                            if (newdosage - 1 <= 0) {
                                Toast.makeText(context, "用量不得小于0", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                dosage = "" + (newdosage - 1);
                                et_count.setText(dosage);
                            }
                        }
                        break;
                    case R.id.tv_cancel:
                        // Cancel leaves unit and confirmedDosage unchanged, so the earlier
                        // confirmation still applies to the save.
                        myMedcineCountDialog.dismiss();
                        break;
                }
            }
        });
        myMedcineCountDialog.show();
        // The background is made transparent and the window is resized only after show(), using
        // the window of the now-shown dialog.
        myMedcineCountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int screenHeight = d.getHeight();
        int screenWidth = d.getWidth();
        WindowManager.LayoutParams lp = myMedcineCountDialog.getWindow().getAttributes();
        /* 获取Dialog的布局参数 */
        lp.width = (int) (screenWidth * 0.8);
        lp.height = (int) (screenHeight * 0.7);
        myMedcineCountDialog.getWindow().setAttributes(lp);


        // The count field and unit group are looked up after show(); the button listener above
        // reads et_count, so this assignment must happen before any button is pressed.
        et_count = (EditText) myMedcineCountDialog.findViewById(R.id.et_count);
        et_count.setText(dosage);
        MyRadioGroup rg_unit = (MyRadioGroup) myMedcineCountDialog.findViewById(R.id.rg_unit);
        // The dialog opens on the unit already chosen, so cancelling keeps it.
        checkedUnit = unit;
        // Any stored unit other than "ml", "U" or "万U" maps to the mg button; the check is made
        // before the listener is attached, so it does not run the listener.
        rg_unit.check("ml".equals(unit) ? R.id.rb_ml : "U".equals(unit) ? R.id.rb_U : "万U".equals(unit) ? R.id.rb_wanU : R.id.rb_mg);
        rg_unit
                .setOnCheckedChangeListener(new RadioGroup
                        .OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each button id maps to the unit string that OK will store; an id
                        // matching none of them leaves checkedUnit as it was.
                        if (checkedId == R.id.rb_mg) {
                            checkedUnit = "mg";
                        }
                        if (checkedId == R.id.rb_ml) {
                            checkedUnit = "ml";
                        }
                        if (checkedId == R.id.rb_U) {
                            checkedUnit = "U";
                        }
                        if (checkedId == R.id.rb_wanU) {
                            checkedUnit = "万U";
                        }
                    }
                });
    }

}
