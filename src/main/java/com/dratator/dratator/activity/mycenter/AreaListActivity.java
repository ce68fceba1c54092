/*
 * Shows a paged list of cities fetched through BaseVolley.getCityList and returns the tapped city
 * to the caller. initData loads the first page at offset 0. Pull-to-refresh empties the shared
 * cityDatas list and reloads from 0, while pull-up advances start and appends the next page to the
 * same list. The server's "more" value, kept in size, decides whether pull-up fetches or tells the
 * user there is no more data. findIDs must have run before any reply arrives, because both reply
 * handlers touch mListView, and getLoadMoreData needs the adapter that a first-page reply creates.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.mycenter.RefreshListAdapter;
import com.dratator.dratator.data.CityData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AreaListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private XListView mListView;
    private ImageView leftBtn;
    private ImageView barBottomLine;
    private TextView title;
    private BaseVolley volley;
    private RefreshListAdapter adapter;
    private Handler mHandler;
    private ArrayList<CityData> cityDatas;
    //分页
    private int size = 0;
    /**
     * Page size sent with every request.
     */
    private int limit = 20;
    /**
     * Row offset of the page requested next; onLoadMore adds 20 to it, which matches limit, so
     * offsets run 0, 20, 40.
     */
    private int start = 0;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_area_list);
        volley = BaseVolley.getInstance(this);
        mHandler = new Handler();
        initActionBar();
    }

    @Override
    public void findIDs() {
        mListView = (XListView) findViewById(R.id.m_listview);
        // Both pull gestures start enabled; onLoadMore turns pull-up off once size says nothing is
        // left, and onRefresh turns it back on.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setCacheColorHint(0);
    }

    @Override
    public void initData() {
        cityDatas = new ArrayList<>();
        getData(start, limit);
    }

    @Override
    public void setListener() {
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Shows the last stored refresh time, or the current time when none has been
                // stored yet.
                mListView.setRefreshTime(getDate());
                mListView.setPullLoadEnable(true);
                // The reload runs after a fixed 2000 ms delay on the handler created in
                // setContentView, so the list and adapter are touched on that thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The list is emptied and the adapter notified before the request, so old
                        // rows disappear at once; the reply then builds a new adapter over the
                        // same list.
                        cityDatas.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        start = 0;
                        getData(start, limit);
                        // onLoad stops the refresh indicator and stamps a new refresh time; it
                        // runs right after the request is sent, not when the reply arrives.
                        onLoad();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // Example: a reply with more = 1 lets the next pull-up move start from 0 to 20 and
                // fetch rows 20 to 39; with more = 0 the gesture is disabled and a toast is shown
                // instead.
                if (size > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            start += 20;
                            getLoadMoreData();
                        }
                    }, 2000);
                } else {
                    mListView.setPullLoadEnable(false);
                    Toast.makeText(AreaListActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mListView.setOnItemClickListener(this);
    }

    /**
     * Closes both pull indicators whichever gesture was active, then records the time and shows it
     * as the new refresh time.
     */
    private void onLoad() {
        setDate();
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getDate());
    }

    /**
     * Saves the current time as year-month-day hour:minute under "refresh_date" in the
     * "xl_refresh" preferences; Calendar.MONTH counts from zero, hence the +1, and fields are not
     * zero-padded, so 9 h 5 min is written as "9:5".
     */
    private void setDate() {
        Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        StringBuffer sbBuffer = new StringBuffer();
        String newDate = sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + minute).toString();
        SharedPreferences settings = getSharedPreferences("xl_refresh", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("refresh_date", newDate);
        editor.commit();
    }


    /**
     * Reads the time saved by setDate; only when nothing is stored does it fall back to the
     * current time in "yyyy-MM-dd HH:mm:ss" form.
     */
    private String getDate() {
        String lastDate;
        SharedPreferences settings = getSharedPreferences("xl_refresh", 0);
        lastDate = settings.getString("refresh_date", null);
        if (lastDate == null) {
            Date data = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            lastDate = sdf.format(data);
        }
        return lastDate;
    }

    /**
     * Loads one page and, on a non-empty successful reply, appends it to cityDatas and sets a
     * fresh RefreshListAdapter on the list; a failure only shows a toast with the error message.
     */
    private void getData(int start, int limit) {
        volley.getCityList(start, limit, new BaseVolley.ResponseListener<CityData[]>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AreaListActivity.this, "请求失败：" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Result<CityData[]> result) {
                if (result != null && result.isSuccess() && result.data != null) {
                    // An empty page changes nothing: size keeps its earlier value and no adapter
                    // is set.
                    if (result.data.length > 0) {
                        size = result.more;
                        for (int index = 0; index < result.data.length; index++) {
                            cityDatas.add(result.data[index]);
                        }
                        adapter = new RefreshListAdapter(AreaListActivity.this, cityDatas);
                        mListView.setAdapter(adapter);
                    }
                }
            }
        });
    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText(getResources().getString(R.string.select_area));
        leftBtn = (ImageView) findViewById(R.id.bar_left_image);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Adapter adapter = parent.getAdapter();
        // The row object is taken from the list's own adapter at the clicked position and cast to
        // CityData.
        CityData data = (CityData) adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("city_id", data.id);
        intent.putExtra("city_name", data.name);
        // The caller receives the city id and name as "city_id" and "city_name" extras with
        // RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Appends the page at the current start to cityDatas and notifies the existing adapter, so a
     * first-page reply must already have created it; the load-more indicator is closed on both
     * success and failure.
     */
    private void getLoadMoreData() {
        volley.getCityList(start, limit, new BaseVolley.ResponseListener<CityData[]>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AreaListActivity.this, "请求失败：" + error.getMessage(), Toast.LENGTH_SHORT).show();
                mListView.stopLoadMore();
            }

            @Override
            public void onResponse(Result<CityData[]> result) {
                if (result != null && result.isSuccess() && result.data != null) {
                    if (result.data.length > 0) {
                        size = result.more;
                        for (int index = 0; index < result.data.length; index++) {
                            cityDatas.add(result.data[index]);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                onLoad();
            }
        });
    }

}
