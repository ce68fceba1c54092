/*
 * Lists the devices bound to the account page by page, through BaseVolley.getBindDevices inside a
 * SwipeToLoadLayout, and opens AddDeviceActivity from the right bar text. Every onResume and every
 * pull-down reloads page 1 and replaces the list, while pull-up advances page and appends. Each
 * reply sets size from the total count to decide whether another page exists. A failed pull-up
 * rolls page back, so the same page is requested next time. The adapter wraps bindDeviceDatas, so
 * the list is changed in place and then notified.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.mycenter.BindDevicesAdapter;
import com.dratator.dratator.data.BindDeviceData;
import com.dratator.dratator.data.BindDevicesData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;

public class DeviceManageActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private final static String TAG = "DeviceManageActivity";
    private ListView mListView;
    private BaseVolley volley;
    private BindDevicesAdapter bindDevicesAdapter;
    private ImageView barBottomLine;
    private ImageView barLeftImage;
    private TextView title;
    private TextView barRightText;
    private SwipeToLoadLayout swipeToLoadLayout;
    private ProgressBar loading;
    private TextView emptyView;
    private ArrayList<BindDeviceData> bindDeviceDatas = new ArrayList<BindDeviceData>();
    /**
     * Page number requested last, counting from 1.
     */
    private int page = 1;
    private int limit = 20; //一页几个数据
    /**
     * Set from each reply: 0 while rows remain beyond the loaded pages, -1 once the total has been
     * reached.
     */
    private int size = 0;   //小于0表示没有更多数据

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_device_manage);
        initActionBar();
    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText(R.string.device_manage);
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

        barRightText = (TextView) findViewById(R.id.bar_right_text);
        barRightText.setText(R.string.add);
        barRightText.setTextColor(getResources().getColor(R.color.color_6B6B6B));
        barRightText.setVisibility(View.VISIBLE);
        barRightText.setOnClickListener(this);
    }

    @Override
    public void findIDs() {
        mListView = (ListView) findViewById(R.id.swipe_target);
        emptyView = (TextView) findViewById(R.id.list_empty);
        bindDevicesAdapter = new BindDevicesAdapter(this, bindDeviceDatas);
        mListView.setAdapter(bindDevicesAdapter);

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        loading = (ProgressBar) findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        // API 23 and above get their own indeterminate drawable for the spinner.
        if (Build.VERSION.SDK_INT > 22) {
            Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            loading.setIndeterminateDrawable(drawable);
        }
    }

    @Override
    public void initData() {
        volley = BaseVolley.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so coming back from AddDeviceActivity reloads page
        // 1; with no network only a toast is shown and the old rows stay.
        if (!Utils.isNetworkConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.has_no_net), Toast.LENGTH_SHORT).show();
            loading.setVisibility(View.GONE);
        } else {
            loading.setVisibility(View.VISIBLE);
            page = 1;
            getData(true, page, limit);
        }
    }

    /**
     * The page and limit parameters shadow the fields; the field page is written here only on the
     * failure path below.
     */
    private void getData(final boolean isRefresh, final int page, final int limit) {
        // A refresh hides the empty label, shows the swipe layout and re-enables pull-up before
        // the request goes out.
        if (isRefresh) {
            emptyView.setVisibility(View.GONE);
            swipeToLoadLayout.setVisibility(View.VISIBLE);
            swipeToLoadLayout.setLoadMoreEnabled(true);
        }
        volley.getBindDevices(page, limit, new BaseVolley.ResponseListener<BindDevicesData>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                loading.setVisibility(View.GONE);
                // A failed pull-up undoes the increment made in onLoadMore, for example page 3
                // back to 2; a failed refresh leaves page at 1.
                if (!isRefresh) {
                    DeviceManageActivity.this.page = page - 1;
                }
                onLoad();
            }

            @Override
            public void onResponse(Result<BindDevicesData> result) {
                // Old rows are dropped only once a reply arrives, so the list stays visible while
                // a refresh is in flight.
                if (isRefresh) {
                    bindDeviceDatas.clear();
                    bindDevicesAdapter.notifyDataSetChanged();
                }
                if (result.data != null && result.isSuccess()) {
                    // The total arrives as text and is parsed with Integer.parseInt; a total of
                    // zero or less shows the empty label and adds nothing.
                    int count = Integer.parseInt(result.data.count);
                    ArrayList<BindDeviceData> plist = result.data.plist;
                    if (count <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        bindDeviceDatas.addAll(plist);
                        // Example: count 45 with limit 20 gives 45 - 20 = 25 after page 1 and 5
                        // after page 2, so size stays 0; after page 3, 45 - 60 is negative and
                        // size becomes -1.
                        if (count - page * limit > 0) {
                            size = 0;
                        } else {
                            size = -1;
                        }
                        bindDevicesAdapter.notifyDataSetChanged();
                    }
                } else {
                    Log.e(TAG, "onResponse: 无绑定设备");
                }
                // The spinner and both swipe indicators are closed on every reply, successful or
                // not.
                loading.setVisibility(View.GONE);
                onLoad();
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bar_right_text) {
            //跳转至添加界面
            Intent addDevice = new Intent(DeviceManageActivity.this, AddDeviceActivity.class);
            startActivity(addDevice);
        }
    }

    private void onLoad() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        page = 1;
        getData(true, page, limit);
    }

    @Override
    public void onLoadMore() {
        // Once size is -1, pull-up only shows a toast and closes the indicator, without sending a
        // request.
        if (size < 0) {
            Toast.makeText(this, getResources().getString(R.string.have_no_more_data), Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
        } else {
            // page is advanced before the request and is rolled back if the request fails.
            page = page + 1;
            getData(false, page, limit);
        }
    }


}
