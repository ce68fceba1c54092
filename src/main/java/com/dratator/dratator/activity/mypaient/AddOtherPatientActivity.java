/*
 * Shows one patient's profile and lets the doctor bind that patient into a chosen group, confirm a
 * pending binding, or remove it. findIDs wires the views and seeds the group spinner with a
 * default entry, so it must run before initData, which writes into those views and lists. initData
 * reads the intent extras and sends two requests: one for the profile, which fills the text
 * fields, and one for the group list, which extends the spinner. setListener attaches the radio,
 * spinner and button handlers. onClick then sends bindOtherPatient or unbindPaient using the
 * fields those handlers keep up to date.
 */
package com.dratator.dratator.activity.mypaient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Const;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.data.GroupInfo;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.myPaientProfileData;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.ImageLoaderCreateor;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;
import com.dratator.dratator.widget.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class AddOtherPatientActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	private RoundImageView pHeaderView;
	private TextView nameText;
	private TextView zhuanshuIconText;
	private TextView sexText;
	private TextView birthdayText;
	private TextView paient_id;
	private TextView heightText;
	private TextView weightText;
	private TextView phoneText;
	private TextView addBtn;
	private TextView deleteBtn;
	private TextView tv_mypaient_patcode;
	private RadioGroup iscdsRadioGroup;
	private RadioButton iscdsButton;
	private RadioButton nocdsButton;
	/**
	 * Either "1" or "0", taken from the radio group and sent as-is to bindOtherPatient; findIDs
	 * starts it at "0".
	 */
	private String iscds;
	private BaseVolley volley;
	private String paientname;
	private String paientavatar;
	private ImageLoader mLoader = ImageLoaderCreateor.getUniversalIimageLoader();
	private Spinner spinner;
	/**
	 * Spinner labels; index i always describes the same group as groups.get(i), because both lists
	 * are appended together.
	 */
	private ArrayList<String> data_list;
	private ArrayList<GroupInfo> groups;
	private ArrayAdapter<String> arr_adapter;
	/**
	 * A null value means the default group; it is passed to bindOtherPatient unchanged.
	 */
	private String groupId;
	private String groupName;
	private String paient_uuid;
	private String paient_uid;
	private String im_username;
	private String uname;
	private String order_id;
	/**
	 * Chooses the submit path: null binds immediately, and any non-null value asks for
	 * confirmation first. Only "0" also shows the delete button and the "agree" label.
	 */
	private String status;
	private String idnumber;
	private String patcode;
	private TextView title;
	private ImageView barLeftImage;
	private ImageView barBottomLine;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_add_other_patient);
		initActionBar();
	}

	@Override
	public void findIDs() {
		volley = BaseVolley.getInstance(this);
		pHeaderView = (RoundImageView) findViewById(R.id.iv_mypaient_img);
		nameText = (TextView) findViewById(R.id.tv_mypaient_name);
		zhuanshuIconText = (TextView) findViewById(R.id.zhuanshu_icon);
		sexText = (TextView) findViewById(R.id.tv_mypaient_sex);
		birthdayText = (TextView) findViewById(R.id.paient_birthday);
		paient_id = (TextView) findViewById(R.id.paient_id);
		tv_mypaient_patcode = (TextView) findViewById(R.id.tv_mypaient_patcode);
		heightText = (TextView) findViewById(R.id.paient_height);
		weightText = (TextView) findViewById(R.id.paient_weight);
		phoneText = (TextView) findViewById(R.id.paient_phone);
		addBtn = (TextView) findViewById(R.id.submit_id);
		deleteBtn = (TextView) findViewById(R.id.delete_btn);
		spinner = (Spinner) findViewById(R.id.spinner);

		iscdsRadioGroup = (RadioGroup) findViewById(R.id.iscds_group);
		iscdsButton = (RadioButton) findViewById(R.id.is_iscds);
		nocdsButton = (RadioButton) findViewById(R.id.no_iscds);
		// The default string must match the button checked on the next line, so a bind sent
		// without touching the radios still sends "0".
		iscds = "0";
		nocdsButton.setChecked(true);
		data_list = new ArrayList<String>();
		groups = new ArrayList<GroupInfo>();
		// Index 0 is the default group with a null id, so choosing it clears groupId. Server
		// groups are appended after it.
		data_list.add(getResources().getString(R.string.moren_fenzu));
		GroupInfo g = new GroupInfo();
		g.groupid = null;
		g.groupname = getResources().getString(R.string.moren_fenzu);
		groups.add(g);
		arr_adapter= new ArrayAdapter<String>(this, R.layout.fenzu_text_item, data_list);
		arr_adapter.setDropDownViewResource(R.layout.fenzu_text_item);
		spinner.setAdapter(arr_adapter);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		paient_uuid = intent.getStringExtra("paient_uuid");
		im_username = intent.getStringExtra("im_username");
		uname = intent.getStringExtra("uname");
		paient_uid = intent.getStringExtra("paient_uid");
		order_id = intent.getStringExtra("order_id");
		status = intent.getStringExtra("status");
		groupId = intent.getStringExtra("groupId");
		groupName = intent.getStringExtra("groupName");
		idnumber = intent.getStringExtra("idnumber");
		patcode = intent.getStringExtra("patcode");

		// An idnumber of "0" is treated the same as no idnumber, leaving the field blank.
		if (StringUtils.isNotEmptyWithTrim(idnumber) && !idnumber.equals("0")) {
			paient_id.setText(idnumber);
		}
		if (StringUtils.isNotEmptyWithTrim(patcode)) {
			tv_mypaient_patcode.setText(patcode);
		}

		// A status of "0" marks a pending request, shown with agree and delete; any other status
		// shows only the add button.
		if(status!=null && status.equals("0")){
			deleteBtn.setVisibility(View.VISIBLE);
			addBtn.setText(getResources().getString(R.string.agree));
		}else{
			deleteBtn.setVisibility(View.GONE);
			addBtn.setText(getResources().getString(R.string.add));
		}
		// Fills the fields only when the response has data and reports success; a failed request
		// shows the add-error toast instead.
		volley.getMyPaientProfile(paient_uuid, new BaseVolley.ResponseListener<myPaientProfileData>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(AddOtherPatientActivity.this,getResources()
								.getString(R.string.add_error),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Result<myPaientProfileData> response) {
				if (response.data != null) {
					if (response.isSuccess()) {
						paientname = response.data.nickname;
						paientavatar = response.data.avatar;
						displayAvatar(response.data.avatar, pHeaderView);
						nameText.setText(response.data.nickname);
						// Only "1" maps to woman; every other value, null included, shows man.
						if("1".equals(response.data.sex)){
							sexText.setText(getResources().getString(R.string.woman));
						}else{
							sexText.setText(getResources().getString(R.string.man));
						}
						String birthday = response.data.birthday;
						// Dates like "1990/05/01" become "1990-05-01", so the split below always
						// uses '-'.
						if (birthday != null && birthday.contains("/")) {
							birthday = birthday.replace("/", "-");
						}
						// A null birthday yields {""}, so s[0] exists. The null check on the next
						// line shows an empty field before s[0] is parsed.
						String [] s = birthday != null ? birthday.split("-") : new String[] {""};
						// hide missing or placeholder birthdays (year before 1900)
						if (birthday==null||(s[0].matches("\\d{1,9}")&&Integer.parseInt(s[0])<1900)) {
							birthdayText.setText("");
						}else {
                            // A year of 1900 or later, or a first part that isn't 1 to 9 digits,
                            // is shown unchanged. For example, "1985-03-02" is kept, while
                            // "1800-01-01" is blanked.
                            birthdayText.setText(birthday);
                        }
						heightText.setText(response.data.height+"cm");
						weightText.setText(response.data.weight+"kg");
						phoneText.setText(response.data.telephone);
					}

				}

			}
		});
		// Groups with a null name are skipped in both lists, so the spinner position still matches
		// the groups index. A failed request leaves only the default entry.
		volley.getGroup(new BaseVolley.ResponseListener<GroupInfo[]>() {

			@Override
			public void onResponse(Result<GroupInfo[]> response) {
				if (response.data != null) {
					if (response.isSuccess()) {
						for (int i = 0; i < response.data.length; i++) {
							if (response.data[i].groupname != null) {
								GroupInfo g = new GroupInfo();
								g.groupname = response.data[i].groupname;
								g.groupid = response.data[i].groupid;
								groups.add(g);
								data_list.add(response.data[i].groupname);
							}
						}
						// The adapter wraps data_list directly, so it must be told the list grew
						// before the new entries appear.
						arr_adapter.notifyDataSetChanged();
						if(groupName!=null){
							// Picks the first label equal to the group name passed in the intent.
							// Selecting it also fires onItemSelected, which updates groupId.
							spinner.setSelection(data_list.indexOf(groupName));
						}
					}
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}

		});
	}

	@Override
	public void setListener() {
		iscdsRadioGroup.setOnCheckedChangeListener(this);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads by spinner position, relying on groups and data_list staying parallel.
				groupName = groups.get(position).groupname;
				groupId = groups.get(position).groupid;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Both buttons go to onClick below, which tells them apart by view id.
		addBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
	}

	private void initActionBar() {
		title = (TextView) findViewById(R.id.bar_title);
		title.setText(getResources().getString(R.string.paient_message));
		barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
		barLeftImage.setVisibility(View.VISIBLE);
		barLeftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		barBottomLine = (ImageView)findViewById(R.id.bar_bottom_line);
		barBottomLine.setVisibility(View.VISIBLE);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit_id) {
			// With no status, the bind is sent without a dialog. RESULT_OK is set only on success,
			// so the caller can tell that a patient was added.
			if(status==null){
				volley.bindOtherPatient(paient_uid, groupId, iscds,new BaseVolley.ResponseListener<Void>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								AddOtherPatientActivity.this,
								getResources().getString(R.string.add_error),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(Result<Void> response) {
						if (response.isSuccess()) {
							Toast.makeText(
									AddOtherPatientActivity.this,
									getResources().getString(
											R.string.add_chenggong),
									Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}
					}
				});}else{
					// With a status, binding waits for the doctor to confirm; cancelling closes
					// the dialog and sends nothing.
					AlertDialog.Builder normalDialog = 
							new AlertDialog.Builder(this); 
							normalDialog.setMessage(getResources().getString(R.string.confirm_agree_bangding)); 
							normalDialog.setTitle(getResources().getString(R.string.message));
							normalDialog.setPositiveButton(getResources().getString(
									R.string.confirm), 
							        new DialogInterface.OnClickListener() { 
							            @Override 
							            public void onClick(DialogInterface dialog, int which) {
							            	String ugroupId;
							            	if(groupId!=null){
							            		ugroupId = groupId;
							            	}else{
							            		ugroupId = null;
							            	}
											// The same bind request as the direct path, but errors
											// show the VolleyError text and success shows the
											// server's message.
											volley.bindOtherPatient(paient_uid, ugroupId, iscds,new BaseVolley.ResponseListener<Void>() {
										@Override
										public void onErrorResponse(VolleyError error) {
                                            Utils.showToast(AddOtherPatientActivity.this,error.toString(),1000);
										}

										@Override
										public void onResponse(Result<Void> response) {
											// A response that is not a success leaves the screen
											// open and shows nothing.
											if (response.isSuccess()) {
												Utils.showToast(AddOtherPatientActivity.this,response.msg,1000);
												setResult(RESULT_OK);
												finish();
											}
										}
									});
							            } 
							        }); 
							normalDialog.setNegativeButton(getResources().getString(R.string.cancel), 
							        new DialogInterface.OnClickListener() { 
							            @Override 
							            public void onClick(DialogInterface dialog, int which) { 
							            } 
							        }); 
							// 显示 
							normalDialog.create().show(); 
				}
		} else if (v.getId() == R.id.delete_btn) {
			
			// Removal also asks for confirmation and then unbinds by order_id, not by patient id.
			AlertDialog.Builder normalDialog = 
					new AlertDialog.Builder(this); 
			normalDialog.setMessage(getResources().getString(R.string.confirm_jiebang));
			normalDialog.setTitle(getResources().getString(R.string.message));
			normalDialog.setPositiveButton(getResources().getString(    R.string.confirm), 
			        new DialogInterface.OnClickListener() { 
			            @Override 
			            public void onClick(DialogInterface dialog, int which) {
			            	 volley.unbindPaient(order_id, new BaseVolley.ResponseListener<Void>() {
									@Override
									public void onErrorResponse(VolleyError error) {
                                        Utils.showToast(AddOtherPatientActivity.this,error.toString(),1000);
									}

									@Override
									public void onResponse(Result<Void> response) {
										if (response.isSuccess()) {
                                            Utils.showToast(AddOtherPatientActivity.this,response.msg,1000);
											// Instead of setting a result, this path raises the
											// paient-refresh flag on the shared Oranger instance
											// before closing.
											Oranger.getInstance().setIsPaientRefresh(true);
											finish();
									}
								}
							});
			            } 
			        }); 
			normalDialog.setNegativeButton(getResources().getString(R.string.cancel), 
			        new DialogInterface.OnClickListener() { 
			            @Override 
			            public void onClick(DialogInterface dialog, int which) { 
			            } 
			        }); 
			// 显示 
			normalDialog.create().show(); 
			
               }
	}

	/**
	 * A non-empty path goes through Utils.AvatarHaveHttp; a null or empty path loads the server's
	 * default no-avatar image. In both cases the listener sets the loaded bitmap on the view
	 * itself.
	 */
	private void displayAvatar(String urlpath, final ImageView imageView) {
		if (!TextUtils.isEmpty(urlpath)) {
			String url =Utils.AvatarHaveHttp(urlpath);
			mLoader.displayImage(url, imageView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					imageView.setImageBitmap(loadedImage);
				}
			});
		} else {
			String url = Const.ServerUrl.Base_url
					+ "/addons/theme/stv1/_static/image/noavatar/big.jpg";
			mLoader.displayImage(url, imageView, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							imageView.setImageBitmap(loadedImage);
						}
					});
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only changes in the iscds group are handled; any other checked id leaves iscds as it
		// was.
		if (group.equals(iscdsRadioGroup)) {
			if (checkedId == R.id.is_iscds) {

				this.iscds = "1";
			} else if (checkedId == R.id.no_iscds) {

				this.iscds = "0";
			}
		}
	}


	/**
	 * Passes request errors straight to BaseActivity's handling.
	 */
	@Override
	public void checkError(VolleyError error) {
		super.checkError(error);
	}
}
