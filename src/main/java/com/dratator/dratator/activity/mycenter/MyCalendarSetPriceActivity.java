/*
 * Shows one text field for either a price or a place, chosen by the boolean "is_price" extra, and
 * returns the trimmed text to the caller with RESULT_OK when the save text in the action bar is
 * tapped. The title and the hint both follow the same flag, and the soft keyboard is opened
 * automatically.
 */
package com.dratator.dratator.activity.mycenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyCalendarSetPriceActivity extends BaseActivity{

	private TextView barTitle;
	private TextView rightText;
	private ImageView leftImage;
	
	private EditText mEditText;
	private boolean isPrice;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_mycalendar_set_price);
		// The flag must be read before initActionBar, which picks the title from it. A missing
		// extra defaults to false, which gives place mode.
		isPrice = getIntent().getBooleanExtra("is_price", false);
		initActionBar();
	}

	@Override
	public void findIDs() {
		mEditText = (EditText)findViewById(R.id.set_price_id);
		forceInputViewGetFocus();
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void initData() {
		if(isPrice){
			mEditText.setHint(getResources().getString(R.string.chuzhen_price));
			// Price mode switches to the phone input class, so a numeric keypad is shown.
			mEditText.setInputType(EditorInfo.TYPE_CLASS_PHONE);
			
		}else{
			mEditText.setHint(getResources().getString(R.string.place));
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.bar_right_text){
			Intent intent = new Intent();
			// The key is "price" in both modes, so callers also read the place text under it.
			// Empty input returns an empty string.
			intent.putExtra("price", mEditText.getText().toString().trim());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	private void initActionBar(){
		barTitle = (TextView)findViewById(R.id.bar_title);
		rightText = (TextView)findViewById(R.id.bar_right_text);
		leftImage = (ImageView)findViewById(R.id.bar_left_image);
		
		if(isPrice){
			barTitle.setText(getResources().getString(R.string.chuzhen_price));
		}else{
			barTitle.setText(getResources().getString(R.string.place));
		}
		rightText.setText("保存");
		rightText.setVisibility(View.VISIBLE);
		// Save taps go to this activity's onClick.
		rightText.setOnClickListener(this);
		
		leftImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED.
				finish();
			}
		});
		
	}
	
	private void forceInputViewGetFocus(){
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		// Show the soft keyboard after a short delay so the view is ready to receive it
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
		public void run() {
		// Cancelling inside run ends the timer's thread after this single run.
		timer.cancel();
		InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(
		Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mEditText, 0);
		}
		}, 500);
	}
}
