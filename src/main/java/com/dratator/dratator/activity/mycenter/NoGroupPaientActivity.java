/*
 * Lists the patients who belong to no group, loads them a page at a time, and lets the user tick
 * several of them and add them to the group whose id arrives in the "groupId" extra. Every load
 * goes through getData, which sends the current search text with an offset and page size. The
 * response handler fills the shared list that the adapter draws. onRefresh, the search key, an
 * emptied search box and onLoadMore all drive getData by setting the start field first. The "more"
 * value kept in size decides whether load-more may fetch another page. The select-all toggle and
 * the add button both work on the isCheck flag of each row.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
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
import com.dratator.dratator.adapter.mycenter.NoGroupPaientAdapter;
import com.dratator.dratator.data.NoGroupPatientData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;

/**
 * 未分组患者
 */
public class NoGroupPaientActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private BaseVolley volley;
    private SwipeToLoadLayout swipeToLoadLayout;
    private ImageView barLeftImage, barBottomLine;
    private RecyclerView recyclerView;
    private TextView title, barRightText, addBtn, emptyView;
    private NoGroupPaientAdapter mAdapter;
    private EditText et_paient_search;
    private String groupId;
    private Handler mHandler;
    /**
     * The adapter gets this same list object in findIDs, so rows are changed only here and then
     * shown with notifyDataSetChanged.
     */
    private ArrayList<NoGroupPatientData> noGroupPatientDatas = new ArrayList<>();
    private String searchContext;
    private ProgressBar loading;
    /**
     * Tracks whether the last press of the top-right text checked every row or unchecked every
     * row, so the next press does the opposite.
     */
    private boolean allCheck = false;//全选
    /**
     * size keeps the "more" value of the last successful response; start is the row offset of the
     * next request; limit is the fixed page size of 20.
     */
    private int size, start = 0, limit = 20;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_nogrouppaient);
        initActionBar();
    }

    @Override
    public void findIDs() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager linearLayoutmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutmanager);
        // The adapter is built before initData makes its first request, so the response handler
        // always has an adapter to notify.
        mAdapter = new NoGroupPaientAdapter(this, noGroupPatientDatas);
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        // When scrolling stops and the list cannot move further down, the layout is put into its
        // load-more state.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });

        emptyView = (TextView) findViewById(R.id.empty_view);
        loading = (ProgressBar) findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        // On API 23 and above the progress bar gets a separate indeterminate drawable.
        if (Build.VERSION.SDK_INT > 22) {
            Drawable drawable = this.getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            loading.setIndeterminateDrawable(drawable);
        }
        addBtn = (TextView) findViewById(R.id.add_id);

        et_paient_search = (EditText) findViewById(R.id.et_paient_search);
    }

    @Override
    public void initData() {
        // groupId is only read when the add button sends the checked patients.
        groupId = getIntent().getStringExtra("groupId");
        volley = BaseVolley.getInstance(this);
        mHandler = new Handler();
        // The first load must run after findIDs, because getData changes the visibility of the
        // views that findIDs looks up.
        getData(true, start, limit);
    }

    /**
     * 请求数据
     */
    private void getData(final boolean isRefresh, int start, int limit) {
        // A refresh hides the list and the empty view behind the spinner and turns load-more back
        // on, so each new search starts from a clean screen.
        if (isRefresh) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            swipeToLoadLayout.setVisibility(View.VISIBLE);
            swipeToLoadLayout.setLoadMoreEnabled(true);
            addBtn.setVisibility(View.VISIBLE);
        }
        // The search text is read again for every request, so load-more pages keep the filter that
        // is in the box at that moment.
        searchContext = et_paient_search.getText().toString().trim();
        volley.getNogrouppatients(start, limit, searchContext, new BaseVolley.ResponseListener<NoGroupPatientData[]>() {
            @Override
            public void onResponse(Result<NoGroupPatientData[]> response) {
                // The old rows are cleared only when the refresh answer arrives, in both the
                // success case and the no-data case.
                if (isRefresh) {
                    noGroupPatientDatas.clear();
                    mAdapter.notifyDataSetChanged();
                }
                if (null != response.data && response.isSuccess()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    barRightText.setVisibility(View.VISIBLE);
                    Log.i("NoGroupPaient", "数量：" + response.data.length);
                    // onLoadMore only asks for another page while this value is above zero.
                    size = response.more;
                    for (int i = 0; i < response.data.length; i++) {
                        noGroupPatientDatas.add(response.data[i]);
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (response.msg.equals(getResources().getString(R.string.no_data))) {
                    barRightText.setVisibility(View.GONE);
                    addBtn.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else if (isRefresh) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                loading.setVisibility(View.GONE);
                // Both the refresh indicator and the load-more indicator are stopped, whichever of
                // them started the request.
                onLoad();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("NoGroupPaient", "请求失败：" + error.getMessage());
                Toast.makeText(NoGroupPaientActivity.this, getResources().getString(R.string.request_error_message), Toast.LENGTH_SHORT).show();
                if (isRefresh) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Gives back the offset that onLoadMore added, so a retry asks for the same
                    // page. For example, start goes from 20 back to 0 after the second page fails.
                    NoGroupPaientActivity.this.start -= limit;
                }
                loading.setVisibility(View.GONE);
                onLoad();
            }
        });
    }


    private void onLoad() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void setListener() {
        addBtn.setOnClickListener(this);
        et_paient_search.setOnKeyListener(new View.OnKeyListener() {//获取键盘回车按钮
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, so one press sends a single refresh
                // rather than two.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    start = 0;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    getData(true, start, limit);
                }
                // Returning false lets the EditText still get the key event.
                return false;
            }
        });
        et_paient_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the search box reloads the list from the first page with an empty
                // search.
                if (s.length() == 0) {
                    start = 0;
                    getData(true, start, limit);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The top-right text flips the check on every loaded row. Nothing happens while the list
        // is empty.
        if (v.getId() == R.id.bar_right_text) {
            if (noGroupPatientDatas.size() > 0) {
                if (allCheck) { //全选改反选
                    for (int i = 0; i < noGroupPatientDatas.size(); i++) {
                        noGroupPatientDatas.get(i).isCheck = false;
                        allCheck = false;
                        barRightText.setText(getResources().getString(R.string.quanxuan));
                    }
                } else {
                    for (int i = 0; i < noGroupPatientDatas.size(); i++) {
                        noGroupPatientDatas.get(i).isCheck = true;
                        allCheck = true;
                        barRightText.setText(getResources().getString(R.string.cancel_quanxuan));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.add_id) {
            // Collects the uid of each checked row. With no row checked, a toast asks the user to
            // pick patients first.
            final ArrayList<String> checkIds = new ArrayList<>();
            for (int i = 0; i < noGroupPatientDatas.size(); i++) {
                if (noGroupPatientDatas.get(i).isCheck) {
                    checkIds.add(noGroupPatientDatas.get(i).uid);
                }
            }
            if (checkIds.size() != 0) {
                // The ids are sent as ArrayList.toString output, so uids 7 and 9 go out as "[7,
                // 9]".
                volley.addGroupPatient(groupId, checkIds.toString(), new BaseVolley.ResponseListener<Void>() {
                    @Override
                    public void onResponse(Result<Void> response) {
                        // Only a successful answer closes the screen. An answer that reports no
                        // success shows nothing and leaves the screen open.
                        if (response.isSuccess()) {
                            Utils.showToast(NoGroupPaientActivity.this, getResources().getString(R.string.add_chenggong), 1000);
                            finish();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.showToast(NoGroupPaientActivity.this, getResources().getString(R.string.add_error), 1000);
                    }
                });
            } else {
                Toast.makeText(this, getResources().getString(R.string.check_paient), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called from setContentView, so barRightText exists before any response handler makes it
     * visible. It stays hidden until a page of data arrives.
     */
    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText(getResources().getString(R.string.add_paient));
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.VISIBLE);
        barLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoGroupPaientActivity.this.finish();
            }
        });

        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
        barRightText = (TextView) findViewById(R.id.bar_right_text);
        barRightText.setVisibility(View.GONE);
        barRightText.setText(getResources().getString(R.string.quanxuan));
        barRightText.setOnClickListener(this);
    }


    @Override
    public void onRefresh() {
        // A pull-to-refresh starts again from offset 0, so the earlier pages are dropped.
        start = 0;
        getData(true, start, limit);
    }

    @Override
    public void onLoadMore() {
        // Moves the offset forward by one page only while the last response said more rows exist.
        // For example, 0 becomes 20. Otherwise it ends the load-more state and shows a toast.
        if (size > 0) {
            start = start + limit;
            getData(false, start, limit);
        } else {
            swipeToLoadLayout.setLoadingMore(false);
            Toast.makeText(this, getResources().getString(R.string.have_no_more_data), Toast.LENGTH_SHORT).show();
        }
    }
}
