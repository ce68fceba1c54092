/*
 * Shows the user's real-name verification state and what they can do next. initData fetches the
 * profile through the BaseVolley singleton. The success callback stores is_verified in the Oranger
 * singleton and picks one of three screen states from it. "1" shows the waiting texts and hides
 * the submit button, "2" shows a verified message with a button that just closes the screen, and
 * any other value shows the prompt texts with a button that opens RealNameAuthActivity. A null,
 * failed or error response leaves the layout as inflated.
 */
package com.dratator.dratator.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.mycenter.RealNameAuthActivity;
import com.dratator.dratator.data.DoctorDetailData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;

public class AuthenticationActivity extends BaseActivity {
	private TextView titleText;
	private ImageView leftImageBtn;
	private ImageView bottomLineBtn;

	private TextView authTitleText;
	private TextView authContentText;
	private TextView submitText;

	private BaseVolley volley;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_authentication);
		// initActionBar looks up views in the inflated layout, so it must run after the layout is
		// set.
		initActionBar();
	}

	@Override
	public void findIDs() {
		authTitleText = (TextView) findViewById(R.id.auth_title);
		authContentText = (TextView) findViewById(R.id.auth_content);
		submitText = (TextView) findViewById(R.id.submit_id);
		
	}

	@Override
	public void initData() {
		volley = BaseVolley.getInstance(this);
		// volley must be assigned before this call; the request is asynchronous, so the views
		// found in findIDs are touched only when the reply arrives.
		getData();
	}

	@Override
	public void setListener() {

	}


	@Override
	public void onClick(View view) {

	}

	
	private void getData(){
		volley.getProfile(new BaseVolley.ResponseListener<DoctorDetailData>() {
			
			@Override
			public void onResponse(Result<DoctorDetailData> response) {
				if(null != response){
					if (response.isSuccess()) {
						// The value is written to the singleton first and then read back, so all
						// three branches below compare the singleton's copy rather than the
						// response field.
						Oranger.getInstance().setVerified(response.data.is_verified);

						if (Oranger.getInstance().getVerified().equals("1")) {
							authTitleText.setText(getResources()
									.getString(R.string.wait_verify));
							authContentText
									.setText(getResources().getString(
											R.string.wait_verify_content));
							submitText.setVisibility(View.GONE);
						}else if(Oranger.getInstance().getVerified().equals("2")){
							authTitleText.setText("您已经通过实名认证，可以访问所有页面");
							submitText.setText("确认");
							authContentText.setVisibility(View.GONE);
							submitText.setVisibility(View.VISIBLE);
							
							submitText.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {
									finish();
								}
							});
							
						} else {
							authTitleText.setText(getResources().getString(
									R.string.please_goto_auth));
							authContentText.setText(getResources().getString(
									R.string.please_goto_auth_content));
							submitText.setVisibility(View.VISIBLE);

							submitText
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Opens the verification form, and finish removes this
											// screen so pressing back from the form does not
											// return here.
											Intent it = new Intent(
													AuthenticationActivity.this,
													RealNameAuthActivity.class);
											startActivity(it);
											finish();
										}
									});
						}
					}
				}
	
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
	
	
	
	

	private void initActionBar() {
		titleText = (TextView) findViewById(R.id.bar_title);
		titleText.setText("认证");

		leftImageBtn = (ImageView) findViewById(R.id.bar_left_image);
		leftImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		bottomLineBtn = (ImageView) findViewById(R.id.bar_bottom_line);
		bottomLineBtn.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing here and then passing the event on means the default back handling still runs,
		// on an activity that is already finishing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
