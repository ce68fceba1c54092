/*
 * Shows the patients in one group as a paged list with pull-to-refresh, load-more and long-press
 * removal. The group id and name come from the launching intent; getData fetches a page of limit
 * items at offset start and either replaces the list (refresh) or appends to it (load more).
 * followUserDatas is the same list the adapter displays, so every change to it is followed by
 * notifyDataSetChanged. The server's "more" value, kept in size, decides whether onLoadMore asks
 * for another page, and a successful removal reloads from offset 0. The list is reloaded whenever
 * the activity starts.
 */
package com.dratator.dratator.activity.mycenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import java.util.ArrayList;

/**
 * 分组患者列表
 */
public class GroupPatientActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, MyPaientMesAdapter.OnItemClickListener {

    private static final String TAG = GroupPatientActivity.class.getSimpleName();
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private BaseVolley volley;
    /**
     * The adapter is built on this same instance, so edits here appear on screen once the adapter
     * is notified.
     */
    private ArrayList<MyPatientData> followUserDatas = new ArrayList<MyPatientData>();
    private MyPaientMesAdapter adapter;
    private TextView emptyView;
    private ProgressBar loading;
    /**
     * The "more" value from the last successful page; zero or less makes onLoadMore stop and
     * report that there is no more data.
     */
    private int size;
    /**
     * Offset of the last page requested; reset to 0 on every refresh and advanced by limit on each
     * load-more.
     */
    private int start = 0;
    /**
     * Page size sent with every request.
     */
    private int limit = 20;
    private EditText et_paient_search;
    private String groupId,groupName;
    private View searchLayout;

    private TextView title;
    private ImageView barLeftImage;
    private ImageView barBottomLine;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_all_other_patient);
        // The extras are read before initActionBar because the bar title is set from groupName.
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        initActionBar();
    }

    @Override
    public void findIDs() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);

        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(GroupPatientActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MyPaientMesAdapter(GroupPatientActivity.this, followUserDatas,2);
        recyclerView.setAdapter(adapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        // When scrolling stops and the list cannot scroll further down (direction 1), the swipe
        // layout is put into its loading-more state.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //这里主要是recyclerview滑动到底部的监听
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }

        });

        emptyView = (TextView) findViewById(R.id.empty_view);
        loading = (ProgressBar) findViewById(R.id.loading);
        // On API 23 and above the spinner uses the loading_api23 drawable; older versions keep the
        // default.
        if (android.os.Build.VERSION.SDK_INT > 22) {
            Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            loading.setIndeterminateDrawable(drawable);
        }
        this.searchLayout = findViewById(R.id.search_layout);
        this.et_paient_search = (EditText) findViewById(R.id.et_paient_search);
        // The search bar is hidden on this screen, and the spinner stays visible until the first
        // reply comes back.
        this.searchLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }


    @Override

    public void onClick(View view) {

    }

    @Override
    public void initData() {
        volley = BaseVolley.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading in onStart means the list is fetched again each time the screen becomes
        // visible, not only on first creation.
        start = 0;
        getData(true, start, limit);
    }

    @Override
    public void setListener() {
        et_paient_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter counts, so one press hides the keyboard and reloads
                // once rather than twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    start = 0;
                    getData(true, start, limit);
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it as usual.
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
                // Clearing the search text reloads the first page.
                if (s.length() == 0) {
                    start = 0;
                    getData(true, start, limit);
                }
            }
        });
        // Long presses reach onLongClick, which offers removal; plain clicks reach the empty
        // onItemClick.
        adapter.setOnItemClickListener(this);
    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText(groupName);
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
     * With isRfresh true the empty view is hidden, the list shown and load-more re-enabled before
     * the request; the reply then replaces the list. With false the page is appended. The start
     * and limit parameters hide the fields of the same name inside the callbacks.
     */
    private void getData(final boolean isRfresh, final int start, final int limit) {
        if (isRfresh) {
            emptyView.setVisibility(View.GONE);
            swipeToLoadLayout.setVisibility(View.VISIBLE);
            swipeToLoadLayout.setLoadMoreEnabled(true);
        }
        volley.getGroupPatient(groupId, start, limit, new BaseVolley.ResponseListener<MyPatientData[]>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(GroupPatientActivity.this, getResources().getString(R.string.request_error_message), Toast.LENGTH_SHORT).show();
                loading.setVisibility(View.GONE);
                if (!isRfresh) {
                    // A failed load-more undoes the offset step: after onLoadMore moved start from
                    // 0 to 20, a failure sets it back to 20 - 20 = 0, so the next attempt asks for
                    // the same page.
                    GroupPatientActivity.this.start = start - limit;
                }
                onLoad();
            }

            @Override
            public void onResponse(Result<MyPatientData[]> response) {
                // On refresh the old rows are dropped before the reply is checked.
                if (isRfresh) {
                    followUserDatas.clear();
                }
                if (response.data != null && response.isSuccess()) {
                    Log.i("AllOtherPatient", "" + response.data.length);
                    // The server's more value is kept so onLoadMore can tell whether another page
                    // exists.
                    size = response.more;
                    for (int i = 0; i < response.data.length; i++) {
                        followUserDatas.add(response.data[i]);
                    }
                    adapter.notifyDataSetChanged();

                } else if (response.data == null) {
                    emptyView.setVisibility(View.VISIBLE);
                    swipeToLoadLayout.setVisibility(View.GONE);
                }
                // Both outcomes hide the first-load spinner and stop whichever pull indicator was
                // active.
                loading.setVisibility(View.GONE);
                onLoad();
            }
        });
    }

    /**
     * Appends one page at the current start without clearing the list or undoing the offset on
     * failure; the pull indicators are reset only when data arrives.
     */
    private void getLoadMoreData() {
        volley.getGroupPatient(groupId, start, limit, new BaseVolley.ResponseListener<MyPatientData[]>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(GroupPatientActivity.this, getResources().getString(R.string.request_error_message), Toast.LENGTH_SHORT).show();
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
                } else if (response.msg.equals(getResources().getString(R.string.no_data))) {
                    Toast.makeText(GroupPatientActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Stops both indicators at once, since either a refresh or a load-more may have started them.
     */
    private void onLoad() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        start = 0;
        getData(true, start, limit);
    }

    @Override
    public void onLoadMore() {
        // With no more data reported, the load-more indicator is stopped right away and no request
        // is sent.
        if (size <= 0) {
            this.swipeToLoadLayout.setLoadingMore(false);
            Toast.makeText(GroupPatientActivity.this, getResources().getString(R.string.have_no_more_data), Toast.LENGTH_SHORT).show();
            return;
        }
        // Moves the offset one page ahead before fetching, e.g. 0 becomes 20 with limit 20;
        // getData rolls it back on failure.
        start = start + limit;
        getData(false, start, limit);
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onLongClick(View view, final int position) {
        // The adapter position indexes followUserDatas directly, since the adapter shows that
        // list.
        showDialog(followUserDatas.get(position));
    }

    /**
     * Asks for confirmation before removing the patient; confirming sends the removal for this
     * group and the patient's uid, and cancelling only closes the dialog.
     */
    private void showDialog(final MyPatientData myPatientData) {
        new AlertDialog.Builder(GroupPatientActivity.this).setTitle(R.string.delete_patient).setMessage(getString(R.string.delete_patient_dialog)).
                setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        volley.removeGroupPatient(groupId, myPatientData.uid, new BaseVolley.ResponseListener<Void>() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(GroupPatientActivity.this, getResources().getString(R.string.delete_shibai_chongshi), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Result<Void> response) {
                                if (response.isSuccess()) {
                                    Toast.makeText(GroupPatientActivity.this, getResources().getString(R.string.delete_ok), Toast.LENGTH_SHORT).show();
                                    // After a successful removal the list is reloaded from offset
                                    // 0 rather than edited in place, so the rows and paging match
                                    // the server again.
                                    start = 0;
                                    getData(true, start, limit);
                                } else {
                                    Toast.makeText(GroupPatientActivity.this, getResources().getString(R.string.delete_shibai_chongshi), Toast.LENGTH_SHORT).show();
                                }
                            }

                        });
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
