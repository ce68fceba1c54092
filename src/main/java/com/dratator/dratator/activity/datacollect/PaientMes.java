/*
 * Runs a screen for entering one patient's details: a form header (name, birth date, height,
 * weight, phone, ID and patient numbers, plus night hours and clinic blood pressure when the
 * caller passes where "8") sits above a paged, searchable list of the doctor's followed patients
 * loaded through BaseVolley. findIDs reads the caller's "where", "sn" and optional "info" extras,
 * wires the widgets to this activity and requests the first page. Tapping a list row copies that
 * patient into the form. The confirm button snapshots the form into fields, validates it in
 * IsMesAllIn, and posts it. On success it returns the filled NewPatientInfo and server uid to the
 * caller as the activity result, with an Intent chosen by "where". Paging state (start, limit,
 * size) and the shared followUserData list tie the search, refresh and load-more paths together.
 */
package com.dratator.dratator.activity.datacollect;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Const;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.datacollect.adapter.MyPaientAdapter;
import com.dratator.dratator.data.FollowUserData;
import com.dratator.dratator.data.NewPatientInfo;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;
import com.dratator.dratator.widget.NumberPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements the listener interfaces itself so each widget can be given this. onClick overrides a
 * click handler from BaseActivity, because this class's own interface list has none.
 */
public class PaientMes extends BaseActivity implements DatePickerDialog.OnDateSetListener, OnRefreshListener, OnLoadMoreListener, MyPaientAdapter.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private LinearLayout ll_birth;
    private TextView tv_birth;
    private TextView tv_sure;
    private TextView et_nightstart, et_nightend;
    private EditText et_name;
    private EditText et_high;
    private EditText et_weight;
    private EditText et_phone;
    private EditText et_mes;
    private EditText et_paient_search;
    private EditText paient_id;
    private EditText paient_number;
    private EditText et_shousuo, et_shuzhang;
    private BaseVolley baseVolley;
    /**
     * The same list object is handed to MyPaientAdapter, so responses change it in place and then
     * call notifyDataSetChanged rather than replacing it.
     */
    private List<FollowUserData> followUserData = new ArrayList<>();
    private MyPaientAdapter adapter;
    private RecyclerView lv_paientme;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Gender code sent to the server. It is seeded "0", may take the raw value from prefilled info
     * or a tapped row, and is reset to "1" or "2" by SavePaientMes from the male button just
     * before validation.
     */
    private String sex;
    private String searchKey;
    /**
     * Holds result.more from the last page response; onLoadMore only requests another page while
     * it is positive.
     */
    private int size;
    /**
     * Page size; with start it forms the offset window sent to getMyFollowPaient, and both are
     * reset to 20 and 0 whenever a new search starts.
     */
    private int limit = 20;
    private int start = 0;
    private LinearLayout ll_nightstart, ll_nightend;
    /**
     * Hour strings copied from the night start/end TextViews at save time. They are parsed as
     * integers only when where is "8", and are then passed back as result extras.
     */
    public String NightStart, NightEnd;
    private User user;
    private TextView tv_number;
    private String sn;
    private View headerview;
    private TextView barTitle;
    private ImageView bar_bottom_line;
    private ImageView bar_left_image;
    private String name;
    private String high;
    private String weight;
    private String phone;
    private String mes;
    private String patcode;
    /**
     * Caller code. "8" shows the blood-pressure section and adds the night-span and BP checks, and
     * each code picks the Intent used for the result.
     */
    private String where;
    private NewPatientInfo patientInfo;
    private String idnumber;
    private String age;
    private String pat_code;
    private String shousuoBP;
    private String shuzhangBP;
    private View bpwLayout;
    private RadioGroup rg_zhenshixueya;
    private RadioGroup rg_jiangyazhiliao;
    /**
     * "1" when the clinic-BP radio group has any answer other than the "don't know" one, which
     * makes both BP fields mandatory in IsMesAllIn; "0" otherwise.
     */
    private String ClinicBP;
    /**
     * "0", "1" or "2" from the treatment radio group; it stays null if the user never picks one
     * and is still passed as an extra.
     */
    private String BPTreatment;

    @Override
    public void setContentView() {
        setContentView(R.layout.layout_pientmes);
    }

    @Override
    public void findIDs() {
        where = getIntent().getStringExtra("where");
        sn = getIntent().getStringExtra("sn");
        barTitle = (TextView) findViewById(R.id.bar_title);
        barTitle.setText(R.string.paient_message);
        bar_left_image = (ImageView) findViewById(R.id.bar_left_image);
        lv_paientme = (RecyclerView) findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        lv_paientme.setLayoutManager(layoutManager);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bar_bottom_line = (ImageView) findViewById(R.id.bar_bottom_line);
        // Inflated without a parent and registered as the adapter's header, so the form scrolls
        // together with the patient rows.
        headerview = LayoutInflater.from(this).inflate(R.layout.paientmes_header, null);
        user = Preferences.getUserInfo();
        sex = "0";
        ClinicBP = "0";
        et_name = (EditText) headerview.findViewById(R.id.et_name);
        tv_number = (TextView) headerview.findViewById(R.id.tv_number);
        tv_birth = (TextView) headerview.findViewById(R.id.tv_birth);
        ll_birth = (LinearLayout) headerview.findViewById(R.id.ll_birth);
        et_high = (EditText) headerview.findViewById(R.id.et_high);
        et_weight = (EditText) headerview.findViewById(R.id.et_weight);
        et_phone = (EditText) headerview.findViewById(R.id.et_phone);
        paient_id = (EditText) headerview.findViewById(R.id.paient_id);
        paient_number = (EditText) headerview.findViewById(R.id.paient_number);
        et_mes = (EditText) headerview.findViewById(R.id.et_mes);
        et_paient_search = (EditText) headerview.findViewById(R.id.et_paient_search);
        tv_sure = (TextView) headerview.findViewById(R.id.tv_sure);
        rg_sex = (RadioGroup) headerview.findViewById(R.id.profile_sex_radio_group);
        rb_male = (RadioButton) headerview.findViewById(R.id.male);
        bpwLayout = headerview.findViewById(R.id.bpw_layout);
        rg_zhenshixueya = (RadioGroup) headerview.findViewById(R.id.zhenshi_bpw_radio_group);
        rg_jiangyazhiliao = (RadioGroup) headerview.findViewById(R.id.jiangyazhiliao_radio_group);
        et_shousuo = (EditText) headerview.findViewById(R.id.et_shousuoya);
        et_shuzhang = (EditText) headerview.findViewById(R.id.et_shuzhuangya);
        et_nightstart = (TextView) headerview.findViewById(R.id.et_nightstart);
        et_nightend = (TextView) headerview.findViewById(R.id.et_nightend);
        ll_nightstart = (LinearLayout) headerview.findViewById(R.id.ll_nightstart);
        ll_nightend = (LinearLayout) headerview.findViewById(R.id.ll_nightend);
        // Code "8" makes the blood-pressure and night-hours section visible; other codes leave the
        // layout's own visibility.
        if (where.equals("8")) {
            bpwLayout.setVisibility(View.VISIBLE);
        }
        bar_bottom_line.setVisibility(View.VISIBLE);
        baseVolley = BaseVolley.getInstance(this);
        ll_birth.setOnClickListener(this);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        rg_sex.setOnCheckedChangeListener(this);
        rg_zhenshixueya.setOnCheckedChangeListener(this);
        rg_jiangyazhiliao.setOnCheckedChangeListener(this);
        tv_number.setText(sn);
        // The search box is empty at this point, so the first request fetches the unfiltered first
        // page; passing true makes the response replace the list contents.
        searchKey = et_paient_search.getText().toString();
        getMyFollowUser(true, searchKey);
        adapter = new MyPaientAdapter(this, followUserData);
        adapter.addHeadView(headerview);
        adapter.setOnItemClickListener(this);
        lv_paientme.setAdapter(adapter);
        //调用方传入的患者信息
        patientInfo = (NewPatientInfo) getIntent().getSerializableExtra("info");
        if (patientInfo != null) {//有数据
            if (StringUtils.isNotEmptyWithTrim(patientInfo.getUserName()))
                et_name.setText(patientInfo.getUserName());
            // Birth date is rebuilt from the stored age, not from a stored date.
            initInfoAge();
            //判断出生年份能否合规，
            if (StringUtils.isNotEmptyWithTrim(patientInfo.getHeight()))
                et_high.setText(patientInfo.getHeight());
            if (StringUtils.isNotEmptyWithTrim(patientInfo.getWeight()))
                et_weight.setText(patientInfo.getWeight());
            if (StringUtils.isNotEmptyWithTrim(patientInfo.getGender())) {
                // Gender "0" checks the male button and any other non-blank value checks the
                // female one; sex keeps the raw value until save recomputes it.
                rg_sex.check(patientInfo.getGender().equals("0") ?
                        R.id.male : R.id.fmale
                );
                sex = patientInfo.getGender();
            }
            if (StringUtils.isNotEmptyWithTrim(patientInfo.getPatCode()))
                paient_number.setText(patientInfo.getPatCode());
        } else patientInfo = new NewPatientInfo();
        //搜索
        et_paient_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search hides the keyboard, resets paging to the first 20 rows and replaces the
                // list with results for the typed key. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(PaientMes.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchKey = et_paient_search.getText().toString();
                    start = 0;
                    limit = 20;
                    getMyFollowUser(true, searchKey);
                    return true;
                }
                return false;
            }
        });
        //搜索框内容发生改变
        et_paient_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box reloads the unfiltered list from the first page. The saved
                // searchKey is cleared as well.
                if (s.length() == 0) {
                    searchKey = "";
                    start = 0;
                    limit = 20;
                    getMyFollowUser(true, "");
                }
            }
        });
    }

    private void initInfoAge() {
        // Takes the current moment, replaces only its year with Utils.getBirthday of the patient's
        // age, and keeps today's month, day and time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar date = Calendar.getInstance(Locale.CHINA);
        date.set(Calendar.YEAR, Utils.getBirthday(patientInfo.getAge()));
        int mMonth = date.get(Calendar.MONTH);
        int mDay = date.get(Calendar.DAY_OF_MONTH);
        // A computed year after the current one gives a future date, so the field is cleared and
        // shows an error. The current year itself passes, because the calendar was captured before
        // isValidBirthday reads the clock.
        if (!isValidBirthday(date.getTime())) {
            tv_birth.setText("");
            tv_birth.setError(getString(R.string.date_error));
        } else {
            tv_birth.setError(null);
            String days = sdf.format(date.getTime());
            tv_birth.setText(days);
        }
    }

    /**
     * isloadmore true means replace: the list is cleared before rows are added, as for a new
     * search or the first page. False appends the next page at the current start offset.
     */
    private void getMyFollowUser(final boolean isloadmore, String key) {
        baseVolley.getMyFollowPaient(start, limit, key, new BaseVolley.ResponseListener<FollowUserData[]>() {
            @Override
            public void onResponse(Result<FollowUserData[]> result) {
                if (isloadmore)
                    followUserData.clear();
                if (result.data != null) {
                    // result.more is kept so onLoadMore can tell whether another page exists.
                    size = result.more;
                    for (int i = 0; i < result.data.length; i++) {
                        followUserData.add(result.data[i]);
                    }
                    lv_paientme.setEnabled(true);
                    adapter.notifyDataSetChanged();
                    if (size > 0)//还有更多
                        swipeToLoadLayout.setLoadingMore(true);
                    else //已经加载完了
                        swipeToLoadLayout.setLoadingMore(false);
                    // onLoad then stops both the refresh and load-more indicators whatever branch
                    // was taken above.
                    onLoad();
                } else {
                    // A first-page response with no data empties the list, and any response with no
                    // data disables the RecyclerView. The success branch above enables it again.
                    if (isloadmore)
                        followUserData.clear();
                    lv_paientme.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    lv_paientme.setEnabled(false);
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PaientMes.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                // A failed appended page rolls start back by one page so the next load-more
                // retries the same offset. Example: start 20 is advanced to 40 by onLoadMore, the
                // request fails, start returns to 20, and the next load-more asks for 40 again.
                if (!isloadmore)
                    start -= limit;
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        // The birth-date row is registered in findIDs; these are the remaining click targets, all
        // routed to onClick.
        bar_left_image.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        ll_nightstart.setOnClickListener(this);
        ll_nightend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_image:
                // The back arrow goes through the same confirm-exit dialog as the hardware back
                // key.
                dialog();
                break;
            case R.id.ll_birth://生日
                try {
                    showDatePicker();
                } catch (Exception e) {
                    e.printStackTrace();
                    // showDatePicker throws only when parsing its fixed fallback or minimum date
                    // strings fails; the user sees this toast in that case.
                    Toast.makeText(this, "日期不可小于1900年",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_nightstart:
                // The picker writes its value into the night-start TextView, found again by id.
                // The starting value is parsed from that TextView's current text, which must
                // therefore hold an integer or parseInt throws NumberFormatException.
                NumberPickerDialog np1 = new NumberPickerDialog(this,
                        new NumberPicker.OnValueChangeListener() {

                            @Override
                            public void onValueChange(NumberPicker picker,
                                                      int oldVal, int newVal) {
                                TextView endText = (TextView) findViewById(R.id.et_nightstart);
                                endText.setText("");
                                endText.setText("" + newVal);
                            }
                        }, 23, 0, 22);
                np1.setCurrentValue(Integer.parseInt(et_nightstart.getText().toString()));
                np1.show();
                break;
            case R.id.ll_nightend:
                NumberPickerDialog npd = new NumberPickerDialog(this,
                        new NumberPicker.OnValueChangeListener() {

                            @Override
                            public void onValueChange(NumberPicker picker,
                                                      int oldVal, int newVal) {
                                TextView endText = (TextView) findViewById(R.id.et_nightend);
                                endText.setText("" + newVal);
                            }
                        }, 23, 0, 6);
                // Same rule as the start picker: the night-end text must already be an integer for
                // the dialog to open.
                npd.setCurrentValue(Integer.parseInt(et_nightend.getText().toString()));
                npd.show();
                break;
            case R.id.tv_sure:
                // Without a network connection nothing is read from the form or validated; only a
                // toast is shown.
                if (!Utils.isNetworkConnected(this)) {
                    Toast.makeText(this, "没有连接网络", Toast.LENGTH_SHORT).show();
                } else {
                    SavePaientMes();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies every form field into member strings before validating. This matters because
     * getAddFollowUser's response callback reads those members later, not the widgets.
     */
    private void SavePaientMes() {
        name = et_name.getText().toString();
        high = et_high.getText().toString();
        weight = et_weight.getText().toString();
        phone = et_phone.getText().toString();
        mes = et_mes.getText().toString();
        age = tv_birth.getText().toString();
        patcode = paient_number.getText().toString();
        idnumber = paient_id.getText().toString();
        pat_code = paient_number.getText().toString();
        shousuoBP = et_shousuo.getText().toString();
        shuzhangBP = et_shuzhang.getText().toString();
        NightStart = et_nightstart.getText().toString();
        NightEnd = et_nightend.getText().toString();
        // Any state other than male checked, including no selection, sends "2", so sex is never
        // null when IsMesAllIn checks it.
        if (rb_male.isChecked()) {
            sex = "1";
        } else {
            sex = "2";
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uname", name);
        map.put("birthday", age);
        map.put("height", high);
        map.put("weight", weight);
        map.put("sex", sex);
        map.put("mobile", phone);
        map.put("patcode", patcode);
        map.put("idnumber", idnumber);
        // Auth tokens come from the stored user each time, while doctor_uid comes from the user
        // captured in findIDs.
        map.put("oauth_token", Preferences.getUserInfo().oauth_token);
        map.put("oauth_token_secret", Preferences.getUserInfo().oauth_token_secret);
        map.put("doctor_uid", user.uid);
        // The request is sent only when every check passes; each failing check has already shown
        // its own toast.
        if (IsMesAllIn()) {
            getAddFollowUser(map);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: name, serial number
     * sn, birth date text, sex, height and weight present, weight and height non-zero, ID number,
     * phone, and for where "8" the night span and clinic BP. Number parsing is not caught here, so
     * a height such as "170.5" (Integer.parseInt) or non-numeric BP text throws
     * NumberFormatException instead of showing a toast.
     */
    private boolean IsMesAllIn() {
        if (StringUtils.isNotEmptyWithTrim(name)) {
            if (StringUtils.isNotEmptyWithTrim(sn)) {
                if (StringUtils.isNotEmptyWithTrim(age)) {
                    if (sex != null) {
                        if (StringUtils.isNotEmptyWithTrim(high)) {
                            if (StringUtils.isNotEmptyWithTrim(weight)) {
                                // Weight is parsed as a double, so decimals like "65.5" pass,
                                // while height must be a whole number.
                                if (Double.parseDouble(weight) != 0) {//强制性验证
                                    if (Integer.parseInt(high) != 0) {
                                        // Only when the stored part-3 configuration id is "2" is
                                        // the ID number required; blank or the literal "0" then
                                        // counts as missing.
                                        if (Preferences.getPart3Conf().id.equals("2") && (!StringUtils.isNotEmptyWithTrim(idnumber) || idnumber.equals("0"))) {
                                            Toast.makeText(PaientMes.this, "请填写正确的身份证号", Toast.LENGTH_SHORT).show();
                                            return false;
                                        } else {
                                            // Phone length must be between 11 and 14 characters
                                            // inclusive; its content is not checked.
                                            if (StringUtils.isNotEmptyWithTrim(phone) && phone.length() >= 11 && phone.length() <= 14) {
                                                if (where.equals("8")) {
                                                    int nightend = Integer.parseInt(NightEnd);
                                                    int nightstart = Integer.parseInt(NightStart);
                                                    // The night span wraps around midnight. Start 22 and
                                                    // end 6 give -16, plus 24 is 8 hours, accepted.
                                                    // Start 20 and end 9 give 13, rejected as over 12.
                                                    // Equal hours give 0, rejected.
                                                    int subhours = nightend - nightstart;
                                                    if (subhours < 0) {
                                                        subhours += 24;
                                                    }
                                                    if (subhours > 12) {
                                                        Toast.makeText(PaientMes.this, "夜间开始时间和夜间结束时间跨度不能大于12个小时", Toast.LENGTH_SHORT).show();
                                                        return false;
                                                    } else if (subhours == 0) {
                                                        Toast.makeText(PaientMes.this, "夜间开始时间和夜间结束时间跨度必须大于0", Toast.LENGTH_SHORT).show();
                                                        return false;
                                                    } else {
                                                        if ("1".equals(ClinicBP)) {
                                                            if (StringUtils.isNotEmptyWithTrim(shousuoBP) && StringUtils.isNotEmptyWithTrim(shuzhangBP)) {
                                                                // Each BP value must lie in 0..299 inclusive; the
                                                                // range is checked only when ClinicBP is "1".
                                                                if (Integer.parseInt(shousuoBP) < 0 || Integer.parseInt(shousuoBP) > 299) {
                                                                    Toast.makeText(PaientMes.this, "请填写正确的收缩压", Toast.LENGTH_SHORT).show();
                                                                    return false;
                                                                } else if (Integer.parseInt(shuzhangBP) < 0 || Integer.parseInt(shuzhangBP) > 299) {
                                                                    Toast.makeText(PaientMes.this, "请填写正确的舒张压", Toast.LENGTH_SHORT).show();
                                                                    return false;
                                                                }
                                                            } else {
                                                                Toast.makeText(PaientMes.this, "请填写正确的收缩压或舒张压", Toast.LENGTH_SHORT).show();
                                                                return false;
                                                            }
                                                        }
                                                    }
                                                }
                                                // Reached once all earlier checks pass, both for
                                                // where "8" after the night and BP checks and for
                                                // every other code.
                                                return true;
                                            } else {
                                                Toast.makeText(PaientMes.this, "请填写正确电话", Toast.LENGTH_SHORT).show();
                                                return false;
                                            }
                                        }
                                    } else {
                                        Toast.makeText(PaientMes.this, "请填写正确的身高", Toast.LENGTH_SHORT).show();
                                        return false;
                                    }

                                } else {
                                    Toast.makeText(PaientMes.this, "请填写正确的体重", Toast.LENGTH_SHORT).show();
                                    return false;
                                }

                            } else {
                                Toast.makeText(PaientMes.this, "请填写体重", Toast.LENGTH_SHORT).show();
                                return false;
                            }

                        } else {
                            Toast.makeText(PaientMes.this, "请填写身高", Toast.LENGTH_SHORT).show();
                            return false;
                        }

                    } else {
                        Toast.makeText(PaientMes.this, "请选择性别", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                } else {
                    Toast.makeText(PaientMes.this, "请填写出生年月", Toast.LENGTH_SHORT).show();
                    return false;
                }

            } else {
                Toast.makeText(PaientMes.this, "请填写序列号", Toast.LENGTH_SHORT).show();
                return false;
            }

        } else {
            Toast.makeText(PaientMes.this, "请填写姓名", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * On a response with data it fills patientInfo from the values SavePaientMes saved, converts
     * the birth date text into whole years, sets the activity result with the patient and
     * result.data.uid, and finishes. A "where" outside the listed codes sets no result and leaves
     * the screen open. A response without data shows the server's msg, and a network error shows a
     * fixed toast.
     */
    public void getAddFollowUser(HashMap map) {
        baseVolley.performPostRequest(Const.ServerUrl.NEW_GET_ADDFOLLOWUSER, map, new BaseVolley.ResponseListener<User>() {
            @Override
            public void onResponse(Result<User> result) {
                if (result.data != null) {
                    patientInfo.setUserName(name);//添加用户成功
                    try {
                        // Converts the yyyy-MM-dd birth date into whole years; on failure age
                        // keeps the value SavePaientMes stored.
                        age = getAge(parse(tv_birth.getText().toString())) + "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    patientInfo.setBirthday(tv_birth.getText().toString());
                    patientInfo.setAge(Integer.parseInt(age));
                    patientInfo.setHeight(high);
                    patientInfo.setWeight(weight);
                    patientInfo.setMobile(phone);
                    patientInfo.setGender(sex);
                    patientInfo.setPatCode(patcode);
                    patientInfo.setIdnumber(idnumber);
                    // Each code picks the component class for the result Intent. Codes "1", "2",
                    // "7" and "10" all use the same class, and only "8" adds the BP, treatment and
                    // night-hour extras.
                    if (StringUtils.isNotEmptyWithTrim(where) && "1".equals(where)) {
                        setResult(RESULT_OK, new Intent(PaientMes.this, DeviceDetail4LePlusActivity.class).
                                putExtra("user", patientInfo).putExtra("uid", result.data.uid));
                        finish();
                    } else if (StringUtils.isNotEmptyWithTrim(where) && "2".equals(where)) {
                        setResult(RESULT_OK, new Intent(PaientMes.this, DeviceDetail4LePlusActivity.class).
                                putExtra("user", patientInfo).putExtra("uid", result.data.uid));
                        finish();
                    } else if (StringUtils.isNotEmptyWithTrim(where) && "3".equals(where)) {
                        setResult(RESULT_OK, new Intent(PaientMes.this, DeviceDetailSP10Activity.class).
                                putExtra("user", patientInfo).putExtra("uid", result.data.uid));
                        finish();
                    } else if (StringUtils.isNotEmptyWithTrim(where) && "4".equals(where)) {
                        setResult(RESULT_OK, new Intent(PaientMes.this, HistoryDataActivity.class).
                                putExtra("user", patientInfo).putExtra("uid", result.data.uid));
                        finish();
                    } else if (StringUtils.isNotEmptyWithTrim(where) && "5".equals(where)) {
                        setResult(RESULT_OK, new Intent(PaientMes.this, DataCachaActivity.class).
                                putExtra("user", patientInfo).putExtra("uid", result.data.uid));
                        finish();
                    } else if (StringUtils.isNotEmptyWithTrim(where) && "6".equals(where)) {
                        setResult(RESULT_OK, new Intent(PaientMes.this, DataList.class).
                                putExtra("user", patientInfo).putExtra("uid", result.data.uid));
                        finish();
                    } else if (StringUtils.isNotEmptyWithTrim(where) && "7".equals(where)) {
                        setResult(RESULT_OK, new Intent(PaientMes.this, DeviceDetail4LePlusActivity.class).
                                putExtra("user", patientInfo).putExtra("uid", result.data.uid));
                        finish();
                    } else if (StringUtils.isNotEmptyWithTrim(where) && "8".equals(where)) {
                        setResult(RESULT_OK, new Intent(PaientMes.this, DeviceDetail4BPWActivity.class).
                                putExtra("user", patientInfo).putExtra("uid", result.data.uid)
                                .putExtra("ClinicSystolicBP", shousuoBP)
                                .putExtra("ClinicDiastolicBP", shuzhangBP)
                                .putExtra("ClinicBP", ClinicBP)
                                .putExtra("BPTreatment", BPTreatment)
                                .putExtra("NightStart", NightStart)
                                .putExtra("NightEnd", NightEnd)
                        );
                        finish();
                    } else if (StringUtils.isNotEmptyWithTrim(where) && "10".equals(where)) {
                        setResult(RESULT_OK, new Intent(PaientMes.this, DeviceDetail4LePlusActivity.class).
                                putExtra("user", patientInfo).putExtra("uid", result.data.uid));
                        finish();
                    } else if (StringUtils.isNotEmptyWithTrim(where) && "11".equals(where)) {
                        setResult(RESULT_OK, new Intent(PaientMes.this, DeviceDetail4NewDuoCanActivity.class).
                                putExtra("user", patientInfo).putExtra("uid", result.data.uid));
                        finish();
                    }

                } else {
                    Toast.makeText(PaientMes.this, result.msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PaientMes.this, "请求失败", Toast.LENGTH_LONG).show();
            }
        }, User.class);
    }

    /***
     * 日历控件
     *
     * @throws Exception
     */
    private void showDatePicker() throws Exception {
        // The dialog starts on the date already in the field, or on today when the field is empty.
        // The month is raised by one because Calendar.MONTH counts from 0 while the text format
        // counts from 1.
        Calendar date = Calendar.getInstance(Locale.CHINA);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        String timeHint = tv_birth.getText().toString();
        String time = TextUtils.isEmpty(timeHint) ? (year + "-" + month + "-" + day)
                : timeHint;
        Date d;
        try {
            d = sdf.parse(time);
        } catch (ParseException e) {
            // Field text that cannot be parsed falls back to a fixed start date instead of
            // failing.
            d = sdf.parse("2018-01-01");
        }
        Calendar date2 = Calendar.getInstance(Locale.CHINA);
        date2.setTime(d);
        int mYear = date2.get(Calendar.YEAR);
        int mMonth = date2.get(Calendar.MONTH);
        int mDay = date2.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dat = new DatePickerDialog(this,
                AlertDialog.THEME_HOLO_LIGHT, this, mYear, mMonth,
                mDay);
        DatePicker datePicker = dat.getDatePicker();
        datePicker.setMinDate(0);
        // The selectable range runs from the start of 1900 to the current moment, which matches
        // the under-1900 rule in onItemClick.
        datePicker.setMinDate(sdf.parse("1900-01-01").getTime());
        datePicker.setMaxDate(System.currentTimeMillis());
        dat.show();
    }

    /**
     * 覆写这个方法,选择好日期后立执行的动作
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // monthOfYear from the picker is 0-based, the same as Calendar.MONTH, so it is set
            // without adjustment. The time of day stays at the current time, which keeps a today
            // selection at or before now.
            Calendar date = Calendar.getInstance(Locale.CHINA);
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, monthOfYear);
            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (!isValidBirthday(date.getTime())) {
                tv_birth.setText("");
                tv_birth.setError(getString(R.string.date_error));
                Toast.makeText(this, "请选择正确的出生年月", Toast.LENGTH_SHORT).show();
            } else {
                tv_birth.setError(null);
                String days = sdf.format(date.getTime());
                tv_birth.setText(days);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the date is not after the current moment; a date equal to now counts as valid.
     */
    private boolean isValidBirthday(Date date) {
        long now = System.currentTimeMillis();
        return new Date(now).compareTo(date) >= 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 结束刷新和加载更多
     */
    private void onLoad() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted so leaving always goes through the confirmation dialog.
        dialog();
    }

    protected void dialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Before finishing, a broadcast with this action string is sent so that any
                // receiver registered for it can react to the exit.
                Intent intent = new Intent("receiver_action_finish_50s");
                sendBroadcast(intent);
                PaientMes.this.finish();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * rb_male alone decides the sex code sent by SavePaientMes; rg_sex is used to check a button
     * when data is prefilled.
     */
    private RadioGroup rg_sex;
    private RadioButton rb_male;

    /**
     * Parses the strict yyyy-MM-dd form written to the birth-date field, throwing ParseException
     * on other text.
     */
    public Date parse(String strDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.parse(strDate);
    }

    /**
     * Counts whole years: the year difference, minus one if this year's birthday has not yet
     * arrived. Example: born 30 years before the current year, in the current month, with the
     * birth day later than today: 30 minus 1 gives 29. A birth month earlier than the current one
     * keeps 30.
     */
    public int getAge(Date birthDay) throws Exception {
        Calendar cal = Calendar.getInstance();
        if (cal.before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    @Override
    public void onRefresh() {
        onLoad();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // size comes from the last page response. With no more rows the indicator is stopped and a
        // toast is shown; otherwise the offset moves forward one page (start 0 becomes 20 with
        // limit 20) and the page is appended.
        if (size <= 0) {
            swipeToLoadLayout.setLoadingMore(false);
            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
        } else {
            start += limit;
            getMyFollowUser(false, searchKey);
        }
    }

    public static final int REQUEST_CODE = 1001;

    @Override
    public void onItemClick(View view, int position) {
        // Copies the tapped patient into the form fields; gender "0" checks male and any other
        // non-blank value checks female, matching the prefill rule in findIDs.
        FollowUserData item = followUserData.get(position);
        if (item != null) {
            et_name.setText(item.getUname());
            et_high.setText(item.getHeight());
            et_weight.setText(item.getWeight());
            et_phone.setText(item.getMobile());
            et_mes.setText(item.getMore());
            paient_id.setText(item.getIdnumber());
            paient_number.setText(item.getPatcode());
            if (StringUtils.isNotEmptyWithTrim(item.sex)) {
                rg_sex.check(item.sex.equals("0") ?
                        R.id.male : R.id.fmale
                );
                sex = item.sex;
            }
            String birthday = item.getBirthday();
            // Slash-separated birthdays are normalised to dashes so the year can be split off. A
            // blank value or a year before 1900 leaves the field empty instead, matching the date
            // picker's minimum.
            if (birthday.contains("/"))
                birthday = birthday.replace("/", "-");
            String[] split = birthday.split("-");
            if (StringUtils.isEmptyWithTrim(birthday))
                tv_birth.setText("");
            else if (Integer.parseInt(split[0]) < 1900) {
                tv_birth.setText("");
            } else tv_birth.setText(birthday);
        }
        // Scrolls back to the top so the filled-in header form is visible.
        lv_paientme.smoothScrollToPosition(0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.zhenshi_bpw_radio_group) {
            // The "don't know" answer clears and locks both BP fields and sets ClinicBP to "0".
            // Any other answer unlocks them, sets "1" and moves focus with the keyboard to the
            // diastolic field.
            if (checkedId == R.id.no_know) {
                hideInput();
                ClinicBP = "0";
                et_shuzhang.setEnabled(false);
                et_shousuo.setEnabled(false);
                et_shuzhang.setText("");
                et_shousuo.setText("");
            } else {
                showInput(et_shuzhang);
                ClinicBP = "1";
                et_shuzhang.setEnabled(true);
                et_shousuo.setEnabled(true);
            }
        } else if (group.getId() == R.id.jiangyazhiliao_radio_group) {
            // Treatment answers map to "0" for don't know, "1" for yes and "2" for no; other ids
            // leave BPTreatment unchanged.
            if (checkedId == R.id.jiangya_no_know) {
                BPTreatment = "0";
            } else if (checkedId == R.id.jiangya_yes) {
                BPTreatment = "1";
            } else if (checkedId == R.id.jiangya_no) {
                BPTreatment = "2";
            }
        } else if (group.getId() == R.id.sex_group) {
            // Male maps to "1" and any other checked id to "2", the same codes SavePaientMes
            // sends.
            if (checkedId == R.id.male) {
                sex = "1";//1代表男
            } else {
                sex = "2";//2代表女性
            }
        }
    }

    // 打开软键盘
    public void showInput(final EditText et) {
        // Focus is requested first so that showSoftInput has the field as the focused view to
        // attach the keyboard to.
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    // 隐藏软键盘
    protected void hideInput() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window has no decor view yet; in that case no window
        // token exists and the hide call is skipped.
        View v = getWindow().peekDecorView();
        if (null != v) {
            inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
