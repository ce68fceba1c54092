/*
 * Shows a paged list of patients asking to bind to the current doctor, and lets the doctor accept,
 * reject or unbind each one. onResume sends unverified users to the authentication screen;
 * otherwise initdata fetches the first page, fills followUserDatas and hands it to a new
 * NewPaientmesAdapter. Pull-to-refresh reloads page one, while load-more moves the offset forward
 * and appends rows to the same list. A row's status picks the dialog shown on click, and each
 * successful server action reloads the first page. The last refresh time is kept in
 * SharedPreferences and shown in the list header.
 */
package com.dratator.dratator.activity.mycenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.AuthenticationActivity;
import com.dratator.dratator.adapter.MyPaient.NewPaientmesAdapter;
import com.dratator.dratator.data.NewPaientData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 新患者管理
 */
public class NewPaientActivity extends BaseActivity {

    private ImageView barLeftImage;
    private XListView mListView;
    private BaseVolley volley;
    private Handler mHandler;
    private NewPaientmesAdapter adapter;
    /**
     * Backing list shared with the adapter; initdata replaces its contents and getLoadMoreData
     * appends to it.
     */
    private ArrayList<NewPaientData> followUserDatas;
    /**
     * Server offset of the next request; initdata resets it to 0 and load-more moves it in steps
     * of limit.
     */
    private int start = 0;
    private int limit = 20;
    private ProgressBar mProgressBar;
    /**
     * The server's "more" count from the last successful reply; onLoadMore pages only while it is
     * above zero.
     */
    private int size;
    private TextView title;
    private ImageView barBottomLine;
    private TextView emptyView;

    /**
     * Inflates the layout and sets up the title bar; the back arrow just closes the screen.
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_new_paient);
        initActionBar();
    }

    //初始化ActionBar
    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText("新患者");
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
    public void onClick(View view) {

    }

    /**
     * Looks up the progress bar, list and empty-state view, all of which initdata needs before it
     * runs.
     */
    @Override
    public void findIDs() {
        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        if (Build.VERSION.SDK_INT > 22) {//API 23 及以上使用单独的加载图
            Drawable drawable = getApplicationContext()
                    .getResources()
                    .getDrawable(
                            R.drawable.loading_api23);
            mProgressBar.setIndeterminateDrawable(drawable);
        }
        mListView = (XListView) findViewById(R.id.lv_mypaient);
        emptyView = (TextView) findViewById(R.id.empty_view);
    }

    /**
     * Creates the request helper, the handler for delayed reloads and the empty row list; initdata
     * and the list listeners depend on all three.
     */
    @Override
    public void initData() {
        volley = BaseVolley.getInstance(this);
        mHandler = new Handler();
        followUserDatas = new ArrayList<NewPaientData>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a verification value of "2" may see this screen; any other value opens the
        // authentication screen and closes this one. Each return to the screen reloads the first
        // page.
        if (!(Oranger.getInstance().getVerified()).equals("2")) {
            Intent intent = new Intent(this, AuthenticationActivity.class);
            startActivity(intent);
            finish();

        } else {

            initdata();
        }
    }

    @Override
    public void setListener() {
        // Both pull gestures wait on mHandler before fetching, and onLoad ends the pull animation
        // when the reply arrives.
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The header shows the time stored by the previous load, taken before this reload
                // replaces it.
                mListView.setRefreshTime(getDate());//设置刷新时间
                // After a 3-second delay the first page is fetched again, which replaces every
                // row.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start = 0;
                        initdata();
                    }
                }, 3000);

            }

            @Override
            public void onLoadMore() {
                // Load-more runs only while the last reply reported more rows; otherwise it is
                // switched off and a no-more-data toast appears.
                if (size > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The offset steps by limit, so the pages start at 0, 20,
                            // 40 and so on.
                            start = start + limit;
                            getLoadMoreData();
                        }
                    }, 2000);
                } else {
                    mListView.setPullLoadEnable(false);
                    Toast.makeText(NewPaientActivity.this, "没有更多数据",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The click position runs one ahead of the adapter index, so the row at position 1
                // is item 0. Status "0" offers agree or reject, status "1" offers unbind, and any
                // other status does nothing.
                if (adapter.getItem(position - 1).status.equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewPaientActivity.this);
                    builder.setMessage("是否同意绑定?");
                    builder.setTitle("提示");
                    // The sid is read while the dialog is built, so both buttons send the request
                    // id of the row that was clicked.
                    final String sid = adapter.getItem(position - 1).sid;
                    builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Agreeing sends "1" and rejecting sends "2" for the same sid and
                            // patient; after either succeeds, initdata reloads page one to show
                            // the new status.
                            volley.allowNewPaient(sid, "1", followUserDatas.get(position - 1).patient_uuid, new BaseVolley.ResponseListener<NewPaientData>() {
                                @Override
                                public void onResponse(Result<NewPaientData> result) {
                                    if (result.isSuccess()) {
                                        Toast.makeText(NewPaientActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                        initdata();

                                    } else {
                                        Toast.makeText(NewPaientActivity.this, "绑定失败：" + result.msg, Toast.LENGTH_SHORT).show();
                                        Log.i("NewPaient", result.msg);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(NewPaientActivity.this, "绑定失败：" + error.getMessage(), Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    });
                    builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            volley.allowNewPaient(sid, "2", followUserDatas.get(position - 1).patient_uuid, new BaseVolley.ResponseListener<NewPaientData>() {
                                @Override
                                public void onResponse(Result<NewPaientData> result) {
                                    if (result.isSuccess()) {
                                        Toast.makeText(NewPaientActivity.this, "拒绝成功", Toast.LENGTH_SHORT).show();
                                        initdata();
                                    } else {
                                        Toast.makeText(NewPaientActivity.this, "拒绝失败：" + result.msg, Toast.LENGTH_SHORT).show();
                                        Log.i("NewPaient", result.msg);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(NewPaientActivity.this, "拒绝失败：" + error.getMessage(), Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    });
                    builder.create().show();
                } else if (adapter.getItem(position - 1).status.equals("1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewPaientActivity.this);
                    builder.setMessage("确定解绑?");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String patient_uuid = adapter.getItem(position - 1).patient_uuid;
                            final String sid = adapter.getItem(position - 1).sid;

                            volley.removePaient(adapter.getItem(position - 1).patient_id, adapter.getItem(position - 1).patient_uuid, adapter.getItem(position - 1).doctor_uuid, adapter.getItem(position - 1).sid, new BaseVolley.ResponseListener<User>() {
                                @Override
                                public void onResponse(Result<User> result) {
                                    if (result.isSuccess()) {
                                        Toast.makeText(NewPaientActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                                        // On success the list reloads from the first page, so the
                                        // unbound row shows its new state.
                                        initdata();
                                    } else {
                                        Toast.makeText(NewPaientActivity.this, "解绑失败", Toast.LENGTH_SHORT).show();

                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(NewPaientActivity.this, "解绑失败：" + error.getErrorCode() + ":::" + error.getMessage(), Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }

            }
        });
    }

    /**
     * Loads the first page and rebuilds the list from it. The empty view is hidden and the spinner
     * shown until a reply arrives.
     */
    public void initdata() {
        emptyView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // Forces the offset back to page one, whether this is the first load, a pull refresh or a
        // reload after an action.
        start = 0;
        volley.getNewPaient(start, limit, new BaseVolley.ResponseListener<NewPaientData[]>() {
            @Override
            public void onResponse(Result<NewPaientData[]> result) {
                if (result.data != null && result.isSuccess()) {
                    mListView.setVisibility(View.VISIBLE);
                    mListView.setPullRefreshEnable(true);

                    size = result.more;
                    // Load-more stays enabled unless the page is short and the server reports
                    // nothing more. For example, 5 rows with more 0 disables it, 5 rows with more
                    // 3 enables it, and 20 rows with more 0 also enables it.
                    if (result.data.length < 8 && size <= 0) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                    // A successful reply replaces the rows rather than adding to them.
                    followUserDatas.clear();
                    for (int i = 0; i < result.data.length; i++) {
                        followUserDatas.add(result.data[i]);
                    }
                    Log.i("MyPaientFragment", followUserDatas.size() + "");
                    // A new adapter is built over the shared list on each full load, so later
                    // appends need only notifyDataSetChanged on this adapter.
                    adapter = new NewPaientmesAdapter(NewPaientActivity.this, followUserDatas);
                    adapter.notifyDataSetChanged();
                    mListView.setAdapter(adapter);
                } else {
                    // The empty-state view replaces the list only when the server replies with its
                    // no-data message. Other failures leave the current rows on screen.
                    if (StringUtils.isNotEmptyWithTrim(result.msg) && result.msg.equals("没有数据")) {
                        emptyView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        mListView.setPullRefreshEnable(false);
                        mListView.setPullLoadEnable(false);

                    }
                }
                // The spinner is hidden and the pull state closed whether the reply succeeded or
                // failed.
                mProgressBar.setVisibility(View.GONE);
                onLoad();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (StringUtils.isNotEmptyWithTrim(error.getMessage())) {
                    Toast.makeText(NewPaientActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
                mProgressBar.setVisibility(View.GONE);
                onLoad();
            }
        });

    }

    /**
     * Saves the current time as the refresh time, stops both pull animations, then shows the time
     * just saved.
     */
    private void onLoad() {
        setDate();
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getDate());
    }

    /**
     * Fetches the page at the offset onLoadMore has already moved forward, and appends its rows to
     * the shared list.
     */
    private void getLoadMoreData() {
        volley.getNewPaient(start, limit, new BaseVolley.ResponseListener<NewPaientData[]>() {
            @Override
            public void onResponse(Result<NewPaientData[]> result) {
                // The "more" count is updated from each page, so the next onLoadMore can stop
                // paging once it reaches zero.
                if (result.data != null && result.isSuccess()) {
                    size = result.more;

                    for (int i = 0; i < result.data.length; i++) {
                        followUserDatas.add(result.data[i]);
                    }
                    adapter.notifyDataSetChanged();
                    onLoad();
                } else {
                    // On a failed page the offset steps back by limit, so a retry asks for the
                    // same page again. For example, a failed request at 40 returns start to 20,
                    // and the next load-more tries 40 again.
                    start = start - limit;
                    if ("没有数据".equals(result.msg)) {
                        Toast.makeText(NewPaientActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                    }
                    onLoad();
                }
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error rolls the offset back in the same way as a failed reply.
                start = start - limit;
                Toast.makeText(NewPaientActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                onLoad();
            }
        });
    }


    /**
     * Stores the current time as year-month-day hour:minute with no zero padding, so 9:05 is saved
     * as 9:5.
     */
    private void setDate() {
        Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String dayOfMonth = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        StringBuffer data = new StringBuffer().append(year).append("-").append(month)
                .append("-").append(dayOfMonth)
                .append(" ").append(hour).append(":").append(minute);
        // The commit writes the value before returning, and onLoad depends on that because it
        // reads the value back on the next line.
        SharedPreferences sp = getSharedPreferences("xl_refresh", Context.MODE_PRIVATE);
        sp.edit().putString("refresh_date_paient", data.toString()).commit();

    }

    /**
     * Returns the stored refresh time. Before any load has stored one, it formats the current time
     * with seconds instead.
     */
    private String getDate() {
        SharedPreferences sp = getSharedPreferences("xl_refresh", Context.MODE_PRIVATE);
        String data = sp.getString("refresh_date_paient", null);
        if (data == null) {
            Date day = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            data = df.format(day);
        }
        return data;

    }

}
