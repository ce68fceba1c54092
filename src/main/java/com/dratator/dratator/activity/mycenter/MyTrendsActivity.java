/*
 * Lists the current user's trends. On every resume, a verified value of "2" fetches the trend data
 * and binds it to the list through a MyTrendAdapter; any other value opens AuthenticationActivity
 * and finishes this screen. The spinner shows from setContentView until the request answers,
 * whether with data, an empty result or an error. initData has to create volley before onResume
 * uses it.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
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
import com.dratator.dratator.activity.AuthenticationActivity;
import com.dratator.dratator.adapter.mycenter.MyTrendAdapter;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.TrendData;
import com.dratator.dratator.net.BaseVolley;

public class MyTrendsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private MyTrendAdapter mAdapter;
    private ListView mTrendsListView;
    private BaseVolley volley;
    private TextView title;
    private ImageView barLeftImage;
    private ImageView barBottomLine;
    private ProgressBar mloading;
    @Override
    public void findIDs() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mytrends);
        initActionBar();
        mTrendsListView=(ListView)findViewById(R.id.mytrends_listview);
        mloading=(ProgressBar)findViewById(R.id.loading);
        // API levels above 22 get a separate indeterminate drawable for the spinner.
        if(Build.VERSION.SDK_INT>22) {
            Drawable mDrawable = getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            mloading.setIndeterminateDrawable(mDrawable);
        }
        mloading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a verified value of "2" fetches trends. Finishing after starting
        // AuthenticationActivity keeps this screen off the back stack.
        if (Oranger.getInstance().getVerified().equals("2")){
            volley.getMyTrendsData(new BaseVolley.ResponseListener<TrendData>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the spinner is hidden and the list keeps whatever adapter it had,
                    // which is none on the first load.
                    mloading.setVisibility(View.GONE);
                    Toast.makeText(MyTrendsActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Result<TrendData> result) {
                    // The spinner is hidden on every response, whether it carries data or not.
                    mloading.setVisibility(View.GONE);
                    // Each successful resume builds a new adapter from result.data and replaces
                    // the previous one, so the list reflects the latest fetch.
                    if (result!=null&&result.isSuccess()){
                        Log.i("MyTrendsActivity",""+result.data.list.length);
                        mAdapter=new MyTrendAdapter(MyTrendsActivity.this,result.data);
                        mTrendsListView.setAdapter(mAdapter);
                        mloading.setVisibility(View.GONE);
                    }else if (result!=null&&"没有数据".equals(result.msg)){
                        Toast.makeText(MyTrendsActivity.this,"没有数据，请先去发布",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(MyTrendsActivity.this,"获取失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            startActivity(new Intent(MyTrendsActivity.this, AuthenticationActivity.class));
            finish();
        }

    }

    @Override
    public void initData() {
        // volley is needed by onResume, so this must run first.
        volley=BaseVolley.getInstance(this);
    }

    @Override
    public void setListener() {
        mTrendsListView.setOnItemClickListener(this);
    }
    private void initActionBar(){
        title=(TextView)findViewById(R.id.bar_title);
        title.setText("我的动态");
        barLeftImage=(ImageView)findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.VISIBLE);
        // The left bar image acts as back by finishing the activity.
        barLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyTrendsActivity.this.finish();
            }
        });
        barBottomLine=(ImageView)findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
