/*
 * Shows a list backed by `ImageWriteZiXunAdapter`, with its look set by two boolean intent extras.
 * `isTuwen` picks the `write_zixun` title with the bar's bottom line shown, or else the
 * `yuyue_menzhen` title with the line hidden; `isHistory` shows or hides the `title_id` header
 * view. Both extras default to false when absent, and only the back button responds to taps.
 */
package com.dratator.dratator.activity.mycenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.mycenter.ImageWriteZiXunAdapter;

/**
 * 图文咨询
 */
public class ImageWriteZiXunActivity extends BaseActivity{
	
	private ListView mListView;
	private View titleView;
	private ImageView barLeftImage;
	private TextView barTitle;
	private boolean isHistory;
	private boolean isTuwen;
	private ImageView barBottomLine;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_tuwenzixun_layout);
		// The extras are read before `initActionBar`, which branches on `isTuwen`; read any later,
		// the title would always take the false branch.
		isHistory = getIntent().getBooleanExtra("isHistory", false);
		isTuwen = getIntent().getBooleanExtra("isTuwen", false);
		initActionBar();
	}

	@Override
	public void findIDs() {
		mListView = (ListView)findViewById(R.id.m_listview);
		titleView = findViewById(R.id.title_id);
		mListView.setAdapter(new ImageWriteZiXunAdapter(this));
		// The header is visible only for the history case and hidden otherwise.
		if(isHistory) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}	
	}

	private void initActionBar(){
		barBottomLine = (ImageView)findViewById(R.id.bar_bottom_line);
		barLeftImage=(ImageView)findViewById(R.id.bar_left_image);
		barTitle = (TextView)findViewById(R.id.bar_title);
		if(isTuwen) {
			barTitle.setText(getResources().getString(R.string.write_zixun));
			barBottomLine.setVisibility(View.VISIBLE);
		} else {
			barTitle.setText(getResources().getString(R.string.yuyue_menzhen));
			barBottomLine.setVisibility(View.GONE);
		}
		// The back image is the only control with a listener; `onClick` below does nothing.
		barLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {
	}

	@Override
	public void setListener() {
	}

	@Override
	public void onClick(View v) {

	}

}
