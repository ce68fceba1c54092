/*
 * Shows two fragment pages, recent appointments and history, in a ViewPager kept in step with a
 * SegmentTabLayout. Choosing a tab moves the pager, and swiping the pager highlights the matching
 * tab. setContentView reads two things from the launching intent: a SerializableHashMap under
 * "list", stored in list, and the "is_imagewrite" flag, which picks the action-bar title. findIDs
 * then builds the fragments and the adapter.
 */
package com.dratator.dratator.activity.myoffice;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.ServicesInfoFollowsData;
import com.dratator.dratator.fragment.HistoryOrderFragment;
import com.dratator.dratator.fragment.NearestOrderFragment;
import com.dratator.dratator.utils.SerializableHashMap;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageWriteExchange extends BaseActivity {

    private SegmentTabLayout mTabLayout;

    private ViewPager mViewPager;

    private TextView title;

    private ImageView leftBtn;

    private HashMap<String, ServicesInfoFollowsData> list;// 随访主体信息集合

    private boolean isImageWrite;

    private ImageView barBottomLine;

    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private String[] mTitles = {"近期预约", "历史记录"};

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_imagewriteexchange);

        Intent intent = getIntent();
        // The extras must carry a SerializableHashMap under "list"; getMap gives the map of
        // follow-up info that is stored in list.
        SerializableHashMap map = (SerializableHashMap) intent.getExtras().get("list");
        list = map.getMap();
        // Defaults to false when the extra is absent, which gives the appointment title.
        isImageWrite = intent.getBooleanExtra("is_imagewrite",false);
        // Runs after the layout is set because it looks up the action-bar views inside it.
        initActionBar();
    }

    @Override
    public void findIDs() {

        mTabLayout = (SegmentTabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.vp_view);


        // Fragment order must match mTitles, with index 0 for recent and 1 for history; the
        // adapter and the tab positions both index into these.
        mFragments.add(new NearestOrderFragment());
        mFragments.add(new HistoryOrderFragment());

        mTabLayout.setTabData(mTitles);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // Selecting a tab moves the pager to the same index; reselecting the current tab does
        // nothing.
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
                // Keeps the tab highlight on the page the user swiped to.
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        // The intent flag chooses the title; the back arrow, which just finishes, and the bar's
        // bottom divider are made visible.
        if (isImageWrite) {
            title.setText("图文咨询");
        }else {
            title.setText("预约就诊");
        }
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
    public void initData() {

    }


    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Returns the fragments already built in mFragments instead of creating them in getItem, so
     * page count and titles follow that list and mTitles.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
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
