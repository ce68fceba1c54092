/*
 * Shows a paged list of reports for a chosen date range, with four filter buttons: this week, this
 * month, three months, or a custom range picked in a popup. Every range change, pull-to-refresh
 * and load-more goes through getData. getData asks BaseVolley for one page and fills the shared
 * reports list that the adapter displays. The active range lives in popStartTime and popEndTime as
 * yyyy-MM-dd strings, so refresh and load-more repeat whatever filter was last applied. page,
 * size, selectTag and isOkBtn carry paging and highlight state between callbacks. initData must
 * run before the custom button is used, because it builds the popup whose text views that button
 * fills.
 */
package com.dratator.dratator.activity.mycenter;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.mycenter.ReportCenterAdapter;
import com.dratator.dratator.data.ReportCenterAllData;
import com.dratator.dratator.data.ReportCenterReportData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.DateUtil;
import com.dratator.dratator.widget.MyPopWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 报表中心
 * Activity
 */

public class ReportCenterActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener{

    private static final String TAG = "ReportCenterActivity" ;

    /**
     * page counts from 1 and goes back to 1 on every new range or refresh. limit is the page size
     * sent with each request and is also used to work out whether more pages remain.
     */
    private int page = 1,limit = 20;
    private boolean isOkBtn = false; //pop点击取消,弹出框选择日期后,ok按钮样式根据pop pop关闭监听
    private int selectTag  = 0 ;  //0 本周  ,1 本月 ,2 三个月 ,3 自定义
    private ImageView barLeftImage;
    private TextView title;
    private ImageView customImage,barBottomLine;
    private TextView listEmptyText , startTimeText,endTimeText,
            textLineView,customText,benzhouText,benyueText,threeMonthText ;
    private ListView mListView;
    private ProgressBar loading;
    private View customView ;
    private ReportCenterAdapter mAdapter ;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Range bounds as yyyy-MM-dd strings. The week start, month start and today are fixed in
     * initData. popStartTime and popEndTime hold the range last applied and feed refresh,
     * load-more and the popup's text fields.
     */
    private String benzhouStartTime,benyueStartTime,currentDay,popStartTime,popEndTime ;
    /**
     * Tracks whether the custom popup is showing, so the custom button toggles it; the dismiss
     * listener clears it.
     */
    private boolean isShowPop = false;
    /**
     * At most one date dialog exists at a time. It is built on a tap of a date field and set back
     * to null when a date is set or the dialog is cancelled, so the next tap builds a fresh one
     * seeded from the field's text.
     */
    private DatePickerDialog datePickerDialog = null;
    private BaseVolley volley ;
    private PopupWindow pop ;
    /**
     * 0 while more pages remain, -1 once the loaded rows reach the total; onLoadMore checks it
     * before asking for another page.
     */
    private int size = 0;
    private RelativeLayout rl_loading ;

    /**
     * Backing list shared with the adapter; it is changed in place and the adapter is notified,
     * never replaced.
     */
    private ArrayList<ReportCenterReportData> reports = new ArrayList<>() ;

    @Override
    public void setContentView() {
        //绑定布局文件
        setContentView(R.layout.activity_report_center);
        //初始化ActionBar
        initActionBar();
    }

    /**
     * Sets the title and shows the back arrow, which closes the activity, plus the bar's bottom
     * line.
     */
    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText(R.string.report_center);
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
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        mListView = (ListView) findViewById(R.id.swipe_target);
        benzhouText = (TextView) findViewById(R.id.benzhou_radio_id);
        benyueText = (TextView) findViewById(R.id.benyue_radio_id);
        threeMonthText = (TextView) findViewById(R.id.three_month_radio_id);
        customText = (TextView) findViewById(R.id.custom_radio_id);
        customView = findViewById(R.id.custom_id);
        customImage = (ImageView) findViewById(R.id.custom_arrow_id);
        textLineView = (TextView) findViewById(R.id.text_line_id);
        listEmptyText = (TextView) findViewById(R.id.list_empty_text);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        loading = (ProgressBar) findViewById(R.id.loading);
        // Above API 22 the progress bar gets a separate indeterminate drawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            Drawable drawable = getResources().getDrawable(R.drawable.loading_api23);
            loading.setIndeterminateDrawable(drawable);
        }
        mAdapter = new ReportCenterAdapter(this,reports);
        mListView.setAdapter(mAdapter);
    }

    public void showLoading(){
        rl_loading.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole overlay; the inner progress bar's visibility is left alone and is set again
     * by showLoading.
     */
    public void hideLoading(){
        rl_loading.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // Range bounds are kept as yyyy-MM-dd strings and turned into timestamps only when a
        // request is built.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date beginDate = DateUtil.getBeginDayOfWeek();
        benzhouStartTime = simpleDateFormat.format(beginDate);
        popStartTime = benzhouStartTime ;

        Date beginDayOfMonth = DateUtil.getBeginDayOfMonth();
        benyueStartTime = simpleDateFormat.format(beginDayOfMonth) ;

        Date currentD = new Date();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        currentDay  = simpleDateFormat.format(currentD) ;
        popEndTime = currentDay ;

        volley = BaseVolley.getInstance(this);
        // The first load uses this week's range, matching selectTag 0, with today's all-day value
        // from getSecondAllDayTime as the end.
        getData(true, DateUtil.Date2Stamp(benzhouStartTime),getSecondAllDayTime(currentDay));
        // Builds the popup once; its text views are needed later by the custom button and the OK
        // handler.
        initPop();
    }

    /**
     * Divides DateUtil.getAllDayTime's millisecond value by 1000 to send seconds, so 1700000000000
     * becomes "1700000000". A non-numeric value makes parseLong throw NumberFormatException.
     */
    private String getSecondAllDayTime(String currentDay) {
        String allDayTime = DateUtil.getAllDayTime(currentDay);
        long l = Long.parseLong(allDayTime);
        return String.valueOf(l / 1000L);
    }

    /**
     * Requests one page for beginTime..endTime using the current page and limit. isRefresh marks a
     * first page: it resets the empty view before the call and clears the list when the answer
     * arrives. A load-more appends instead and gives its page back if the call fails.
     */
    private void getData(final boolean isRefresh, String beginTime, String endTime) {
        if(isRefresh){
            listEmptyText.setVisibility(View.GONE);
            swipeToLoadLayout.setVisibility(View.VISIBLE);
            swipeToLoadLayout.setLoadMoreEnabled(true);
        }

        volley.getReportCenter(beginTime, endTime, page, limit, new BaseVolley.ResponseListener<ReportCenterAllData>() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.e(TAG, "onErrorResponse: " + e.getErrorCode() + e.getMessage() );
                // On error only the loading views are cleared and a load-more gives back its
                // page. The list stays as it was.
                if (!isRefresh){
                    page--;
                }
                hideLoading();
                onLoad();
            }

            @Override
            public void onResponse(Result<ReportCenterAllData> response) {
                if (isRefresh){
                    // A refresh clears the list as soon as any response arrives, so an
                    // unsuccessful refresh leaves the list empty.
                    reports.clear();
                    mAdapter.notifyDataSetChanged();
                }
                if(response.data != null && response.isSuccess()){
                    int count = response.data.count;
                    Log.e(TAG, "onResponse: " + count );
                    ArrayList<ReportCenterReportData> list = response.data.list;
                    if(count > 0){
                        listEmptyText.setVisibility(View.GONE);
                        swipeToLoadLayout.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setLoadMoreEnabled(true);
                        reports.addAll(list);
                        // count is the server's total, and comparing it with the rows covered so
                        // far decides whether another page exists. With count 45 and limit 20,
                        // page 2 gives 45 - 40 = 5, so size is 0. Page 3 gives -15, so size
                        // becomes -1 and the next load-more only shows a toast.
                        int i = count - (page * limit);
                        if(i > 0){
                            size = 0;
                        }else{
                            size = -1;
                        }
                        mAdapter.notifyDataSetChanged();
                    }else{
                        // A total of zero swaps the list for the empty text and turns off
                        // load-more.
                        listEmptyText.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setVisibility(View.GONE);
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                }else{
                    Log.e(TAG, "onResponse: " + response.msg );
                    // An unsuccessful load-more takes back the page it advanced, so the next
                    // attempt asks for the same page.
                    if (!isRefresh){
                        page--;
                    }
                }
                // Both branches end by hiding the overlay and stopping the swipe indicators.
                hideLoading();
                onLoad();
            }
        }) ;
    }

    @Override
    public void setListener() {
        // The activity is the click listener for all four filter buttons; onClick dispatches on
        // the view id.
        benzhouText.setOnClickListener(this);
        benyueText.setOnClickListener(this);
        threeMonthText.setOnClickListener(this);
        customView.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1 with the range last applied.
        page = 1;
       getData(true, DateUtil.Date2Stamp(popStartTime) , getSecondAllDayTime(popEndTime));
    }

    @Override
    public void onLoadMore() {
        // size below zero means the last response already covered the total, so no request is
        // made.
        if (size < 0){
            Toast.makeText(this, getResources().getString(R.string.have_no_more_data), Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);//无更多数据
        }else{
            page++;
            getData(false, DateUtil.Date2Stamp(popStartTime), getSecondAllDayTime(popEndTime));
        }
    }

    /**
     * Stops both the refresh and load-more animations, whichever was running.
     */
    private void onLoad() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onClick(View v) {
        // Cleared on every tap, so a popup closed without OK makes the dismiss listener restore
        // the previous highlight.
        isOkBtn = false ;
        switch (v.getId()){
            case R.id.benzhou_radio_id:
                setBg(benzhouText);
                selectTag = 0 ;
                popStartTime = benzhouStartTime ;
                popEndTime = currentDay ;
                page = 1 ;
                getData(true, DateUtil.Date2Stamp(popStartTime) , getSecondAllDayTime(popEndTime));
                break;
            case R.id.benyue_radio_id:
                setBg(benyueText);
                selectTag = 1 ;
                popStartTime = benyueStartTime ;
                popEndTime = currentDay ;
                page = 1 ;
                getData(true, DateUtil.Date2Stamp(popStartTime) , getSecondAllDayTime(popEndTime));
                break;
            case R.id.three_month_radio_id:
                setBg(threeMonthText);
                selectTag = 2 ;
                // The three-month start is computed by DateUtil at tap time, not stored in
                // initData.
                popStartTime = DateUtil.getThreeMonthDate();
                popEndTime = currentDay ;
                page = 1 ;
                getData(true, DateUtil.Date2Stamp(popStartTime) , getSecondAllDayTime(popEndTime));
                break;
            case R.id.custom_id:
                // The custom button toggles the popup. Opening it fills the fields with the range
                // last applied and shows the up arrow; the filter and list stay unchanged until
                // OK.
                if (isShowPop){
                    pop.dismiss();
                }else{
                    pop.showAsDropDown(textLineView);
                    startTimeText.setText(popStartTime);
                    endTimeText.setText(popEndTime);
                    isShowPop = true ;
                    setCustomBg(R.drawable.jiantou_up);
                }
                break;
        }
    }

    /**
     * Resets all four buttons to gray with the custom arrow pointing down, then highlights the
     * given button.
     */
    private void setBg(TextView textV){
        benzhouText.setBackground(getResources().getDrawable(R.drawable.report_center_circle_gray_bg));
        benzhouText.setTextColor(getResources().getColor(R.color.color_777777));
        benyueText.setBackground(getResources().getDrawable(R.drawable.report_center_circle_gray_bg));
        benyueText.setTextColor(getResources().getColor(R.color.color_777777));
        threeMonthText.setBackground(getResources().getDrawable(R.drawable.report_center_circle_gray_bg));
        threeMonthText.setTextColor(getResources().getColor(R.color.color_777777));
        customView.setBackground(getResources().getDrawable(R.drawable.report_center_circle_gray_bg));
        customText.setTextColor(getResources().getColor(R.color.color_777777));
        customImage.setImageDrawable(getResources().getDrawable(R.drawable.jiantou_down));
        textV.setBackground(getResources().getDrawable(R.drawable.report_center_circle_checked_bg));
        textV.setTextColor(getResources().getColor(R.color.color_white));
    }

    /**
     * Highlights the custom button with the given arrow drawable and grays the other three.
     */
    private void setCustomBg(int id){
        benzhouText.setBackground(getResources().getDrawable(R.drawable.report_center_circle_gray_bg));
        benzhouText.setTextColor(getResources().getColor(R.color.color_777777));
        benyueText.setBackground(getResources().getDrawable(R.drawable.report_center_circle_gray_bg));
        benyueText.setTextColor(getResources().getColor(R.color.color_777777));
        threeMonthText.setBackground(getResources().getDrawable(R.drawable.report_center_circle_gray_bg));
        threeMonthText.setTextColor(getResources().getColor(R.color.color_777777));
        customView.setBackground(getResources().getDrawable(R.drawable.report_center_circle_checked_bg));
        customText.setTextColor(getResources().getColor(R.color.color_white));
        customImage.setImageDrawable(getResources().getDrawable(id));
    }

    private void initPop(){
       final View popView = LayoutInflater.from(this).inflate(R.layout.bpw_dongtai_custom_popwindow, null);
        // The popup fills the screen; tapping the pop_empty_id area dismisses it.
        pop = new MyPopWindow(popView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        pop.setContentView(popView);
        // A transparent background together with outside-touchable lets taps outside the content
        // close the popup.
        pop.setBackgroundDrawable(new ColorDrawable(0));
        pop.setOutsideTouchable(true);
        pop.setTouchable(true);
        //pop消失监听
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPop = false ;
                // When the popup closes without a valid OK, the highlight goes back to the filter
                // in selectTag; 3 shows the custom button with the white down arrow.
                if (!isOkBtn){
                    switch (selectTag){
                        case 0:
                            setBg(benzhouText);
                            break;
                        case 1:
                            setBg(benyueText);
                            break;
                        case 2:
                            setBg(threeMonthText);
                            break;
                        case 3:
                            setCustomBg(R.drawable.jiantou_white_down);
                            break;
                    }
                }
            }
        });

        //获取时间布局
        View start = popView.findViewById(R.id.start_time_id);
        final View end = popView.findViewById(R.id.end_time_id);
        //ok按钮布局
        TextView okbtn = (TextView) popView.findViewById(R.id.ok_btn_id);
        View view = popView.findViewById(R.id.pop_empty_id);
        startTimeText = (TextView) popView.findViewById(R.id.start_time_text);
        endTimeText = (TextView) popView.findViewById(R.id.end_time_text);
        //开始时间按钮监听
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog already waiting is shown again unchanged, still bound to the field it
                // was built for. A new one allows start dates from one year before now up to the
                // end field's date, or up to now when that text gives no time.
                if (datePickerDialog == null){
                    showDatePickerDialog(startTimeText) ;
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    String startTime = endTimeText.getText().toString();
                    String time = DateUtil.getTime(startTime);
                    if(time != null && !time.equals("")){
                        long timeLong = Long.parseLong(time);
                        // One year here is 365 × 86,400,000 = 31,536,000,000 milliseconds before
                        // the current time.
                        datePicker.setMinDate(System.currentTimeMillis() - (365L * 24L * 60L * 60L * 1000L)) ;
                        datePicker.setMaxDate(timeLong) ;
                    }else{
                        long systemTime = System.currentTimeMillis() ;
                        datePicker.setMinDate(systemTime - (365L * 24L * 60L * 60L * 1000L)) ;
                        datePicker.setMaxDate(systemTime) ;
                    }
                }
                datePickerDialog.show();
            }
        });

        //结束时间按钮监听
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end date may range from one year before now up to now.
                if (datePickerDialog == null){
                    showDatePickerDialog(endTimeText) ;
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    long systemTime = System.currentTimeMillis() ;
                    datePicker.setMinDate(systemTime - (365L * 24L * 60L * 60L * 1000L)) ;
                    datePicker.setMaxDate(systemTime) ;
                }
                datePickerDialog.show();
            }
        });

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start becomes that day's time and the end the day's all-day value, both in
                // milliseconds and then divided by 1000. A null from either DateUtil call means
                // the text could not be read, so only a toast is shown.
                String startDate = DateUtil.getTime(startTimeText.getText().toString()) ;
                String endDate = DateUtil.getAllDayTime(endTimeText.getText().toString());
                if(startDate == null  || endDate == null){
                    Toast.makeText(ReportCenterActivity.this, "请选择正确的日期", Toast.LENGTH_SHORT).show();
                }else{
                    long startTime = Long.parseLong(startDate) / 1000L ;
                    long endTime = Long.parseLong(endDate) / 1000L;
                    // Accepted when DateUtil.equation of the two times is from 0 to 365; other
                    // values keep the popup open and show a toast.
                    if(DateUtil.equation(startTime, endTime) < 366 && DateUtil.equation(startTime,endTime) >= 0) { //时间大于一天, 小于一年
                        // isOkBtn is set before dismiss, so the dismiss listener leaves the custom
                        // highlight in place.
                        isOkBtn = true ;
                        customImage.setImageDrawable(getResources().getDrawable(R.drawable.jiantou_white_down));
                        pop.dismiss();
                        selectTag = 3 ;
                        page = 1 ;
                        // These seconds are sent as they are rather than through Date2Stamp. The
                        // popup's texts are then stored so later refresh and load-more reuse the
                        // same range.
                        getData(true, Long.toString(startTime), Long.toString(endTime));
                        popStartTime = startTimeText.getText().toString();
                        popEndTime = endTimeText.getText().toString();
                    }else{
                        Toast.makeText(ReportCenterActivity.this, "所选日期必须大于一天小于一年，请重新选择", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        //空白部分监听
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }



    private void showDatePickerDialog(final TextView text){
        // The field holds yyyy-MM-dd, and its parts seed the dialog with the month lowered by 1
        // because DatePickerDialog counts months from 0. An empty field seeds today.
        String date = text.getText().toString().trim();
        String[] split = date.split("-");

        int year ;
        int monthOfYear ;
        int dayOfMonth ;

        if (date == null || date.equals("")){
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR); //获取当前年份
            monthOfYear = c.get(Calendar.MONTH);//获取当前月份
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
        }else{
            year = Integer.parseInt(split[0]);
            monthOfYear= Integer.parseInt(split[1]) -1 ;
            dayOfMonth = Integer.parseInt(split[2]);
        }

        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker dp, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Builds yyyy-MM-dd from the picker's zero-based month: monthOfYear 8 gives "09"
                // and 9 gives "10". Days under 10 get a leading zero, so day 5 with monthOfYear 2
                // ends in "-03-05".
                String dateTime = year + "-"
                        + ((monthOfYear < 9) ? "0" + (monthOfYear + 1) : ""
                        + (monthOfYear + 1))
                        + "-"
                        + ((dayOfMonth < 10) ? "0" + dayOfMonth : ""
                        + dayOfMonth);
                // Dates after now are rejected with a toast, and the field keeps its text.
                boolean isValidDate = isValidBirthday(calendar.getTime());

                if (!isValidDate) {
                    Toast.makeText(ReportCenterActivity.this, "请选择正确的日期", Toast.LENGTH_SHORT).show();
                } else {
                    text.setText(dateTime);
                }
                // Clearing the field on every exit path lets the next tap build a dialog for
                // whichever field was tapped.
                datePickerDialog = null ;
            }
        }, year, monthOfYear, dayOfMonth);

        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                datePickerDialog = null ;
            }
        });
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                datePickerDialog = null ;
            }
        });
    }

    /**
     * True unless the given date is later than the current instant. A date set to today passes
     * because its time of day came from an earlier Calendar.getInstance, taken before nowDate is
     * read.
     */
    private boolean isValidBirthday(Date calendar) {
        boolean isValid = true;
        Date nowDate = new Date(System.currentTimeMillis());
        int compareTo = nowDate.compareTo(calendar);
        if (compareTo < 0) {
            isValid = false;
            return isValid;
        }

        return isValid;
    }

}
