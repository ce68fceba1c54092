/*
 * Shows the doctor's schedule as two tabs, outpatient hours and online service, each a ListView
 * page in a ViewPager linked to a TabLayout. Each onResume hides the content behind a progress
 * bar. A doctor whose verified value is "2" with a stored user then gets three GET requests: the
 * appointment and consultation lists fill the two pages, and the grades list fills types for the
 * add-outpatient screen. The two list requests each set their own completion flag, and the content
 * appears once both flags are true, whichever finishes last and whether it succeeded or failed.
 * Any other verified value opens AuthenticationActivity and closes this screen, and the plus
 * button opens an add screen that depends on the selected tab.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.AuthenticationActivity;
import com.dratator.dratator.adapter.mycenter.MyCalendarAdapter;
import com.dratator.dratator.adapter.mycenter.MyCalendarOnlineAdapter;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCalendarActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "MyCalendarActivity";

    private ImageView leftBtn, barRightBtn,barBottomLine;
    private TextView title;
    private View mTitleBar;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private LayoutInflater mInflater;
    /**
     * Tab titles in page order. Index 0 matches the outpatient view in mViewList and index 1 the
     * online view, and getPageTitle reads from this list.
     */
    private List<String> mTitleList = new ArrayList<String>();//标题
    private List<View> mViewList = new ArrayList<View>();//view
    /**
     * Index of the selected page, kept current by the page listener. Position 1 means the online
     * tab, and the plus button reads it.
     */
    private int mCurrentposition = 0;

    private View viewTimechuzhen;
    private ListView timeChuzhenListView;
    private MyCalendarAdapter mOutAdapter;
    private View viewOnlineSevice;
    private ListView onlineSevieceListView;
    private MyCalendarOnlineAdapter mOnlineAdapter;

    private BaseVolley volley;
    /**
     * Completion flags for the appointment request and the consultation request. Both success and
     * error handlers set them, and the content is revealed only when both are true.
     */
    private boolean isFinishOut;
    private boolean isFinishOnline;
    private ProgressBar mProgressBar;
    private View mContentView;
    /**
     * Grade names with "门诊" appended, filled by the grades response. Until that response arrives
     * the field is null, and it is passed to the add-outpatient screen as it stands at tap time.
     */
    private String[] types;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mycalendar);
        initActionBar();
    }

    @Override
    public void findIDs() {
        mContentView= findViewById(R.id.m_content_id);
        mProgressBar= (ProgressBar) findViewById(R.id.loading);
        // SDK_INT above 22 means API 23 and later, which get a different indeterminate drawable.
        // Older versions keep the one from the layout.
        if(Build.VERSION.SDK_INT>22){
            Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            mProgressBar.setIndeterminateDrawable(drawable);
        }

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.vp_view);

        mInflater = LayoutInflater.from(this);
        // Both pages are inflated without a parent. The pager adapter attaches them to its
        // container in instantiateItem.
        viewTimechuzhen = mInflater.inflate(R.layout.view_tiemchuzhen, null);
        timeChuzhenListView = (ListView) viewTimechuzhen.findViewById(R.id.time_chuzhen_listview);

        viewOnlineSevice = mInflater.inflate(R.layout.view_onlinesevice, null);
        onlineSevieceListView = (ListView) viewOnlineSevice.findViewById(R.id.time_online_listview);

        // The order added here fixes the page indices: 0 is the outpatient list and 1 the online
        // list.
        mViewList.add(viewTimechuzhen);
        mViewList.add(viewOnlineSevice);

        mTitleList.add("出诊时间");
        mTitleList.add("线上服务");


        // Fixed mode gives the tabs equal width with no scrolling.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);//不可移动
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));

        MyPagerAdapger adapter = new MyPagerAdapger(mViewList);
        mViewPager.setAdapter(adapter);
        // Links the tabs and the pager so a tap changes the page and a swipe moves the tab
        // indicator. Tab titles come from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);//在ViewPager中可以滑动切换
        mTabLayout.setTabsFromPagerAdapter(adapter);

        // Only onPageSelected does any work. It records the current page so onClick can choose
        // which add screen to open.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                mCurrentposition = position;

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void initData() {
        // onResume uses volley, so it must be assigned before the first onResume reaches the
        // requests.
        volley=BaseVolley.getInstance(MyCalendarActivity.this);
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The loader covers the content before any request starts. Only the two list handlers
        // reveal the content again.
        mProgressBar.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);

        // Data loads only when the verified value equals "2". Any other value redirects to
        // authentication and finishes this screen.
        if (!Oranger.getInstance().getVerified().equals("2")) {
            startActivity(new Intent(this, AuthenticationActivity.class));
            finish();
        }else {

            User user=Preferences.getUserInfo();
            if(user!=null){


                // Asks for up to 999 entries starting at offset 0, with the uid and both tokens
                // passed as query parameters.
                String requestAppointmentListUrl=String.format("http://dev.clinic.example:8110/api/doctors/getappointmentlist?uid=%s&start=%s&limit=%s&oauth_token=%s&oauth_token_secret=%s",
                        user.uid,"0","999",user.oauth_token, user.oauth_token_secret);
                volley.getRequest(requestAppointmentListUrl, new Response.Listener() {
                    @Override public void onResponse(Object response) {
                        JSONArray appointmentList = null;
                        try {
                            // If parsing fails the array stays null, so no adapter is set, but the
                            // completion flag below is still raised.
                            appointmentList=new JSONObject(response.toString()).getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(appointmentList!=null){
                            mOutAdapter=new MyCalendarAdapter(MyCalendarActivity.this,appointmentList);
                            timeChuzhenListView.setAdapter(mOutAdapter);
                        }

                        isFinishOut =true;
                        // Whichever of the two list responses arrives second passes this check and
                        // swaps the loader for the content.
                        if(isFinishOut &&isFinishOnline){
                            mContentView.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    // On failure the list is left as it is but the request still counts as
                    // finished, so a failing request cannot leave the loader spinning forever.
                    @Override public void onErrorResponse(VolleyError error) {
                        Log.e(TAG,"出诊服务："+ error.getMessage());
                        isFinishOut =true;
                        if(isFinishOut &&isFinishOnline){
                            mContentView.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                });

                String requestConsultationListUrl=String.format("http://dev.clinic.example:8110/api/doctors/getconsultationlist?uid=%s&start=%s&limit=%s&oauth_token=%s&oauth_token_secret=%s",
                        user.uid,"0","999",user.oauth_token, user.oauth_token_secret);

                // Same pattern as the appointment request, except it fills the online-service page
                // and sets isFinishOnline.
                volley.getRequest(requestConsultationListUrl, new Response.Listener() {
                    @Override public void onResponse(Object response) {
                        JSONArray consultationList = null;
                        try {
                            consultationList=new JSONObject(response.toString()).getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(consultationList!=null){
                            mOnlineAdapter=new MyCalendarOnlineAdapter(MyCalendarActivity.this,consultationList);
                            onlineSevieceListView.setAdapter(mOnlineAdapter);
                        }

                        isFinishOnline =true;
                        if(isFinishOut &&isFinishOnline){
                            mContentView.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        Log.e(TAG,"线上服务："+ error.getMessage());
                        isFinishOnline =true;
                        if(isFinishOut &&isFinishOnline){
                            mContentView.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                });

                String requestGradesUrl=String.format("http://dev.clinic.example:8110/api/doctors/getdoctorgrades",
                        user.oauth_token, user.oauth_token_secret);
                volley.getRequest(requestGradesUrl, new Response.Listener() {
                    @Override public void onResponse(Object response) {
                        // A new five-slot array replaces types on each response. Each grade gets
                        // "门诊" appended, so "A" becomes "A门诊", and slots past the returned count
                        // stay null.
                        types = new String[5];
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response.toString());
                            JSONArray jsonArray= object.getJSONArray("data");

                            Log.i(TAG,jsonArray.toString());
                            for(int i =0;i<jsonArray.length();i++){
                                types[i]=jsonArray.getString(i)+"门诊";
                                Log.i(TAG,jsonArray.getString(i));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        Log.e(TAG,String.valueOf(error.getMessage()));
                    }
                });


            }

        }

    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText("我的日程");
        leftBtn = (ImageView) findViewById(R.id.bar_left_image);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        barRightBtn = (ImageView) findViewById(R.id.bar_right_image);
        barRightBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_plus));
        barRightBtn.setVisibility(View.VISIBLE);
        barBottomLine= (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);

        mTitleBar = findViewById(R.id.m_action_bar);
        mTitleBar.setBackgroundColor(getResources().getColor(R.color.color_white));
        barRightBtn.setOnClickListener(this);
    }


    /**
     * Serves the two prebuilt views by position. isViewFromObject can compare by identity because
     * instantiateItem returns the very view it adds.
     */
    class MyPagerAdapger extends PagerAdapter {
        private List<View> mViewList;

        public MyPagerAdapger(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the outer activity's title list, so the titles follow the same index order as
            // the views.
            return mTitleList.get(position);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.bar_right_image) {

            Intent intent=new Intent();
            // Tab 1 opens AddOnlineCalendar. Any other position opens AddOutpatientCalendar with
            // types bundled as a string array, which is null if the grades have not loaded yet.
            if(mCurrentposition==1){
                intent.setClass(this,AddOnlineCalendar.class);
            }else {
                intent.setClass(this,AddOutpatientCalendar.class);

                Bundle bundle=new Bundle();
                bundle.putStringArray("types",types);
                intent.putExtras(bundle);
            }
            startActivity(intent);
        } else if (v.getId() == R.id.bar_left_image) {
            finish();
        }
    }


}
