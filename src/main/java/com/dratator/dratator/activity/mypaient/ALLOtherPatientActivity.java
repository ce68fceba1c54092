/*
 * Shows a searchable list of patients from BaseVolley.getAllOtherPaient, paged by start and limit
 * offsets inside a SwipeToLoadLayout. YesNetToGetData checks the network, resets start to 0 and
 * asks for a refresh; it runs from initData, onResume, pull-to-refresh and the search key.
 * Clearing the search box also refreshes. Load-more moves start forward by limit while the last
 * response's more value, kept in size, is positive, and a failed page moves start back. Tapping a
 * patient opens AddOtherPatientActivity for a result, and a RESULT_OK from it is passed up before
 * this screen finishes.
 */
package com.dratator.dratator.activity.mypaient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.MyPaient.MyPaientMesAdapter;
import com.dratator.dratator.data.MyPatientData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;

public class ALLOtherPatientActivity extends BaseActivity implements MyPaientMesAdapter.MyClickListener, OnRefreshListener, OnLoadMoreListener {
    //标题
    private TextView title;

    //标题栏左边的返回按钮
    private ImageView barLeftImage;
    //标题栏底部的分割线
    private ImageView barBottomLine;

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private MyPaientMesAdapter adapter;

    private TextView emptyView;
    private ProgressBar loading;


    private BaseVolley volley;
    /**
     * List shared with the adapter; a refresh clears it when the response arrives, load-more
     * appends to it, and notifyDataSetChanged follows each successful change.
     */
    private ArrayList<MyPatientData> followUserDatas = new ArrayList<>();
    /**
     * Item offset of the page being asked for; it moves by limit (20) on each load-more and goes
     * back to 0 on refresh.
     */
    private int start = 0;
    private int limit = 20;

    private EditText et_paient_search;

    /**
     * The more value from the last successful response; onLoadMore asks for another page only
     * while it is above zero.
     */
    private int size;
    /**
     * Search text taken at each getData call; getLoadMoreData reuses it.
     */
    private String searchContext;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_all_other_patient);
        initActionBar();
    }

    @Override
    public void findIDs() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MyPaientMesAdapter(this, followUserDatas, 1);
        recyclerView.setAdapter(adapter);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // When scrolling stops and the list can't scroll further down, the layout is put into its
        // loading-more state, so reaching the bottom can page in without a pull gesture.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });

        emptyView = (TextView) findViewById(R.id.empty_view);
        loading = (ProgressBar) findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        // On API levels above 22 a different drawable replaces the default spinner.
        if (android.os.Build.VERSION.SDK_INT > 22) {
            Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            loading.setIndeterminateDrawable(drawable);
        }

        et_paient_search = (EditText) findViewById(R.id.et_paient_search);
    }

    @Override
    public void initData() {
        volley = BaseVolley.getInstance(this);
        YesNetToGetData();
        adapter.setClickListener(this);
    }

    /**
     * Shared by refresh and load-more. A refresh shows the list again and re-enables load-more,
     * but old rows are cleared only when the response comes back.
     */
    private void getData(final boolean isRefresh, final int start, final int limit) {
        if (isRefresh) {
            emptyView.setVisibility(View.GONE);
            swipeToLoadLayout.setVisibility(View.VISIBLE);
            swipeToLoadLayout.setLoadMoreEnabled(true);
        }
        // The search text is read fresh on each call, so a refresh after typing filters by what
        // was typed.
        searchContext = et_paient_search.getText().toString().trim();
        volley.getAllOtherPaient(start, limit, searchContext, new BaseVolley.ResponseListener<MyPatientData[]>() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Toast.makeText(ALLOtherPatientActivity.this, getResources().getString(R.string.request_error_message), Toast.LENGTH_SHORT).show();
                loading.setVisibility(View.GONE);
                // A failed page request moves start back by limit, e.g. from 40 to 20, so the next
                // load-more asks for the same page; the parameters shadow the field, hence
                // this.start.
                if (!isRefresh) {
                    ALLOtherPatientActivity.this.start = start - limit;
                }
                onLoad();
            }

            @Override
            public void onResponse(Result<MyPatientData[]> response) {
                if (isRefresh) {
                    followUserDatas.clear();
                }
                if (response.data != null && response.isSuccess()) {
                    Log.i("AllOtherPatient", response.data.length + "");
                    size = response.more;
                    for (int i = 0; i < response.data.length; i++) {
                        followUserDatas.add(response.data[i]);
                    }
                    adapter.notifyDataSetChanged();
                    loading.setVisibility(View.GONE);
                    onLoad();
                } else {
                    if (!isRefresh) {
                        ALLOtherPatientActivity.this.start = start - limit;
                    }
                    // The empty view replaces the list only when no rows are held; after a failed
                    // load-more, rows already shown stay on screen.
                    if (followUserDatas.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setVisibility(View.GONE);
                    }
                    onLoad();
                }
            }
        });
    }


    /**
     * Asks for the page at the current start with the saved search text and appends it; onLoad is
     * called only on a successful response.
     */
    private void getLoadMoreData() {
        volley.getAllOtherPaient(start, limit, searchContext, new BaseVolley.ResponseListener<MyPatientData[]>() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Toast.makeText(ALLOtherPatientActivity.this, getResources().getString(R.string.request_error_message), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Result<MyPatientData[]> response) {
                if (response.data != null && response.isSuccess()) {
                    size = response.more;
                    for (int i = 0; i < response.data.length; i++) {
                        followUserDatas.add(response.data[i]);
                    }
                    adapter.notifyDataSetChanged();
                    onLoad();
                } else {
                    // Only a message equal to the no_data string is shown to the user; other
                    // failure messages produce no toast.
                    if (response.msg.equals(getResources().getString(R.string.no_data))) {
                        Toast.makeText(ALLOtherPatientActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void setListener() {
        et_paient_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter on key-down hides the keyboard and runs a fresh search from offset 0;
                // returning false still lets the field handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS
                    );
                    //搜索
                    YesNetToGetData();
                }
                return false;
            }
        });
        et_paient_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {//输入改变前执行该方法
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {//输入改变时执行该方法
            }

            @Override
            public void afterTextChanged(Editable s) {    //输入改变后执行该方法
                // An empty box brings back the unfiltered list from offset 0, calling getData
                // directly without the network check in YesNetToGetData.
                if (s.length() == 0) {
                    start = 0;
                    getData(true, start, limit);
                }
            }
        });
    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText(getResources().getString(R.string.add_paient));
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

    /**
     * Stops both the refresh and the load-more animations; every response path in getData ends
     * here.
     */
    private void onLoad() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * Passes the tapped patient's fields to AddOtherPatientActivity with an empty groupId; the
     * request code is 2, but onActivityResult checks only the result code.
     */
    @Override
    public void clickListener(View v, MyPatientData status) {
        Intent intent = new Intent(ALLOtherPatientActivity.this, AddOtherPatientActivity.class);
        intent.putExtra("paient_uuid", status.uuid);
        intent.putExtra("im_username", status.im_username);
        intent.putExtra("uname", status.uname);
        intent.putExtra("paient_uid",status.uid);
        intent.putExtra("order_id",status.order_id);
        intent.putExtra("status",status.status);
        intent.putExtra("groupId", "");
        intent.putExtra("groupName", status.groupname);
        intent.putExtra("idnumber", status.idnumber);
        intent.putExtra("patcode", status.patcode);
        startActivityForResult(intent, 2);
    }

    /**
     * Reloads from offset 0 each time the screen comes to the foreground, so changes made
     * elsewhere show up, at the cost of dropping later pages.
     */
    @Override
    protected void onResume() {
        YesNetToGetData();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the add screen is passed to this activity's caller and closes this
        // screen as well.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * When offline only a toast is shown, and start and the list stay as they were.
     */
    public void YesNetToGetData() {
        if (Utils.isNetworkConnected(ALLOtherPatientActivity.this)){
            start = 0;
            getData(true, start, limit);
        }else {
            Toast.makeText(this,getResources().getString(R.string.has_no_net),Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onRefresh() {
        start = 0;
        YesNetToGetData();
    }

    @Override
    public void onLoadMore() {
        // A positive size means the server reported more data, so start goes e.g. from 0 to 20 for
        // the next page; otherwise the indicator stops and a no-more-data toast is shown.
        if (size > 0) {
            start += limit;
            getData(false, start, limit);
        } else {
            swipeToLoadLayout.setLoadingMore(false);
            Toast.makeText(ALLOtherPatientActivity.this, getResources().getString(R.string.have_no_more_data), Toast.LENGTH_SHORT).show();
        }
    }

}
