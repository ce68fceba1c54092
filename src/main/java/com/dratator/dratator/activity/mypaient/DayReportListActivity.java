/*
 * Shows a paged, pull-to-refresh list of one patient's reports for a single day and opens a viewer
 * screen for a tapped row. The patient id, day timestamp and case-type filter arrive as intent
 * extras in initData. Each fetch in initSpoData sends them with the user's tokens to
 * getNewAllReport, then replaces or extends spoDatas, the list the adapter draws. The fields page,
 * limit and size carry paging state between onRefresh, onLoadMore and the response callbacks. A
 * tap goes through onItemClick, which may ask for a code in a dialog before lookReport picks a
 * screen from the report's own casetype.
 */
package com.dratator.dratator.activity.mypaient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.MyPaient.DaySpoReportListAdapter;
import com.dratator.dratator.data.NewReportData;
import com.dratator.dratator.data.NewReportDataDetail;
import com.dratator.dratator.data.ReportDiagnostic;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.StringUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own refresh, load-more and row-click listener, so the layout and adapter call back
 * into the methods below.
 */
public class DayReportListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, DaySpoReportListAdapter.OnItemClickListener{
    private static final String TAG="DayReportListActivity";
    private BaseVolley volley;
    private User user;

    //data
    private String im_username ;
    /**
     * Milliseconds from the "time" extra, 0 when absent; divided by 1000 before being sent as the
     * "day" parameter.
     */
    private long start_time;
    private String paient_name;
    private String paient_uuid;
    private String paient_avatar;
    private String paient_iscds;
    /**
     * May hold a comma-separated group such as "3,20,22,24"; it is sent as the request filter and
     * also picks the title text.
     */
    private String casetype;

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ProgressBar mProgressBar;
    private DaySpoReportListAdapter mSpoAdapter;
    private TextView title;
    private ImageView barLeftImage;
    private ImageView barBottomLine;

    /**
     * Page size sent with every request; page is 1-based.
     */
    private int limit=20;
    private int page=1;
    /**
     * The adapter holds this same list instance, so rows change by clearing or adding here and
     * then notifying the adapter; reassigning the field would detach it from the adapter.
     */
    private ArrayList<NewReportDataDetail> spoDatas=new ArrayList<>();
    /**
     * Reports still left on the server after the last successful page, e.g. count 45, page 2,
     * limit 20 gives 45 - 40 = 5; zero or below means nothing is left.
     */
    private int size;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_day_report_list);
    }

    @Override
    public void findIDs() {
        swipeToLoadLayout=(SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        recyclerView=(RecyclerView)findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Built over spoDatas, so later clear() and add() calls on that list show up after
        // notifyDataSetChanged.
        mSpoAdapter=new DaySpoReportListAdapter(this,spoDatas);
        recyclerView.setAdapter(mSpoAdapter);
        //刷新与加载更多
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        //判断已经到了底部，但是还能滑动，加载更多
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Direction 1 means downward; once scrolling stops and the list cannot move
                // further down, the layout is put into the same loading-more state a pull-up
                // gesture reaches.
                if (newState== RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)){
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
        emptyView=(TextView) findViewById(R.id.empty_view);
        mProgressBar=(ProgressBar)findViewById(R.id.loading);
        // From API 23 up the indeterminate drawable is swapped; the bar stays visible until the
        // first response or error hides it.
        if (Build.VERSION.SDK_INT>22){
           Drawable drawable=getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            mProgressBar.setIndeterminateDrawable(drawable);
        }
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // The stored user supplies the tokens for every request and the is_confirmed flag checked
        // in onItemClick.
        user= Preferences.getUserInfo();
        volley= BaseVolley.getInstance(this);
        Intent intent=getIntent();
        paient_uuid=intent.getStringExtra("uuid");
        paient_name=intent.getStringExtra("uname");
        start_time=intent.getLongExtra("time",0);
        im_username=intent.getStringExtra("im_username");
        casetype=intent.getStringExtra("casetype");
        paient_avatar=intent.getStringExtra("avatr");
        paient_iscds=intent.getStringExtra("iscds");
        // Must stay after the extras are read, because the title is built from casetype and
        // paient_name.
        initActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from a report screen, so the list reloads from
        // page 1 and drops any later pages already loaded.
        page=1;
        initSpoData(true,page,limit);
    }

    /**
     * The page and limit parameters shadow the fields; the callback computes size from the
     * parameter, and a rollback must write the field through DayReportListActivity.this.
     */
    private void initSpoData(final boolean isRefresh, final int page, final int limit){
        // Only a refresh resets the empty state and re-enables load-more; a load-more request
        // leaves visibility as it is.
        if (isRefresh){
            emptyView.setVisibility(View.GONE);
            swipeToLoadLayout.setVisibility(View.VISIBLE);
            swipeToLoadLayout.setLoadMoreEnabled(true);
        }
        Map<String,String> map=new HashMap<>();
        map.put("uid",paient_uuid);
        if (StringUtils.isNotEmptyWithTrim(casetype)){
            map.put("casetype",casetype);
        }
        map.put("page", page + "");
        map.put("limit", limit + "");
        // The server gets the day in seconds, e.g. 1500000000000 ms becomes "1500000000".
        map.put("day",start_time/1000+"");
        map.put("oauth_token",user.oauth_token);
        map.put("oauth_token_secret", user.oauth_token_secret);

        volley.getNewAllReport(map, new BaseVolley.ResponseListener<NewReportData>() {
            @Override
            public void onResponse(Result<NewReportData> newReportDataResult) {
                if (newReportDataResult.data!=null && newReportDataResult.isSuccess()){
                    // count is the server's total for the whole query, not the size of this page,
                    // which is why size subtracts everything requested so far.
                    int count=Integer.parseInt(newReportDataResult.data.count);
                    //剩余未加载的条数
                    size=count-page*limit;
                    // Clearing waits for a successful response, so a failed refresh keeps the rows
                    // already shown.
                    if (isRefresh){
                        spoDatas.clear();
                    }
                    //显示要的数据
                    if (count>0){
                        for (int i=0;i<newReportDataResult.data.plist.size();i++){
                            spoDatas.add(newReportDataResult.data.plist.get(i));
                        }
                        mSpoAdapter.notifyDataSetChanged();
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setVisibility(View.GONE);
                    }
                }
                // Runs whether or not the result was successful, so an unsuccessful result ends
                // the spinners silently and leaves the list unchanged.
                mProgressBar.setVisibility(View.GONE);
                //完成刷新或者加载
                onLoad();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the request-error message, then ends both the progress bar and the swipe
                // indicators.
                showInfoNotify(getResources().getString(R.string.request_error));
                mProgressBar.setVisibility(View.GONE);
                // A failed load-more undoes the increment made in onLoadMore, so the next attempt
                // asks for the same page; a refresh is already pinned to page 1.
                if (!isRefresh){
                    DayReportListActivity.this.page-=1;
                }
                onLoad();
            }
        });
    }

    @Override
    public void setListener() {
        // Row taps from the adapter arrive in onItemClick with the row's position.
        mSpoAdapter.setOnItemClickListener(this);
    }



    @Override
    public void onClick(View view) {

    }

    /**
     * Clears both indicators, since the finished request may have come from either a refresh or a
     * load-more.
     */
    private void onLoad(){
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    private void initActionBar() {
        SimpleDateFormat sdf=new SimpleDateFormat("MM/dd");
        sdf.format(new Date(start_time));
        title=(TextView)findViewById(R.id.bar_title);
        // Matching is on the exact string, so a group must arrive in the order written here; an
        // unmatched value leaves the layout's default title.
        if (casetype.equals("3,20,22,24")){
            title.setText(paient_name+getResources().getString(R.string.de_spo2));
        }else if (casetype.equals("5")){
            title.setText( paient_name+getResources().getString(R.string.de_feigongneng));
        }else if (casetype.equals("19,21")){
            title.setText( paient_name+getResources().getString(R.string.de_dandao_ecg));
        }else if (casetype.equals("920")){
            title.setText( paient_name+getResources().getString(R.string.de_mailv_tongji));
        }else if (casetype.equals("4")){
            // From here on the suffix is a literal string appended to the patient name rather than
            // a string resource.
            title.setText( paient_name+"的运动报告");
        }else if (casetype.equals("26")){
            title.setText( paient_name+"的低氧血症");
        }else if (casetype.equals("25")){
            title.setText( paient_name+"的多参监护");
        }else if (casetype.equals("23")){
            title.setText( paient_name+"的动态血压");
        }else if (casetype.equals("27")){
            title.setText( paient_name+"的体征监测");
        }
        barLeftImage=(ImageView)findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.VISIBLE);
        barLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back image just closes this screen.
                DayReportListActivity.this.finish();
            }
        });
        barBottomLine=(ImageView)findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        page=1;
        initSpoData(true,page,limit);
    }

    @Override
    public void onLoadMore() {
        // size is 0 until the first response arrives, so load-more before then, or after the last
        // page, only stops the indicator and shows a toast without a request.
        if(size<=0){
            swipeToLoadLayout.setLoadingMore(false);
            Toast.makeText(this,getResources().getString(R.string.have_no_more_data), Toast.LENGTH_SHORT).show();
        }else {
            // The page is advanced before the request; the error callback takes it back.
            page+=1;
            initSpoData(false,page,limit);
        }
    }

    /**
     * The dialog sends the entered code with the report id to setConfirmedCode; only if that
     * answers "ok" is setLookReportStatus called with "1", and only if that also answers "ok" is
     * the report opened. A wrong code shows a toast, and Cancel just closes the dialog.
     */
    private void showLookReportDialog(final NewReportDataDetail reportNewData) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.dialog_edit_yzm, null);
        builder.setView(layout);
        final EditText m_et = (EditText) layout.findViewById(R.id.modify_edit);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String code= m_et.getText().toString();
                volley.setConfirmedCode(reportNewData.id, code, new BaseVolley.ResponseListener<String>() {
                    @Override
                    public void onResponse(Result<String> strResult) {
                        // Success is judged only by the msg text equal to "ok", not by any other
                        // field of the result.
                        if(strResult.msg.equals("ok")){
                            volley.setLookReportStatus(reportNewData.id, "1", new BaseVolley.ResponseListener<String>() {
                                @Override
                                public void onResponse(Result<String> strResult) {
                                    if (strResult.msg.equals("ok")) {
                                        // Logged at error level although it marks the successful
                                        // path.
                                        Log.e(TAG, "onResponse: 授权成功");
                                        lookReport(reportNewData);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    showInfoNotify(getResources().getString(R.string.request_error));
                                }
                            });
                        }else{
                            Toast.makeText(DayReportListActivity.this,"验证码错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showInfoNotify(getResources().getString(R.string.request_error));
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes spoDatas directly, the same list the adapter shows.
        final NewReportDataDetail reportNewData=spoDatas.get(position);
        // Only text starting with {"diagnosis is parsed as JSON; anything else, including an empty
        // value, opens the file in reportfilename in the PDF viewer.
        if (StringUtils.isNotEmptyWithTrim(reportNewData.report_diagnostic) && reportNewData.report_diagnostic.startsWith("{\"diagnosis")){
            ReportDiagnostic diagnostic= JsonUtils.fromJson(reportNewData.report_diagnostic, ReportDiagnostic.class);
            // Traced case by case: the dialog appears only when severity is not 10, is_child is
            // "1" and is_child_confirmed is "0"; every other combination, including severity 10
            // with is_confirmed "1", reaches lookReport.
            if (user.is_confirmed.equals("0")&&diagnostic.diagnosis.severity==10){
                lookReport(reportNewData);
            }else {
                if (diagnostic.diagnosis.severity!=10 && reportNewData.is_child.equals("1") && reportNewData.is_child_confirmed.equals("0")){
                    showLookReportDialog(reportNewData);
                }else {
                    lookReport(reportNewData);
                }
            }
        }else {
            Intent intent=new Intent(DayReportListActivity.this,ReportViewActivity.class);
            intent.putExtra("pdf_url", reportNewData.reportfilename);
            startActivity(intent);
        }
    }

    /**
     * Routes by the report's own single casetype value, not by the activity's filter string, so
     * one list can open several kinds of screen.
     */
    private void lookReport(NewReportDataDetail reportNewData){
        if (reportNewData.casetype.equals("3")||reportNewData.casetype.equals("20")){
            // A casetype 3 or 20 report whose typename equals the mailv_tongji string opens as a
            // PDF instead of a dashboard.
            if (reportNewData.typename.equals(getResources().getString(R.string.mailv_tongji))){
                Intent intent=new Intent(DayReportListActivity.this, ReportViewActivity.class);
                intent.putExtra("pdf_url",reportNewData.reportfilename);
                startActivity(intent);
            }else {
                // report_diagnostic is parsed again here; a child report with a nonzero
                // mcgillscore goes to the child dashboard, every other report goes to the adult
                // one.
                if (reportNewData.is_child.equals("1") && new Gson().fromJson(reportNewData.report_diagnostic, ReportDiagnostic.class).diagnosis.mcgillscore != 0) {
                    Intent intent = new Intent(DayReportListActivity.this, ChildDashboardActivity.class);
                    intent.putExtra("uid", paient_uuid);
                    intent.putExtra("report_id", reportNewData.id);
                    intent.putExtra("pdf_url", reportNewData.reportfilename);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(DayReportListActivity.this, DashboardActivity.class);
                    intent.putExtra("uid", paient_uuid);
                    intent.putExtra("report_id", reportNewData.id);
                    intent.putExtra("pdf_url", reportNewData.reportfilename);
                    startActivity(intent);
                }
            }
        }else if (reportNewData.casetype.equals("5")){
            // Written as "1".equals so a null version falls to the PDF branch; version "1" opens
            // the P10 dashboard, which also gets the avatar and iscds extras.
            if ("1".equals(reportNewData.version)){
                Intent intent=new Intent(DayReportListActivity.this,P10DashboardActivity.class);
                intent.putExtra("uid",paient_uuid);
                intent.putExtra("report_id",reportNewData.id);
                intent.putExtra("pdf_url",reportNewData.reportfilename);
                intent.putExtra("avatr",paient_avatar);
                intent.putExtra("iscds",paient_iscds);
                startActivity(intent);
            }else {
                Intent intent=new Intent(DayReportListActivity.this, ReportViewActivity.class);
                intent.putExtra("pdf_url",reportNewData.reportfilename);
                startActivity(intent);
            }

        }else if (reportNewData.casetype.equals("22")){
            // Same child test as for 3 and 20, but both targets also get a "type" extra, "philips"
            // here and "50S" for casetype 24.
            if (reportNewData.is_child.equals("1") && new Gson().fromJson(reportNewData.report_diagnostic, ReportDiagnostic.class).diagnosis.mcgillscore != 0) {
                Intent intent = new Intent(DayReportListActivity.this, ChildDashboardActivity.class);
                intent.putExtra("uid", paient_uuid);
                intent.putExtra("report_id", reportNewData.id);
                intent.putExtra("pdf_url", reportNewData.reportfilename);
                intent.putExtra("type","philips");
                startActivity(intent);
            }else {
                Intent intent = new Intent(DayReportListActivity.this, CMS50SDashboardActivity.class);
                intent.putExtra("report_id", reportNewData.id);
                intent.putExtra("pdf_url", reportNewData.reportfilename);
                intent.putExtra("uid",paient_uuid);
                intent.putExtra("type","philips");
                startActivity(intent);
            }
        }
        else if (reportNewData.casetype.equals("23")){
            //动态血压
            Intent intent=new Intent(DayReportListActivity.this, BPWReportActivity.class);
            // Casetype 23 has a single target with no child or version check.
            intent.putExtra("report_id", reportNewData.id);
            intent.putExtra("pdf_url", reportNewData.reportfilename);
            intent.putExtra("uid",paient_uuid);
            startActivity(intent);
        }
        else if (reportNewData.casetype.equals("24")){
            if (reportNewData.is_child.equals("1") && new Gson().fromJson(reportNewData.report_diagnostic, ReportDiagnostic.class).diagnosis.mcgillscore != 0) {
                Intent intent = new Intent(DayReportListActivity.this, ChildDashboardActivity.class);
                intent.putExtra("uid", paient_uuid);
                intent.putExtra("report_id", reportNewData.id);
                intent.putExtra("pdf_url", reportNewData.reportfilename);
                intent.putExtra("type", "50S");
                startActivity(intent);
            }else {
                Intent intent = new Intent(DayReportListActivity.this, CMS50SDashboardActivity.class);
                intent.putExtra("report_id", reportNewData.id);
                intent.putExtra("pdf_url", reportNewData.reportfilename);
                intent.putExtra("uid",paient_uuid);
                intent.putExtra("type", "50S");
                startActivity(intent);
            }
        }else if (reportNewData.casetype.equals("26")){
            // Casetypes 26 and 27 pass report_time instead of the patient uid.
            Intent intent = new Intent(DayReportListActivity.this, NewSpoReportActivity.class);
            intent.putExtra("report_id", reportNewData.id);
            intent.putExtra("pdf_url", reportNewData.reportfilename);
            intent.putExtra("report_time",reportNewData.report_time);
            startActivity(intent);
        }
        else if (reportNewData.casetype.equals("27")){
            //体征监测
            Intent intent = new Intent(DayReportListActivity.this, DuoCanReportActivity.class);
            intent.putExtra("report_id", reportNewData.id);
            intent.putExtra("pdf_url", reportNewData.reportfilename);
            intent.putExtra("report_time",reportNewData.report_time);
            startActivity(intent);
        }
        else{
            // Any casetype not listed above falls back to the PDF viewer.
            Intent intentSPO=new Intent(DayReportListActivity.this, ReportViewActivity.class);
            intentSPO.putExtra("pdf_url", reportNewData.reportfilename);
            startActivity(intentSPO);
        }
    }

}
