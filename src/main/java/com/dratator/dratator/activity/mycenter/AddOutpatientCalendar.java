/*
 * Gathers a weekday, a half-day slot, a clinic type and a place for an outpatient schedule entry
 * and posts them to the server. Three PickerScrollView panels follow one pattern: tapping a row's
 * label or arrow icon shows that row's panel and hides the other two. The panel's confirm button
 * hides the panel again. Each panel's select listener writes the chosen id into week, time or
 * menzhentype and the chosen label into the row. The place comes back from
 * MyCalendarSetPriceActivity through onActivityResult. Saving needs a non-empty place and a stored
 * user.
 */
package com.dratator.dratator.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.Utils;
import com.dratator.dratator.widget.PickerScrollView;
import com.dratator.dratator.widget.Pickers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddOutpatientCalendar extends BaseActivity {

	private BaseVolley volley;
	private View mTitleBar;
	private TextView title;
	private TextView barRightBtn;
	private TextView leftBtn;
	private ImageView barLeftImage;
	private ImageView barBottomLine;
	
	private TextView weekBtn;
	private ImageView weekRightIcon;
	/**
	 * Weekday id sent as "day"; the initial "1" is the id of the first picker entry, which
	 * initData selects.
	 */
	private String week = "1";
	private RelativeLayout week_picker_rel;
	private PickerScrollView weekPickerscrlllview;
	private List<Pickers> weekList;
    private String[] weekId;
    private String[] weekName;
    private TextView week_bt_yes; // 确定按钮
    
	private TextView noonBtn;
	private ImageView noonRightIcon;
	/**
	 * Half-day id sent as "ts_index": "0" for morning and "1" for afternoon, per the arrays built
	 * in initData.
	 */
	private String time = "0";
	private RelativeLayout noon_picker_rel;
	private PickerScrollView noonPickerscrlllview;
	private List<Pickers> noonList;
    private String[] noonId;
    private String[] noonName;
    private TextView noon_bt_yes; // 确定按钮
	
	// 门诊类型
	private String[] menzhenTypeName;
	private TextView menzhenTypeBtn;
	private ImageView menzhenTypeIcon;
	/**
	 * Clinic-type id sent as "type"; an id is the position, 0 to 4, of a name in the "types"
	 * extra.
	 */
	private String menzhentype;
	private RelativeLayout menzhen_type_picker_rel;
	private PickerScrollView menzhenTypePickerscrlllview;
	private List<Pickers> menzhenTypeList;
    private String[] menzhenTypeId;
    private TextView menzhen_type_bt_yes;
    
    private TextView placeBtn;
	private ImageView placeIcon;
	/**
	 * Place text returned by the place activity under the "price" key; it stays null until that
	 * activity returns, and saving is refused while it is null or empty.
	 */
	private String place;
	
	private String price;



	@Override
	public void setContentView() {
		setContentView(R.layout.activity_addoutpatientcalendar);
		initActionBar();
	}

	@Override
	public void findIDs() {
		weekBtn = (TextView)findViewById(R.id.week_id);
		weekRightIcon = (ImageView)findViewById(R.id.right_icon);
		
		noonBtn = (TextView)findViewById(R.id.noon_id);
	    noonRightIcon = (ImageView)findViewById(R.id.right_icon_1);
	    
	    menzhenTypeBtn = (TextView)findViewById(R.id.menzhen_type_id);
	    menzhenTypeIcon = (ImageView)findViewById(R.id.right_icon_2);
	    
	    week_picker_rel = (RelativeLayout)findViewById(R.id.picker_rel);
	    weekPickerscrlllview = (PickerScrollView)findViewById(R.id.pickerscrlllview);
	    week_bt_yes = (TextView)findViewById(R.id.picker_yes);
	    
	    noon_picker_rel = (RelativeLayout)findViewById(R.id.noon_picker_rel);
	    noonPickerscrlllview = (PickerScrollView)findViewById(R.id.noon_pickerscrlllview);
	    noon_bt_yes = (TextView)findViewById(R.id.noon_picker_yes);
	    
	    menzhen_type_picker_rel = (RelativeLayout)findViewById(R.id.menzhen_type_picker_rel);
	    menzhenTypePickerscrlllview = (PickerScrollView)findViewById(R.id.menzhen_type_pickerscrlllview);
	    menzhen_type_bt_yes = (TextView)findViewById(R.id.menzhen_type_picker_yes);
	    
	    placeBtn = (TextView)findViewById(R.id.place_id);
	    placeIcon = (ImageView)findViewById(R.id.right_icon_4);
	}

	@Override
	public void initData() {
		// The launching intent must carry a "types" string array. Each name is paired with the id
		// at the same index in menzhenTypeId, which has five entries, so the array must hold no
		// more than five names.
		Bundle extras = getIntent().getExtras();
		menzhenTypeName = extras.getStringArray("types");
		volley = BaseVolley.getInstance(this);
		
        // 默认选中第一项
        weekList = new ArrayList<Pickers>();
        // Ids 1 to 7 run from Monday to Sunday and are paired by index with the names below.
        weekId = new String[]{"1","2","3","4","5","6","7"};
        weekName = new String[]{"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
        for (int i = 0; i < weekName.length; i++) {
        	weekList.add(new Pickers(weekName[i], weekId[i]));
		}
        weekPickerscrlllview.setData(weekList);
        weekPickerscrlllview.setSelected(0);
        
        // 午
        noonList = new ArrayList<Pickers>();
        noonId = new String[]{"0","1"};
        noonName = new String[]{"上午","下午"};
        for (int i = 0; i < noonName.length; i++) {
        	noonList.add(new Pickers(noonName[i], noonId[i]));
		}
        noonPickerscrlllview.setData(noonList);
        noonPickerscrlllview.setSelected(0);
        
        // 门诊类型
        menzhentype = "0";
        menzhenTypeList = new ArrayList<Pickers>();
        menzhenTypeId = new String[]{"0","1","2","3","4"};
        for (int i = 0; i < menzhenTypeName.length; i++) {
        	menzhenTypeList.add(new Pickers(menzhenTypeName[i], menzhenTypeId[i]));
		}
        menzhenTypePickerscrlllview.setData(menzhenTypeList);
        menzhenTypePickerscrlllview.setSelected(0);
        
        // Maps the clinic-type row's current label to its id by comparing it with five fixed
        // names: expert, chief physician, associate chief physician, attending physician and
        // resident physician clinic. Any other text keeps the "0" set above.
        if( menzhenTypeBtn.getText().toString().equals("专家门诊")){
        	menzhentype = "0";
        }else if( menzhenTypeBtn.getText().toString().equals("主任医师门诊")){
        	menzhentype = "1";
        }else if( menzhenTypeBtn.getText().toString().equals("副主任医师门诊")){
        	menzhentype = "2";
        }else if( menzhenTypeBtn.getText().toString().equals("主治医师门诊")){
        	menzhentype = "3";
        }else if( menzhenTypeBtn.getText().toString().equals("住院医师门诊")){
        	menzhentype = "4";
        }
	}

	@Override
	public void setListener() {
		// Each row's label and its arrow icon are given the same handler branch, so tapping either
		// one opens the same panel.
		weekBtn.setOnClickListener(this);
	    weekRightIcon.setOnClickListener(this);
	    noonBtn.setOnClickListener(this);
	    noonRightIcon.setOnClickListener(this);
	    weekPickerscrlllview.setOnSelectListener(pickerListener);
	    week_bt_yes.setOnClickListener(this);
	    noonPickerscrlllview.setOnSelectListener(noonPickerListener);
	    noon_bt_yes.setOnClickListener(this);
	    menzhenTypeBtn.setOnClickListener(this);
	    menzhenTypeIcon.setOnClickListener(this);
	    menzhenTypePickerscrlllview.setOnSelectListener(menzhenTypePickerListener);
	    menzhen_type_bt_yes.setOnClickListener(this);
	    placeBtn.setOnClickListener(this);
	    placeIcon.setOnClickListener(this);
	}

	private void initActionBar() {
		title = (TextView) findViewById(R.id.bar_title);
		title.setText("添加出诊日程");
		leftBtn = (TextView) findViewById(R.id.bar_left_text);
		leftBtn.setText("取消");
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddOutpatientCalendar.this.finish();

			}
		});
		barRightBtn = (TextView) findViewById(R.id.bar_right_text);
		barRightBtn.setText("储存");
		barRightBtn.setVisibility(View.VISIBLE);
		barRightBtn.setOnClickListener(this);
		barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
		barLeftImage.setVisibility(View.GONE);
		barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
		barBottomLine.setVisibility(View.VISIBLE);
		mTitleBar = (View) findViewById(R.id.m_action_bar);
		mTitleBar.setBackgroundColor(getResources()
				.getColor(R.color.color_white));

	}
	

    @Override
    public void onClick(View v) {
    	// Each branch that opens a panel first hides the other two.
    	if(v.getId() == R.id.week_id || v.getId() == R.id.right_icon){
	      	 noon_picker_rel.setVisibility(View.GONE);
    		 menzhen_type_picker_rel.setVisibility(View.GONE);
	      	 week_picker_rel.setVisibility(View.VISIBLE);
    	}else if(v.getId() == R.id.picker_yes){
    		 // Confirm only hides the panel; the select listener already stored the value while
    		 // the user scrolled.
    		 week_picker_rel.setVisibility(View.GONE);
    	}else if(v.getId() == R.id.noon_id || v.getId() == R.id.right_icon_1){
    		  week_picker_rel.setVisibility(View.GONE);
    		  menzhen_type_picker_rel.setVisibility(View.GONE);
	      	  noon_picker_rel.setVisibility(View.VISIBLE);
    	}else if(v.getId() == R.id.noon_picker_yes){
    		noon_picker_rel.setVisibility(View.GONE);
    	}else if(v.getId() == R.id.menzhen_type_id || v.getId() == R.id.right_icon_2){
    		week_picker_rel.setVisibility(View.GONE);
    		noon_picker_rel.setVisibility(View.GONE);
	      	menzhen_type_picker_rel.setVisibility(View.VISIBLE);
    	}else if(v.getId() == R.id.menzhen_type_picker_yes){
    		menzhen_type_picker_rel.setVisibility(View.GONE);
    	}else if(v.getId() == R.id.place_id || v.getId() == R.id.right_icon_4){
    		// Opens the place editor with is_price set to false; the result comes back in
    		// onActivityResult under request code 1.
    		Intent intent = new Intent(AddOutpatientCalendar.this, MyCalendarSetPriceActivity.class);
    		intent.putExtra("is_price", false);
    		startActivityForResult(intent, 1);
    	}else if (v.getId() == R.id.bar_right_text) {
    		
            Log.i("AddOutpatientCalendar", "week = " + week + " time = " + time + " type = " + menzhentype + " place = " + place);
            // Place is the only field checked here, because initData gives week, time and
            // menzhentype default values; the toast asks the user to enter a place.
            if(place == null  || place.equals("")){
            	Utils.showToast(this, "请填写地点", 1000);
    		     return;
            }
            
    		User user = Preferences.getUserInfo();
    		HashMap<String, String> params = new HashMap<String, String>();
    		// With no stored user, nothing is sent and no message is shown.
    		if (user != null) {
    			params.put("uid", user.uid);
    			params.put("service_id", "7");
    			params.put("day", week);
    			params.put("type", menzhentype);
    			params.put("ts_index", time);
    			params.put("location", place);
    			params.put("oauth_token",
    					user.oauth_token);
    			params.put("oauth_token_secret",
    					user.oauth_token_secret);
    			volley.performPostRequest(
    					"http://dev.service.example:8110/api/doctors/addappointmentservice", params,
    					new BaseVolley.ResponseListener<User>() {

    						@Override
    						public void onResponse(Result<User> result) {
    							// On failure, the toast adds the server's msg when a result exists
    							// and an empty suffix when the result is null.
    							if (result != null && result.isSuccess()) {
    								Toast.makeText(AddOutpatientCalendar.this,
    										"添加成功", Toast.LENGTH_SHORT).show();
    								finish();
    							} else {
    								Toast.makeText(AddOutpatientCalendar.this,
    										"添加失败::" + (result != null ? result.msg : ""), Toast.LENGTH_SHORT).show();

    							}
    						}

    						@Override
    						public void onErrorResponse(VolleyError error) {
    							Toast.makeText(AddOutpatientCalendar.this,
    									"添加失败：" + error.getMessage(),
    									Toast.LENGTH_SHORT).show();
    							// String.valueOf turns a null error message into the text "null"
    							// for the log line.
    							Log.e("AddOutpatientCalendar", String.valueOf(error.getMessage()), error);

    						}
    					}, User.class);

    		}
    	}
	}
    
    // 选择星期的监听
     PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {

	       // Runs on each pick in the weekday panel, e.g. choosing the third entry sets week to
	       // "3".
	       @Override
	       public void onSelect(Pickers pickers) {
		     System.out.println("选择：" + pickers.getShowId() + "--星期：" + pickers.getShowConetnt());
		     weekBtn.setText(pickers.getShowConetnt());
		     week = pickers.getShowId();
	     }
     };
     
  // 选择午
     PickerScrollView.onSelectListener noonPickerListener = new PickerScrollView.onSelectListener() {

	       // Runs on each pick in the half-day panel, e.g. choosing the afternoon entry sets time
	       // to "1".
	       @Override
	       public void onSelect(Pickers pickers) {
		     System.out.println("选择：" + pickers.getShowId() + "--午：" + pickers.getShowConetnt());
		     noonBtn.setText(pickers.getShowConetnt());
		     time = pickers.getShowId();
	     }
  };
  
     // 门诊类型
     PickerScrollView.onSelectListener menzhenTypePickerListener = new PickerScrollView.onSelectListener() {

  	       // Runs on each pick in the clinic-type panel; the id is the entry's index, e.g. the
  	       // third name gives "2".
  	       @Override
  	       public void onSelect(Pickers pickers) {
  		     System.out.println("选择：" + pickers.getShowId() + "--门诊类型：" + pickers.getShowConetnt());
  		     menzhenTypeBtn.setText(pickers.getShowConetnt());
  		     menzhentype = pickers.getShowId();
  	     }
    };
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK is handled, so a cancelled place editor leaves place
		// unchanged; the returned intent carries the place under "price", and that value fills
		// both the row text and the place field.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK){
			placeBtn.setText(data.getExtras().getString("price"));
			place= data.getExtras().getString("price");
		}
	}

}
