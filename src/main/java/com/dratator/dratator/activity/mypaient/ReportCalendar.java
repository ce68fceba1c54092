/*
 * Shows a patient's reports on a scrolling month calendar, tints each report day by severity, and
 * opens the report screen when a marked day is tapped. initData reads the patient extras and
 * computes the current month's bounds in epoch seconds. It then calls initWidgets, which makes
 * this activity the picker's controller and fetches that month. When scrolling settles,
 * onScrollStateChanged works out the bounds of the month in view and passes them through
 * updateMonthReport to getDownloadReportList. Its response is sorted and handed to fillDatas,
 * which marks the days. The year and month limits come from static fields set in initData, so
 * every instance shares them.
 */
package com.dratator.dratator.activity.mypaient;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.DayPickerView;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.andexert.calendarlistview.library.SimpleMonthAdapter.CalendarDay;
import com.andexert.calendarlistview.library.SimpleMonthAdapter.SelectedDays;
import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.ReportCalendarNewData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ReportCalendar extends BaseActivity implements
        DatePickerController {

    private TextView bar_title;
    private ProgressBar loading;
    private ImageView bar_left_image, bar_line_image;
    private ReportCalendarNewData[] datas;
    private BaseVolley volley;
    private String paient_uuid, paient_name, paient_avatar, paient_iscds, im_username;
    private HashMap<String, Object> reports = new HashMap<String, Object>();

    private DayPickerView dayPickerView;
    private static int mCurrentYear, mCurrentMonth;
    /**
     * Epoch seconds for the current month: begin is 00:00 on the 1st, and end is 00:00 on the 1st
     * of the following month.
     */
    private static long mCurrentMonthBeginTime, mCurrentMonthEndTime;
    /**
     * Keyed by a month's begin time in seconds; updateMonthReport fetches a month whose key is
     * absent.
     */
    private Map<Long, Boolean> mDownloadedMonthReport;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_reportcalendar);
    }

    @Override
    public void findIDs() {
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_left_image = (ImageView) findViewById(R.id.bar_left_image);
        bar_line_image = (ImageView) findViewById(R.id.bar_bottom_line);
        loading = (ProgressBar) findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        // From API 23 up, the spinner's indeterminate drawable is replaced with the loading_api23
        // resource.
        if (android.os.Build.VERSION.SDK_INT > 22) {
            Drawable drawableLoading = getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            loading.setIndeterminateDrawable(drawableLoading);
        }
    }

    @Override
    public void initData() {
        // The avatar, iscds, name and im_username extras are kept only to be forwarded to
        // ReportTypeActivity on a tap; the uuid also selects whose reports are fetched.
        Intent intent = getIntent();
        paient_avatar = intent.getStringExtra("avatr");
        paient_iscds = intent.getStringExtra("iscds");
        volley = BaseVolley.getInstance(this);
        paient_uuid = getIntent().getStringExtra("uuid");
        paient_name = getIntent().getStringExtra("uname");
        im_username =getIntent().getStringExtra("im_username");
        bar_title.setText(paient_name + getResources().getString(R.string.de_report));
        bar_line_image.setVisibility(View.VISIBLE);

        Calendar calendar= Calendar.getInstance();
        mCurrentYear= calendar.get(Calendar.YEAR);
        mCurrentMonth= calendar.get(Calendar.MONTH);
        // calendar becomes 00:00:00 on the 1st of this month; its milliseconds are not cleared but
        // are dropped by the divide by 1000 below.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Calendar every_month = Calendar.getInstance();
        // Setting the last day at hour 24 lets the lenient Calendar roll forward, so for a 31-day
        // month day 31 hour 24 becomes 00:00 on day 1 of the next month.
        every_month.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH ));
        every_month.set(Calendar.HOUR_OF_DAY, 24);
        every_month.set(Calendar.MINUTE, 0);
        every_month.set(Calendar.SECOND, 0);
        mCurrentMonthEndTime = every_month.getTimeInMillis() / 1000;
        mCurrentMonthBeginTime = calendar.getTimeInMillis() / 1000; //由于在显示第一个月信息的时候,onScrolled()和onDateRangeSelected()没有被调用，所以这里先初始化一下

        mDownloadedMonthReport = new HashMap<>();
        initWidgets();
    }


    @Override
    public void setListener() {
        bar_left_image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_image:
                finish();
                break;
        }
    }

    /**
     * The picker runs from month 0 of 2015 (getMinYear, getFirstMonth) to the current year and
     * month (getMaxYear, getLastMonth), which are fixed when initData runs.
     */
    @Override
    public int getMaxYear() {
        return mCurrentYear;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dayPickerView != null) {
            dayPickerView.refreshDays(); //控件的onDraw()方法会被调用
        }
    }

    /**
     * Needs the static month bounds from initData, because it fetches the current month with them
     * right after scrolling the picker there.
     */
    private void initWidgets(){
        dayPickerView = (DayPickerView)findViewById(R.id.pickerView);
        dayPickerView.setController(this);
        dayPickerView.setCanBeSelected(false);//不可选择日期
        dayPickerView.scrollToPosition(dayPickerView.getCurrentMonthPosition());
        updateMonthReport(mCurrentMonthBeginTime, mCurrentMonthEndTime);
    }

    @Override
    public int getFirstMonth() {
        return 0;
    }
    @Override
    public int getLastMonth() {
        return mCurrentMonth;
    }

    @Override
    public int getMinYear() {
        return 2015;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        // Only a day already marked by fillDatas, looked up by its yyyy-MM-dd key, opens the
        // report view; taps on other days do nothing.
        CalendarDay selectedCandy = new CalendarDay(year, month, day);
        Map<Object, CalendarDay> specifiedDays = dayPickerView.getSpecifiedDays();
        if (specifiedDays != null
                && specifiedDays.containsKey(getDateString(selectedCandy))){
            //选择了报告日期就打开报告查看页面查看报告
            Calendar calendar= Calendar.getInstance();
            // The time passed on is local midnight of the tapped day in milliseconds; set() leaves
            // the current millisecond field in place, so a sub-second remainder can remain.
            calendar.set(year, month, day, 0, 0, 0);
            long time = calendar.getTimeInMillis();
            Intent intent = new Intent(ReportCalendar.this, ReportTypeActivity.class);
            intent.putExtra("uuid", paient_uuid);
            intent.putExtra("uname", paient_name);
            intent.putExtra("time", time);
            intent.putExtra("im_username", im_username);
            intent.putExtra("avatr",paient_avatar);
            intent.putExtra("iscds",paient_iscds);
            ReportCalendar.this.startActivity(intent);
        }

    }
    @Override
    public void onDateRangeSelected(SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
    }
    @Override
    public int getRowHeight() {
        return dayPickerView.getHeight();
    }
    @Override
    public void onScrolled(int month, long time) {
    }
    /**
     * Acts only when scrolling stops. A positive time moves to the next month index, clamped to
     * the last item: month 5 of 10 items becomes 6, and month 9 stays 9. A negative time keeps the
     * index it was given. Zero leaves both bounds at 0, so the picker still snaps but
     * updateMonthReport skips the fetch.
     */
    @Override
    public void onScrollStateChanged(int month, int scrollState, long time) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            Calendar calendar = Calendar.getInstance();
            long first = 0, last = 0;
            if (time > 0) {
                month += 1;
                if (month >= dayPickerView.getItemCount()) {
                    month = dayPickerView.getItemCount() - 1;
                }
                // The end bound uses the same hour-24 roll as initData, which gives 00:00 on the
                // 1st of the following month.
                first = dayPickerView.getItemMonth(month).getTimeInMillis() / 1000; //月份开始时间
                calendar = dayPickerView.getItemMonth(month);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.HOUR_OF_DAY, 24);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                last = calendar.getTimeInMillis() / 1000; //月份结束时间
            } else if (time < 0) {
                first = dayPickerView.getItemMonth(month).getTimeInMillis() / 1000;//月份开始时间
                calendar = dayPickerView.getItemMonth(month);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.HOUR_OF_DAY, 24);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                last = calendar.getTimeInMillis() / 1000;
            }
            dayPickerView.scrollToPosition(month);//调用这个方法会导致控件的onDraw()方法被调用
            updateMonthReport(first, last);
        }
    }

    /**
     * Produces the key that onDayOfMonthSelected looks up in the picker's specified days; it
     * builds a new formatter on each call, using the default locale and time zone.
     */
    private String getDateString(CalendarDay day){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(day.getDate());
    }

    /**
     * A start of 0 or less, as sent for a zero scroll time, fetches nothing. Otherwise it fetches
     * when first is the current month's start, when the map is empty, or when first is not yet a
     * key.
     */
    protected void updateMonthReport (long first, long last) {
        if (first > 0 && (mCurrentMonthBeginTime == first || mDownloadedMonthReport.isEmpty() || !mDownloadedMonthReport.containsKey(first))) {
            getDownloadReportList(first, last);
        }
    }

    private void getDownloadReportList(long first, long last) {
        loading.setVisibility(View.VISIBLE);
        // The bounds go to the server as decimal strings of epoch seconds.
        volley.getNewMonthReport(paient_uuid, first+"", last+"", new BaseVolley.ResponseListener<ReportCalendarNewData[]>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ReportCalendar.this, getResources().getString(R.string.request_error_message), Toast.LENGTH_SHORT).show();
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Result<ReportCalendarNewData[]> response) {
                // On a failed or empty result, the calendar is left as it is and only the spinner
                // is hidden.
                if (response.data != null && response.isSuccess()) {
                    datas = response.data;
                    // 这里必须要排序，因为可能有多次问诊的报告，不排序后面累积问诊没有
                    Arrays.sort(datas);
                    fillDatas(datas);
                }
                loading.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Adds a CalendarDay for every sorted report. Reports of type 3, 20, 22, 24, 26 or 27 get a
     * colour from their severity, 0 to 3. Other types get the normal colour unless an earlier
     * typed report that day left a higher severity in lastSeverity. Days are only ever added, so
     * marks from months fetched earlier stay in the picker.
     */
    private void fillDatas(ReportCalendarNewData[] datas) {
        int severity = 0;
        int lastSeverity = 0;
        int color = getResources().getColor(R.color.color_zhengcheng);
        long lastTime = 0;

        for (int i = 0; i < datas.length; i++) {
            // report_time is in epoch seconds, hence the multiply by 1000 when building each
            // CalendarDay.
            long date = datas[i].report_time;
            if (i != 0){
                lastTime = datas[i - 1].report_time;
            }

            if (Utils.getLongToString(date).equals(Utils.getLongToString(lastTime))){
                //当前天数与前一个天数的日期相同(有可能有多个报告,显示最严重的)
                if (datas[i].getReport_type() == 3 || datas[i].getReport_type() == 20 ||
                        datas[i].getReport_type() == 22 || datas[i].getReport_type() == 24 ||
                        datas[i].getReport_type() == 26 || datas[i].getReport_type()==27) {
                    // A severity of 10, or one no higher than the day's worst so far, is replaced
                    // by that worst, so the day keeps its highest severity. For example, typed
                    // reports of 2 and then 1 on one day both paint with color_zhongdu.
                    severity = datas[i].getSeverity();
                    if (severity == 10){
                        severity = lastSeverity;
                    }
                    if (severity <= lastSeverity){
                        severity = lastSeverity;
                    }
                    // Values outside 0 to 3 match no case and keep the colour of the previous
                    // report.
                    switch (severity) {
                        case 0:
                            color = getResources().getColor(R.color.color_zhengcheng);
                            break;
                        case 1:
                            color = getResources().getColor(R.color.color_qingdu);
                            break;
                        case 2:
                            color = getResources().getColor(R.color.color_zhongdu);
                            break;
                        case 3:
                            color = getResources().getColor(R.color.color_chaozhongdu);
                            break;
                    }
                    CalendarDay kk1 = new CalendarDay(
                            date * 1000, color);
                    dayPickerView.addSpecifiedDay(kk1);
                    lastSeverity = severity;
                } else {
                    // 同一天已有更严重的报告时沿用当前颜色
                    if (lastSeverity == 0) {
                        color = getResources().getColor(R.color.color_zhengcheng);
                    }
                    CalendarDay kk1 = new CalendarDay(
                            date * 1000, color);
                    dayPickerView.addSpecifiedDay(kk1);
                }
            }else{
                if (datas[i].getReport_type() == 3 || datas[i].getReport_type() == 20 ||
                        datas[i].getReport_type() == 22 || datas[i].getReport_type() == 24 ||
                        datas[i].getReport_type() == 26 || datas[i].getReport_type() == 27) {
                    severity = datas[i].getSeverity();
                    // On a new day severity restarts: 10 and anything 0 or below become 0, while
                    // other values above 3 keep the previous colour.
                    if (severity == 10 || severity <= 0){
                        severity = 0;
                    }
                    switch (severity) {
                        case 0:
                            color = getResources().getColor(R.color.color_zhengcheng);
                            break;
                        case 1:
                            color = getResources().getColor(R.color.color_qingdu);
                            break;
                        case 2:
                            color = getResources().getColor(R.color.color_zhongdu);
                            break;
                        case 3:
                            color = getResources().getColor(R.color.color_chaozhongdu);
                            break;
                    }
                    CalendarDay kk = new CalendarDay(
                            date * 1000, color);
                    dayPickerView.addSpecifiedDay(kk);
                    lastSeverity = severity;
                }else{
                    //当前天数与前一个天数的日期不同,显示成正常颜色
                    color = getResources().getColor(R.color.color_zhengcheng);
                    CalendarDay kk = new CalendarDay(
                            date * 1000, color);
                    dayPickerView.addSpecifiedDay(kk);
                    // A non-typed report on a new day resets the day's worst severity to 0.
                    severity = 0;
                    lastSeverity = 0;
                }
            }

        }
        dayPickerView.refreshDays();
    }

    @Override
    protected boolean isUsable() {
        return !isFinishing();
    }
}
