/*
 * Builds a screen with a two-segment tab bar over a pager, where each page is a web view loading a
 * per-user page built from the stored login. It also refreshes the doctor profile in the
 * background and wires a publish button and a search button to open other activities. The tab bar
 * and the pager are kept in step by two listeners: choosing a tab moves the pager, and a page
 * change moves the tab bar. mFragments and mTitles are read by position in MyPagerAdapter, so
 * their order and length must match.
 */
package com.dratator.dratator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.dratator.dratator.Const;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.scienceexchange.PublishActivity;
import com.dratator.dratator.activity.scienceexchange.ScienceWebActivity;
import com.dratator.dratator.data.DoctorDetailData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.widget.NoScrollViewPager;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class ScienceExChangeFragment extends Fragment implements View.OnClickListener {

    private ImageView publishBtn, searchBtn;
    private SegmentTabLayout mTabLayout;
    private NoScrollViewPager mViewPager;
    /**
     * Pages served by MyPagerAdapter by index; refilled on every onViewCreated call.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Tab labels; entry i labels mFragments entry i, and both hold two entries.
     */
    private String[] mTitles = {"病例", "课程"};
    private BaseVolley volley;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout's root is inflated without the container's layout params
        // being applied.
        return inflater.inflate(R.layout.fragment_science_exchange, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        publishBtn = (ImageView) view.findViewById(R.id.publish_id);
        searchBtn = (ImageView) view.findViewById(R.id.science_search);
        searchBtn.setOnClickListener(this);
        // Publish uses its own anonymous listener, while search goes through this fragment's
        // onClick.
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PublishActivity.class);
                startActivity(intent);
            }
        });

        mTabLayout = (SegmentTabLayout) view.findViewById(R.id.tabs);
        mViewPager = (NoScrollViewPager) view.findViewById(R.id.vp_view);
        // The pager is set not to scroll, so pages are switched by the tab listener below.
        mViewPager.setNoScroll(true);
        //update doctorDetailData
        volley = BaseVolley.getInstance(getActivity());
        // The profile arrives asynchronously, so the tabs are built without waiting for it;
        // failures are only logged, and String.valueOf turns a null message into the text "null".
        volley.getProfile(new BaseVolley.ResponseListener<DoctorDetailData>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ScienceExChangeFragment", String.valueOf(error.getMessage()));
            }

            @Override
            public void onResponse(Result<DoctorDetailData> data) {
                // Only a non-null, successful result replaces the shared doctor data held by
                // Oranger.
                if (data != null && data.isSuccess()) {
                    Oranger.getInstance().setDoctorDetailData(data.data);
                }
            }
        });

        //fill fragment
        MyWebViewFragment myWebViewFragment = new MyWebViewFragment();
        Bundle bundle = new Bundle();
        User user = Preferences.getUserInfo();
        // The user's uid and both OAuth values are appended as they are, e.g. uid 7, token a,
        // secret b gives H5_url + "/cases.html?uid=7&oauth_token=a&oauth_token_secret=b".
        String casesUrl = Const.ServerUrl.H5_url + "/cases.html?uid=" + user.uid + "&oauth_token=" + user.oauth_token + "&oauth_token_secret=" + user.oauth_token_secret;
        // Each web fragment receives its page under the "url" argument key.
        bundle.putString("url", casesUrl);
        myWebViewFragment.setArguments(bundle);
        MyWebViewFragment courseWebViewFragment = new MyWebViewFragment();
        Bundle mBundle = new Bundle();
        String courseUrl = Const.ServerUrl.H5_url + "/course.html?uid=" + user.uid + "&oauth_token=" + user.oauth_token + "&oauth_token_secret=" + user.oauth_token_secret;
        mBundle.putString("url", courseUrl);
        courseWebViewFragment.setArguments(mBundle);
        // onViewCreated can run again for the same fragment instance when its view is recreated,
        // and the field survives; without clearing, the list would grow to four pages.
        mFragments.clear();
        mFragments.add(myWebViewFragment);
        mFragments.add(courseWebViewFragment);

        mTabLayout.setTabData(mTitles);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new ScienceExChangeFragment.MyPagerAdapter(getChildFragmentManager()));
        //监听事件
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the search button is routed here.
        if (id == R.id.science_search) {
            Intent intent = new Intent(getActivity(), ScienceWebActivity.class);
            String url = Const.ServerUrl.H5_url + "/search.html";
            // Unlike the tab URLs, the search URL carries no user credentials.
            intent.putExtra("web_url", url);
            startActivity(intent);
        }
    }


    /**
     * FragmentPagerAdapter asks getItem for a position only when no fragment for it is already
     * held by the manager; after that it reuses the existing one.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages, matching the two titles.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

}
