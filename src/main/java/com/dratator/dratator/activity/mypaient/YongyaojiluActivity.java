/*
 * Lists one patient's YongyaojiluData records, where the patient uid comes from the intent, and
 * reloads them on every onResume. Tapping a row opens EditYongyaoJiluActivity with that record.
 * Long-pressing a row asks for confirmation and deletes the record through BaseVolley. The "+" in
 * the bar opens AddYongyaojiluActivity. The yongyaojiluDatas list is shared by the adapter and
 * every callback, and each change to it is followed by notifyDataSetChanged. getData uses the
 * adapter and BaseVolley instance created in initData, so initData must run before the first
 * onResume.
 */
package com.dratator.dratator.activity.mypaient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.MyPaient.YongyaoJiluAdapter;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.YongyaojiluData;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;

public class YongyaojiluActivity extends BaseActivity implements AdapterView
        .OnItemLongClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "YongyaojiluActivity";
    private ListView mListView;
    private TextView emptyView;
    private ProgressBar loading;
    /**
     * This one list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced; a new list would not be seen by the adapter.
     */
    private ArrayList<YongyaojiluData> yongyaojiluDatas = new ArrayList<>();

    private TextView title;
    private ImageView barLeftImage;
    private ImageView barBottomLine;
    private TextView barRightText;
    private String paient_uid;
    private YongyaoJiluAdapter yongyaoJiluAdapter;
    private BaseVolley volley;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_yongyaojilu);
        // The bar views can only be looked up after the layout above has been set.
        initActionBar();
    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText(R.string.yongyao_jilu);

        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.VISIBLE);
        barLeftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                finish();
            }
        });

        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);

        barRightText = (TextView) findViewById(R.id.bar_right_text);
        barRightText.setText("+");
        barRightText.setTextColor(getResources().getColor(R.color.color_333333));
        // dip2px converts 6 dp to pixels for this device, and that number is passed to setTextSize
        // in its default unit.
        barRightText.setTextSize(Utils.dip2px(this, 6));
        barRightText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        barRightText.setVisibility(View.VISIBLE);
        // The activity handles the "+" click in onClick, where it is matched by its view id.
        barRightText.setOnClickListener(this);
    }

    @Override
    public void findIDs() {
        mListView = (ListView) findViewById(R.id.yongyao_listview);
        emptyView = (TextView) findViewById(R.id.list_empty);
        loading = (ProgressBar) findViewById(R.id.loading);
        // The progress bar is visible from the start, and each outcome of the first load hides it.
        // getData never shows it again, so later reloads run without a spinner.
        loading.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT > 22) {
            Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            loading.setIndeterminateDrawable(drawable);
        }
    }

    @Override
    public void initData() {
        paient_uid = getIntent().getStringExtra("paient_uid");
        volley = BaseVolley.getInstance(this);
        yongyaoJiluAdapter = new YongyaoJiluAdapter(this, yongyaojiluDatas);
        mListView.setAdapter(yongyaoJiluAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every return to this screen, so records added, edited or deleted on
        // other screens appear without any explicit signal.
        getData();
    }

    private void getData() {
        // Old rows are removed before the request, so an empty list is what remains if the request
        // fails.
        yongyaojiluDatas.clear();
        yongyaoJiluAdapter.notifyDataSetChanged();
        volley.getYongyaojilu(paient_uid, new BaseVolley.ResponseListener<YongyaojiluData[]>() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.e(TAG, "onErrorResponse: " + e.getMessage());
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Result<YongyaojiluData[]> result) {
                // On failure the list stays empty from the clear in getData, and the empty view
                // keeps whatever visibility it had before.
                if (result.data == null
                        || !result.isSuccess()) {
                    Log.e(TAG, "onResponse: " + result.msg);
                    loading.setVisibility(View.GONE);
                    return;
                }
                Log.d(TAG, "onResponse: " + result.data.length);
                // The empty view follows the record count: 0 records makes it VISIBLE, and 3
                // records makes it GONE.
                emptyView.setVisibility(result.data.length == 0 ? View.VISIBLE : View.GONE);
                // The list is cleared again because two overlapping loads would otherwise both
                // append; this way the later reply replaces the earlier one.
                yongyaojiluDatas.clear();
                for (int i = 0; i < result.data.length; i++) {
                    yongyaojiluDatas.add(result.data[i]);
                }
                yongyaoJiluAdapter.notifyDataSetChanged();
                loading.setVisibility(View.GONE);
            }

        });
    }

    @Override
    public void setListener() {
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_right_text:
                Intent intent = new Intent(this, AddYongyaojiluActivity.class);
                intent.putExtra("paient_uid", paient_uid);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        showDelDialog(position);
        // Returning true consumes the long press, so onItemClick does not also open the edit
        // screen.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, EditYongyaoJiluActivity.class);
        // The record itself is passed as an extra, so YongyaojiluData has to be Serializable or
        // Parcelable for putExtra to accept it.
        intent.putExtra("yongyaojilu_data", yongyaojiluDatas.get(position));
        startActivity(intent);
    }

    private void showDelDialog(final int position) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.del_medcine)
                .setMessage(getString(R.string.del_medcine_msg))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the position captured at long-press time to pick the record.
                        final YongyaojiluData item = yongyaojiluDatas.get(position);
                        // The record object is fetched before the request, and its id selects what
                        // the server deletes.
                        volley.delYongyaoJilu(item.id, new BaseVolley
                                .ResponseListener<Boolean>() {

                            @Override
                            public void onErrorResponse(VolleyError e) {
                                Log.e(TAG, "onErrorResponse: " + e.getMessage());
                            }

                            @Override
                            public void onResponse(Result<Boolean> result) {
                                if (result.data == null
                                        || !result.isSuccess()) {
                                    Log.e(TAG, "onResponse: " + result.msg);
                                    return;
                                }
                                Log.d(TAG, "onResponse: " + result.data);
                                // The record is removed by equals on the captured object rather
                                // than by position, so a row whose index has shifted is still
                                // found. After a reload gives new objects, removal depends on how
                                // YongyaojiluData defines equals.
                                yongyaojiluDatas.remove(item);
                                yongyaoJiluAdapter.notifyDataSetChanged();
                                // The Oranger refresh flag is raised only after a confirmed
                                // delete; a failed delete leaves the flag and the list unchanged.
                                Oranger.getInstance().setYongyaoRefresh(true);
                                Toast.makeText(YongyaojiluActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

                                // The empty view is updated here because a delete is the only
                                // change to the list between reloads.
                                if (yongyaojiluDatas.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog, and no request is sent.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
