/*
 * Lets the user edit an existing medication record passed in through the intent under
 * "yongyaojilu_data". initData fills the form from that record, and onClick either opens a date
 * picker, opens a dose-and-unit dialog, or submits. The dose and unit are kept in the dosage and
 * unit fields rather than read back from the form's text, and only the dialog's OK button changes
 * them. The dialog holds an unconfirmed unit choice in pendingUnit until then. On save, the name,
 * days and date are checked, the fields are sent through BaseVolley, and on success a refresh flag
 * is set on Oranger and the screen finishes.
 */
package com.dratator.dratator.activity.mypaient;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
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
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.YongyaojiluData;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.DateUtil;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.widget.MyRadioGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * setListener passes this as a click listener for several views, so the click listener type has to
 * come through BaseActivity; the focus listener is implemented here for the name field.
 */
public class EditYongyaoJiluActivity extends BaseActivity implements
        View.OnFocusChangeListener {
    private TextView title;
    private ImageView barLeftImage;
    private ImageView barBottomLine;
    private EditText medcineNameEdit;
    private TextView medcineDateText;
    private EditText medcineNumberEdit;
    private TextView medcineUnitText;
    private EditText medcineDayEdit;
    private EditText medcineJianyiEdit;
    private TextView saveText;
    private View nameParentLayout;
    private static final String TAG = "EditYongyaoJiluActivity";
    private BaseVolley volley;
    private DatePickerDialog datePickerDialog = null;
    /**
     * The record being edited. Its id is sent back unchanged on save, and its other values only
     * seed the form.
     */
    private YongyaojiluData yongyaojiluData;
    /**
     * The last picked date as yyyy-MM-dd. Save reads the date from medcineDateText, not from this
     * field.
     */
    private String medcineDate;
    /**
     * A new dialog is built on every unit click, so its listener always works with the current
     * et_count.
     */
    MyMedcineCountDialog myMedcineCountDialog = null;
    /**
     * The dose amount text sent on save. It starts as the record's take_dosage and is replaced
     * only when the dialog is confirmed.
     */
    String dosage;
    double newdosage;
    /**
     * The amount field inside the dialog. It is looked up after each show() and stays null until
     * the dialog has been opened once.
     */
    EditText et_count;
    /**
     * The unit sent on save. It stays mg when the record's unit is blank.
     */
    String unit = "mg";
    /**
     * The unit selected in the dialog but not yet confirmed. It is copied into unit only on OK.
     */
    String pendingUnit;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_yongyaojilu);
        initActionBar();
    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText(R.string.edit_yongyao_jilu);
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.VISIBLE);
        // The back arrow leaves without saving.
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

    /**
     * Needs the views from findIDs and the "yongyaojilu_data" extra, because the record is read
     * without a check.
     */
    @Override
    public void initData() {
        volley = BaseVolley.getInstance(this);
        yongyaojiluData = (YongyaojiluData) getIntent().getSerializableExtra("yongyaojilu_data");
        medcineNameEdit.setText(yongyaojiluData.medicine_name);
        medcineDateText.setText(DateUtil.stampToDateD(yongyaojiluData.prescribe_time));
        medcineNumberEdit.setText(yongyaojiluData.medicine_number);
        // Shows dose and unit joined, e.g. take_dosage "5" and unit "mg" give "5mg". This label is
        // for display only and is never parsed back.
        medcineUnitText.setText(yongyaojiluData.take_dosage+yongyaojiluData.unit);
        medcineDayEdit.setText(yongyaojiluData.days_used);
        medcineJianyiEdit.setText(yongyaojiluData.suggest);
        dosage = yongyaojiluData.take_dosage;
        // A blank or whitespace-only unit leaves the mg default in place.
        if (StringUtils.isNotEmptyWithTrim(yongyaojiluData.unit)) {
            unit = yongyaojiluData.unit;
        }
    }

    @Override
    public void setListener() {
        medcineNameEdit.setOnFocusChangeListener(this);
        medcineDateText.setOnClickListener(this);
        medcineUnitText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        // When the layout around the name field gains focus, the list of suggested medicine names
        // opens.
        nameParentLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showListPopulWindow();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_id:
                editYongyaojilu();
                break;
            case R.id.tv_medcinedate:
                // The picker is built only on the first date tap and reused afterwards.
                if (datePickerDialog == null) {
                    showDatePickerDialog();
                }
                datePickerDialog.show();
                break;
            case R.id.tv_medcineunit:
                ShowMeacineCountDialog();
                break;
        }
    }

    /**
     * The checks run in the order name, days, date, and only the first failing message is shown.
     * The number and advice fields may be empty.
     */
    private void editYongyaojilu() {
        String medcineName = medcineNameEdit.getText().toString().trim();
        String medcineNumber = medcineNumberEdit.getText().toString().trim();
        String medcineDay = medcineDayEdit.getText().toString().trim();
        String medcineJianyi = medcineJianyiEdit.getText().toString().trim();
        String date = medcineDateText.getText().toString();
        // The displayed date text is turned back into a stamp. An empty result is what makes the
        // date check below fail.
        String mediceDate = DateUtil.Date2Stamp(date);
        if (StringUtils.isEmptyWithTrim(medcineName)) {
            Toast.makeText(this, "用药名称不可为空", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmptyWithTrim(medcineDay)) {
            Toast.makeText(this, "使用天数不可为空", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmptyWithTrim(mediceDate)) {
            Toast.makeText(this, "开药日期不可为空", Toast.LENGTH_SHORT).show();
        } else {
            // Dose and unit come from the dosage and unit fields, not from medcineUnitText.
            volley.editYongyaoJilu(yongyaojiluData.id, medcineName, medcineNumber, dosage, unit, medcineDay, medcineJianyi, mediceDate, new BaseVolley.ResponseListener<Boolean>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: " + error.getMessage());
                }

                @Override
                public void onResponse(Result<Boolean> result) {
                    // A null data payload counts as failure even when the result reports success.
                    // Failures are only logged, so the screen stays open for another try.
                    if (result.data == null || !result.isSuccess()) {
                        Log.e(TAG, "onResponse: " + result.msg);
                    } else {
                        Log.d(TAG, "onResponse: " + result.data);
                        // Sets a flag on the shared Oranger instance so that the screen listing
                        // records can reload.
                        Oranger.getInstance().setYongyaoRefresh(true);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Only medcineNameEdit registers this listener. Gaining focus asks for the keyboard through
     * the window's soft input mode, and losing focus hides the keyboard from that view's window.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            EditYongyaoJiluActivity.this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    /**
     * Builds a new modal list under medcineNameEdit each time the name layout gains focus. Picking
     * an item replaces the whole name text.
     */
    private void showListPopulWindow() {
        final String[] array={"茚达特罗格隆溴铵粉雾剂用胶囊","马来酸茚达特罗吸入粉雾剂"};
        final ListPopupWindow listPopupWindow =new ListPopupWindow(this);
        listPopupWindow.setAdapter(new ArrayAdapter<String >(this,android.R.layout.simple_list_item_1,array));
        listPopupWindow.setAnchorView(medcineNameEdit);
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                medcineNameEdit.setText(array[position]);
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
        // On any dismissal, whether by a pick or by touching outside, focus goes back to the name
        // field so the user can keep typing.
        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showSoftInputFromWindow(medcineNameEdit);
            }
        });
    }

    /**
     * 弹出键盘
     */
    public void showSoftInputFromWindow(EditText editView) {
        // The field is made focusable again before requestFocus, because requestFocus has no
        // effect on a view that cannot take focus.
        editView.setFocusable(true);
        editView.setFocusableInTouchMode(true);
        editView.requestFocus();
        editView.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    private void showDatePickerDialog() {
        //使用默认的提示Holo或明亮的主题
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date, not on the record's date.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(EditYongyaoJiluActivity.this, 3, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar newDate = Calendar.getInstance(Locale.CHINA);
                newDate.set(year, monthOfYear, dayOfMonth);
                // A date later than now is rejected and clears the field, which then makes save
                // fail its date check.
                if (!isValidBirthday(newDate.getTime())) {
                    medcineDateText.setText("");
                    Toast.makeText(EditYongyaoJiluActivity.this, "请选择正确的日期", Toast.LENGTH_SHORT).show();
                } else {
                    String monthStr;
                    String dayStr;
                    // monthOfYear is zero-based: 8 becomes "09" and 9 becomes "10".
                    if (monthOfYear < 9) {
                        monthStr = "0" + (monthOfYear + 1);
                    } else {
                        monthStr = "" + (monthOfYear + 1);
                    }
                    // Pads the day, e.g. 5 becomes "05", so the text always has the form
                    // yyyy-MM-dd.
                    if (dayOfMonth < 10) {
                        dayStr = "0" + dayOfMonth;
                    } else {
                        dayStr = "" + dayOfMonth;
                    }
                    String mon = year + "/" + monthStr + "/" + dayStr + " ";
                    medcineDate = year + "-" + monthStr + "-" + dayStr;
                    medcineDateText.setText(medcineDate);
                }
            }
        }, year, month, day);
    }

    /**
     * Returns false only when date lies after the current instant. newDate keeps the time of day
     * from when it was created, just before nowDate, so picking today passes.
     */
    private boolean isValidBirthday(Date date) {
        Date nowDate = new Date(System.currentTimeMillis());
        if (nowDate.compareTo(date) < 0) {
            return false;
        }
        return true;
    }

    /**
     * Opens a fresh dialog seeded with the current dosage and unit, sized to 80% of the display's
     * width and 70% of its height.
     */
    private void ShowMeacineCountDialog() {

        myMedcineCountDialog = new MyMedcineCountDialog(EditYongyaoJiluActivity.this, new MyMedcineCountDialog.PayDialogListener() {
            @Override
            public void onClick(View v) {
                String count;
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        myMedcineCountDialog.dismiss();
                        break;
                    case R.id.tv_ok:
                        count = et_count.getText().toString();
                        // Only an amount of exactly 0 counts as missing.
                        if (StringUtils.isNotEmptyWithTrim(count) &&
                                Double.parseDouble(count) != 0 &&
                                StringUtils.isNotEmptyWithTrim(pendingUnit)) {
                            // Commits the amount and the unit together. The label shows the parsed
                            // value, so an entry of "5" with ml displays as "5.0ml".
                            dosage = count;
                            unit = pendingUnit;
                            medcineUnitText.setText(Double.parseDouble(dosage) + unit);
                            myMedcineCountDialog.dismiss();
                        } else {
                            Toast.makeText(context, "请完善填写信息", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Adds one to the parsed amount, e.g. "2" becomes "3.0". An empty field is
                    // left unchanged.
                    case R.id.tv_add:
                        count = et_count.getText().toString();
                        if (StringUtils.isNotEmptyWithTrim(count)) {
                            newdosage = Double.parseDouble(count);
                            et_count.setText("" + (newdosage + 1));
                        }
                        break;
                    case R.id.tv_reduce:
                        count = et_count.getText().toString();
                        if (StringUtils.isNotEmptyWithTrim(count)) {
                            newdosage = Double.parseDouble(count);
                            // Refuses any step that would reach zero or below: 1 cannot go down,
                            // but 1.5 goes to 0.5.
                            if (newdosage - 1 <= 0) {
                                Toast.makeText(context, "用量不得小于0", Toast.LENGTH_SHORT).show();
                            } else {
                                et_count.setText("" + (newdosage - 1));
                            }

                        }
                        break;
                }
            }
        });
        // Sizing and view lookups come after show(), so they act on the dialog once it has been
        // created.
        myMedcineCountDialog.show();
        myMedcineCountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Display d = getWindowManager().getDefaultDisplay();
        int height = d.getHeight();
        int width = d.getWidth();
        Window window = myMedcineCountDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) ((width) * 0.8);
        params.height = (int) ((height) * 0.7);
        window.setAttributes(params);
        // et_count is reassigned for each new dialog, and the click listener above reads it when a
        // button is pressed.
        et_count = (EditText) myMedcineCountDialog.findViewById(R.id.et_count);
        et_count.setText(dosage);

        MyRadioGroup rg_unit = (MyRadioGroup) myMedcineCountDialog.findViewById(R.id.rg_unit);
        // Reset on each opening so that a choice left unconfirmed in an earlier dialog does not
        // carry over.
        pendingUnit = unit;
        // The dialog opens on the unit already chosen, so cancelling keeps it.
        rg_unit.check("ml".equals(unit) ? R.id.rb_ml : "U".equals(unit) ? R.id.rb_U : "万U".equals(unit) ? R.id.rb_wanU : R.id.rb_mg);
        // Maps each of the four radio ids to its unit string. The listener is attached after the
        // initial check, so seeding the selection does not trigger it.
        rg_unit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_mg) {
                    pendingUnit = "mg";
                }
                if (i == R.id.rb_ml) {
                    pendingUnit = "ml";
                }
                if (i == R.id.rb_U) {
                    pendingUnit = "U";
                }
                if (i == R.id.rb_wanU) {
                    pendingUnit = "万U";
                }
            }
        });
    }
}
