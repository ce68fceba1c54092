/*
 * Shows one patient's reports as a paged list that can be filtered by report type, and opens each
 * report in a screen picked by its case type. Page 1 loads in onStart, on pull-to-refresh and when
 * the spinner text changes; scrolling to the bottom calls onLoadMore, which requests the next page
 * while size says records remain. The fields page, size and casetype carry state between these
 * requests. newReportDataDetails is the list the adapter displays, so it is only ever changed in
 * place. Tapping a row may first ask for a confirmation code through a dialog, then lookReport
 * picks the target activity.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import com.dratator.dratator.Const;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.MyPaient.ReportAllAdapter;
import com.dratator.dratator.data.NewReportData;
import com.dratator.dratator.data.NewReportDataDetail;
import com.dratator.dratator.data.ReportDiagnostic;
import com.dratator.dratator.data.ReportNewData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;
import com.dratator.dratator.widget.MySpinerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportAllActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private static final String TAG = "ReportAllActivity";
    private MySpinerView mySpinerView1;
    /**
     * Labels for the type spinner, filled once in setupViews; their order is the order shown.
     */
    private List<String> nameList1 = new ArrayList<>();
    /**
     * Spinner placeholder text, read from resources in findIDs before setupViews uses it.
     */
    private String name1;
    private BaseVolley volley;
    private ImageView barBottomLine;
    private ImageView barLeftImage;
    private String paient_uuid;
    private String paient_name, paient_iscds;
    private String im_username;
    private TextView rightText;
    /**
     * Records still left on the server after the last loaded page; zero or negative means
     * onLoadMore stops fetching.
     */
    private int size;
    /**
     * 1-based page number of the most recently requested page; reset to 1 on every refresh and
     * stepped back when a load-more fails.
     */
    private int page = 1;
    private int limit = 20;
    /**
     * Comma-separated case types sent as the filter; an empty value means no filter, so every type
     * is returned.
     */
    private String casetype = "";
    ArrayList<ReportNewData> reportNewDatas = new ArrayList<>();
    private ReportAllAdapter mAdapter;
    private TextView title;
    private ProgressBar loading;
    private User user;
    private String paient_avatar;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Backing list handed to the adapter in findIDs; the adapter holds this same instance, so it
     * is cleared and appended to rather than replaced.
     */
    private ArrayList<NewReportDataDetail> newReportDataDetails = new ArrayList<>();
    /**
     * Position of the last tapped row; it is only written here.
     */
    private int curPosition;

    @Override
    public void setContentView() {
        // initActionBar must run after the layout is set, because it looks up views inside it.
        setContentView(R.layout.activity_report_all);
        initActionBar();
    }

    @Override
    public void findIDs() {
        name1 = this.getResources().getString(R.string.type);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ReportAllAdapter(this, newReportDataDetails);
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        // Reaching the bottom of the list while scrolling is idle asks the swipe layout to start
        // loading more, which leads to onLoadMore.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });

        emptyView = (TextView) findViewById(R.id.empty_view);


        // The progress bar starts visible and is hidden when the first getData response or error
        // arrives.
        loading = (ProgressBar) findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        // On API 23 and above a separate indeterminate drawable replaces the default one.
        if (Build.VERSION.SDK_INT > 22) {
            Drawable drawable = this.getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            loading.setIndeterminateDrawable(drawable);
        }
        setupViews();
    }


    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText(getResources().getString(R.string.zhenduan_report));
        rightText = (TextView) findViewById(R.id.bar_right_text);
        rightText.setText(getResources().getString(R.string.rili));
        rightText.setVisibility(View.VISIBLE);
        // Clicks on the right-hand text go to this activity's onClick, which opens the calendar.
        rightText.setOnClickListener(this);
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

    private void setupViews() {
        mySpinerView1 = (MySpinerView) findViewById(R.id.mysv1);
        // initText runs before the TextWatcher below is attached, so showing the placeholder does
        // not start a reload.
        mySpinerView1.initText(name1);
        String[] names1 = new String[]{
                this.getResources().getString(R.string.all),
                this.getResources().getString(R.string.tizheng_jiance),
                this.getResources().getString(R.string.diyang_xuezheng),
                this.getResources().getString(R.string.duocan_jianhu),
                this.getResources().getString(R.string.spo2_xueyang),
                this.getResources().getString(R.string.fei_sp10),
                this.getResources().getString(R.string.dandao_ecg),
                this.getResources().getString(R.string.sport_report),
                this.getResources().getString(R.string.bpw)};

        for (int i = 0; i < names1.length; i++) {
            nameList1.add(names1[i]);
        }
        mySpinerView1.setData(nameList1);
        // The watcher is attached to the spinner's inner TextView, so any change to the displayed
        // label counts as a selection.
        TextView tv1 = (TextView) mySpinerView1.findViewById(R.id.tv_spiner);

        // Selecting a report type in the spinner reloads the list filtered by case type
        tv1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The loading indicator appears before the text changes; the getData callback
                // hides it again.
                loading.setVisibility(View.VISIBLE);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each label maps to a fixed casetype string, some with several codes, for example
                // "19,21". Text that matches no label leaves casetype as it was, but the list is
                // still reloaded from page 1.
                if (s.toString().equals(getResources().getString(R.string.spo2_xueyang))) {
                    casetype = "3,20,22,24";
                } else if (s.toString().equals(getResources().getString(R.string.fei_sp10))) {
                    casetype = "5";
                } else if (s.toString().equals(getResources().getString(R.string.dandao_ecg))) {
                    casetype = "19,21";
                } else if (s.toString().equals(getResources().getString(R.string.sport_report))) {
                    casetype = "4";
                } else if (s.toString().equals(getResources().getString(R.string.bpw))) {
                    casetype = "23";
                } else if (s.toString().equals(getResources().getString(R.string.duocan_jianhu))) {
                    casetype = "25";
                } else if (s.toString().equals(getResources().getString(R.string.diyang_xuezheng))) {
                    casetype = "26";
                } else if (s.toString().equals(getResources().getString(R.string.tizheng_jiance))) {
                    casetype = "27";
                } else if (s.toString().equals(getResources().getString(R.string.all))) {
                    casetype = "";
                }
                page=1;
                getData(true, casetype, page, limit);
            }
        });

    }

    @Override
    public void initData() {
        // The patient's uuid, name, avatar and flags arrive as extras from the calling screen and
        // are passed on to later screens.
        Intent intent = getIntent();
        paient_avatar = intent.getStringExtra("avatr");
        paient_iscds = intent.getStringExtra("iscds");
        volley = BaseVolley.getInstance(ReportAllActivity.this);
        paient_uuid = getIntent().getStringExtra("uuid");
        paient_name = getIntent().getStringExtra("uname");
        im_username = getIntent().getStringExtra("im_username");
        // getData reads this user's tokens on every request, so user must be set before onStart
        // loads data.
        user = Preferences.getUserInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads from page 1 with the current filter every time the activity becomes visible,
        // including on return from a report screen.
        page = 1;
        getData(true, casetype, page, limit);
    }

    /**
     * isRefresh true replaces the list with page 1; false appends the given page. The parameter
     * page shadows the field, and the callbacks write the field explicitly through
     * ReportAllActivity.this.
     */
    private void getData(boolean isRefresh, String casetype, final int page, int limit) {
        // A refresh undoes the empty state set by an earlier response and turns load-more back on.
        if (isRefresh) {
            emptyView.setVisibility(View.GONE);
            swipeToLoadLayout.setVisibility(View.VISIBLE);
            swipeToLoadLayout.setLoadMoreEnabled(true);
        }
        Map<String, String> map = new HashMap<>();
        map.put("uid", paient_uuid);
        // A blank casetype is left out of the request, so the server returns every type.
        if (StringUtils.isNotEmptyWithTrim(casetype)) {
            map.put("casetype", casetype);
        }
        map.put("page", page + "");
        map.put("limit", limit + "");
        map.put("oauth_token", user.oauth_token);
        map.put("oauth_token_secret", user.oauth_token_secret);
        volley.getNewAllReport(map, new BaseVolley.ResponseListener<NewReportData>() {
            @Override
            public void onResponse(Result<NewReportData> result) {

                // A missing payload or an unsuccessful result shows the server message. For a
                // load-more it also steps the page field back, so the next attempt asks for the
                // same page again.
                if (result.data == null || !result.isSuccess()) {
                    Utils.ShowToastMsg(ReportAllActivity.this, result.msg);
                    if (!isRefresh) {
                        ReportAllActivity.this.page = page - 1;
                    }
                } else {
                    NewReportData data = result.data;
                    // count must be a decimal integer string, or Integer.parseInt throws. Example:
                    // count 45, limit 20, page 2 gives size 5, so one more load is allowed; page 3
                    // gives size -15.
                    int total = Integer.parseInt(data.count);
                    // Number of records still left after this page
                    size = total - page * limit;
                    if (isRefresh) {
                        // Clearing happens only when the response arrives, so the old rows stay
                        // visible while the request is in flight.
                        newReportDataDetails.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    if (data.plist.size() > 0) {
                        for (int i = 0; i < data.plist.size(); i++) {
                            newReportDataDetails.add(data.plist.get(i));
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Any page with no records shows the empty view instead of the list. This
                        // covers a refresh and also a load-more page that comes back empty.
                        emptyView.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setVisibility(View.GONE);
                    }
                }
                // Every response path ends by hiding the progress bar and stopping both swipe
                // indicators.
                loading.setVisibility(View.GONE);
                onLoad();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves the list unchanged, gives back a load-more's page and
                // stops the indicators.
                if (!isRefresh) {
                    ReportAllActivity.this.page = page - 1;
                }
                loading.setVisibility(View.GONE);
                onLoad();
            }
        });
    }

    /**
     * Asks for a code for a report that needs confirmation. A server reply of msg "ok" is followed
     * by a second call that sets the report's look status to "1"; a second "ok" marks isLookReport
     * and opens the report.
     */
    private void showLookReportDialog(final NewReportDataDetail reportNewData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReportAllActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog view is inflated with no parent, as AlertDialog.Builder.setView expects.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_edit_yzm, null);
        builder.setView(layout);
        final EditText m_et = (EditText) layout.findViewById(R.id.modify_edit);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String code = m_et.getText().toString();
                volley.setConfirmedCode(reportNewData.id, code, new BaseVolley.ResponseListener<String>() {
                    @Override
                    public void onResponse(Result<String> result) {
                        // The code is accepted only when msg is exactly "ok"; any other message is
                        // shown as a toast and nothing opens.
                        if (result.msg.equals("ok")) {
                            volley.setLookReportStatus(reportNewData.id, "1", new BaseVolley.ResponseListener<String>() {
                                @Override
                                public void onResponse(Result<String> result) {

                                    if (result.msg.equals("ok")) {
                                        Log.e(TAG, "onResponse: 授权成功" );
                                        isLookReport = true;
                                        lookReport(reportNewData);
                                    }

                                }

                                // Network errors in either step show no message and open nothing.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
                        } else {
                            Toast.makeText(ReportAllActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();

    }


    /**
     * Set to true only after a confirmation code succeeds in showLookReportDialog.
     */
    private boolean isLookReport;
    @Override
    public void setListener() {
        // A row whose report_diagnostic is a JSON object starting with the diagnosis key is
        // parsed, and its severity decides whether a confirmation dialog comes first. Any other
        // row opens its reportfilename in ReportViewActivity.
        mAdapter.setOnItemClickListener(new ReportAllAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                curPosition = position;
                final NewReportDataDetail newReportData = newReportDataDetails.get(position);
                if (StringUtils.isNotEmptyWithTrim(newReportData.report_diagnostic)&&newReportData.report_diagnostic.startsWith("{\"diagnosis")) {//心电和解读的判断{"diagnosis":{"severity":
                    ReportDiagnostic fromJson = JsonUtils.fromJson(newReportData.report_diagnostic, ReportDiagnostic.class);
                    // Only the middle branch differs: severity other than 10 on a child report
                    // that is not yet child-confirmed shows the code dialog. Example: severity 7,
                    // is_child "1", is_child_confirmed "0" shows the dialog; the same row with
                    // is_child_confirmed "1" opens directly. The outer branches both call
                    // lookReport.
                    if (user.is_confirmed.equals("0")&&fromJson.diagnosis.severity == 10) {
                        lookReport(newReportData);
                    } else if(fromJson.diagnosis.severity != 10&& newReportData.is_child.equals("1")&&newReportData.is_child_confirmed.equals("0")){
                        showLookReportDialog(newReportData);
                    }else {
                        lookReport(newReportData);
                    }
                }else {
                    Intent intent = new Intent(ReportAllActivity.this, ReportViewActivity.class);
                    intent.putExtra("pdf_url", newReportData.reportfilename);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Routes a report to its screen by comparing casetype as a string. Case types with no branch
     * here, such as "21" or "25", fall through to the PDF viewer.
     */
    private void lookReport(NewReportDataDetail newReportData) {
        if (newReportData.casetype.equals("3") || newReportData.casetype.equals("20")) {
            // A severity name equal to the mailv_tongji string always opens the PDF, whatever the
            // diagnostic holds.
            if (newReportData.severity.name.equals(getResources().getString(R.string.mailv_tongji))) {
                Intent intent = new Intent(ReportAllActivity.this, ReportViewActivity.class);
                intent.putExtra("pdf_url", newReportData.reportfilename);
                startActivity(intent);
            } else {
                if (StringUtils.isEmptyWithTrim(newReportData.report_diagnostic)) {
                    Intent intent = new Intent(ReportAllActivity.this, ReportViewActivity.class);
                    intent.putExtra("pdf_url", newReportData.reportfilename);
                    startActivity(intent);
                }else {
                    // report_diagnostic is parsed again here, only when is_child is "1" because of
                    // the short-circuit &&. A child report with a nonzero mcgillscore opens the
                    // child dashboard; the rest open the standard dashboard.
                    if (newReportData.is_child.equals("1")&&new Gson().fromJson(newReportData.report_diagnostic, ReportDiagnostic.class).diagnosis.mcgillscore != 0) {
                        Intent intent = new Intent(ReportAllActivity.this, ChildDashboardActivity.class);
                        intent.putExtra("uid", paient_uuid);
                        intent.putExtra("report_id", newReportData.id);
                        intent.putExtra("pdf_url", newReportData.reportfilename);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ReportAllActivity.this, DashboardActivity.class);
                        intent.putExtra("uid", paient_uuid);
                        intent.putExtra("report_id", newReportData.id);
                        intent.putExtra("pdf_url", newReportData.reportfilename);
                        startActivity(intent);
                    }

                }
            }
        } else if (newReportData.casetype.equals("5")) {
            // Only version "1" opens the dashboard, which also receives the avatar and iscds
            // extras; a null or any other version opens the PDF.
            if ("1".equals(newReportData.version)) {
                Intent intent = new Intent(ReportAllActivity.this, P10DashboardActivity.class);
                intent.putExtra("uid", paient_uuid);
                intent.putExtra("report_id", newReportData.id);
                intent.putExtra("pdf_url", newReportData.reportfilename);
                intent.putExtra("avatr", paient_avatar);
                intent.putExtra("iscds", paient_iscds);

                startActivity(intent);
            } else {
                Intent intent = new Intent(ReportAllActivity.this, ReportViewActivity.class);
                intent.putExtra("pdf_url", newReportData.reportfilename);
                startActivity(intent);
            }

        } else if (newReportData.casetype.equals("23")) {//血压
            Intent intent = new Intent(ReportAllActivity.this, BPWReportActivity.class);
            intent.putExtra("report_id", newReportData.id);
            intent.putExtra("pdf_url", newReportData.reportfilename);
            intent.putExtra("uid", paient_uuid);
            startActivity(intent);
        } else if (newReportData.casetype.equals("19")) {//看单导
            Intent intent = new Intent(ReportAllActivity.this, ReportViewActivity.class);
            intent.putExtra("pdf_url", newReportData.reportfilename);
            startActivity(intent);
        } else if (newReportData.casetype.equals("4")) {//看运动
            Intent intent = new Intent(ReportAllActivity.this, ReportViewActivity.class);
            intent.putExtra("pdf_url", newReportData.reportfilename);
            startActivity(intent);

        } else if (newReportData.casetype.equals("8")) {
            Intent intent = new Intent(ReportAllActivity.this, ReportViewActivity.class);
            intent.putExtra("pdf_url", newReportData.reportfilename);
            startActivity(intent);
        } else if (newReportData.casetype.equals("22")) {
            // Types "22" and "24" reach the same two activities and differ only in the "type"
            // extra. Gson parses report_diagnostic only for child reports.
            if (newReportData.is_child.equals("1")&&new Gson().fromJson(newReportData.report_diagnostic, ReportDiagnostic.class).diagnosis.mcgillscore != 0) {
                Intent intent = new Intent(ReportAllActivity.this, ChildDashboardActivity.class);
                intent.putExtra("uid", paient_uuid);
                intent.putExtra("report_id", newReportData.id);
                intent.putExtra("pdf_url", newReportData.reportfilename);
                intent.putExtra("type", "philips");
                startActivity(intent);
            } else {
                Intent intent = new Intent(ReportAllActivity.this, CMS50SDashboardActivity.class);
                intent.putExtra("report_id", newReportData.id);
                intent.putExtra("pdf_url", newReportData.reportfilename);
                intent.putExtra("uid", paient_uuid);
                intent.putExtra("type", "philips");
                startActivity(intent);
            }
        } else if (newReportData.casetype.equals("24")) {
            if (newReportData.is_child.equals("1")&&new Gson().fromJson(newReportData.report_diagnostic, ReportDiagnostic.class).diagnosis.mcgillscore != 0) {
                Intent intent = new Intent(ReportAllActivity.this, ChildDashboardActivity.class);
                intent.putExtra("uid", paient_uuid);
                intent.putExtra("report_id", newReportData.id);
                intent.putExtra("pdf_url", newReportData.reportfilename);
                intent.putExtra("type", "50S");
                startActivity(intent);
            } else {
                Intent intent = new Intent(ReportAllActivity.this, CMS50SDashboardActivity.class);
                intent.putExtra("report_id", newReportData.id);
                intent.putExtra("pdf_url", newReportData.reportfilename);
                intent.putExtra("uid", paient_uuid);
                intent.putExtra("type", "50S");
                startActivity(intent);
            }
        } else if (newReportData.casetype.equals("26")) {
            Intent intent = new Intent(ReportAllActivity.this, NewSpoReportActivity.class);
            intent.putExtra("report_id", newReportData.id);
            intent.putExtra("pdf_url", newReportData.reportfilename);
            // Types "26" and "27" also pass report_time, which the other screens do not receive.
            intent.putExtra("report_time", newReportData.report_time);
            startActivity(intent);
        } else if (newReportData.casetype.equals("27")) {
            Intent intent = new Intent(ReportAllActivity.this, DuoCanReportActivity.class);
            intent.putExtra("report_id", newReportData.id);
            intent.putExtra("pdf_url", newReportData.reportfilename);
            intent.putExtra("report_time", newReportData.report_time);
            startActivity(intent);
        } else {//其他报告看PDF
            Intent intent = new Intent(ReportAllActivity.this, ReportViewActivity.class);
            intent.putExtra("pdf_url", newReportData.reportfilename);
            startActivity(intent);

        }
    }

    /**
     * Stops both the refresh and the load-more animations; every getData callback calls this,
     * whatever the outcome.
     */
    private void onLoad() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }


    /**
     * Appends the current page using the fields directly. Unlike getData, it never steps the page
     * back on failure and stops the indicators only on success.
     */
    private void getLoadMoreData() {
        String mUrl = Const.ServerUrl.NEW_GET_ALL_REPORT;
        User user = Preferences.getUserInfo();
        Map<String, String> map = new HashMap<>();
        map.put("uid", paient_uuid);
        if (StringUtils.isNotEmptyWithTrim(casetype)) {
            map.put("casetype", casetype);
        }
        map.put("page", page + "");
        map.put("limit", limit + "");
        // The log line is built before the tokens are added, so it holds only uid, casetype, page
        // and limit.
        Log.i("ReportAllActivity", BaseVolley.getParams(mUrl, map));
        map.put("oauth_token", user.oauth_token);
        map.put("oauth_token_secret", user.oauth_token_secret);
        volley.getNewAllReport(map, new BaseVolley.ResponseListener<NewReportData>() {
            @Override
            public void onResponse(Result<NewReportData> result) {
                if (result.data == null || !result.isSuccess()) {
                    Utils.ShowToastMsg(ReportAllActivity.this, result.msg);
                } else {
                    NewReportData data = result.data;
                    int total = Integer.parseInt(data.count);
                    size = total - page * limit;
                    Log.i("ReportAllActivity", JsonUtils.toJson(data).toString());
                    for (int i = 0; i < data.plist.size(); i++) {
                        newReportDataDetails.add(data.plist.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                    onLoad();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ReportAllActivity.this, getResources().getString(R.string.request_error_message), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Opens the calendar view for the same patient and forwards the identity extras this
        // screen received.
        if (v.getId() == R.id.bar_right_text) {
            Intent intent = new Intent(ReportAllActivity.this, ReportCalendar.class);
            intent.putExtra("uuid", paient_uuid);
            intent.putExtra("im_username", im_username);
            intent.putExtra("uname", paient_name);
            intent.putExtra("avatr", paient_avatar);
            intent.putExtra("iscds", paient_iscds);
            startActivity(intent);
        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts over at page 1 with the current filter.
        page = 1;
        getData(true, casetype, page, limit);
    }

    @Override
    public void onLoadMore() {
        // Example: with 45 records and limit 20, after page 3 size is -15, so a further pull only
        // shows the no-more-data toast and does not increment page.
        if (size <= 0) {
            swipeToLoadLayout.setLoadingMore(false);
            Toast.makeText(ReportAllActivity.this, getResources().getString(R.string.have_no_more_data), Toast.LENGTH_SHORT).show();
        } else {
            // page is incremented before the request; getData steps it back if the request fails.
            page++;
            getData(false, casetype, page, limit);
        }
    }
}
