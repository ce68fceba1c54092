/*
 * Lists device readings cached in the signed-in user's SharedPreferences file, and lets the user
 * delete them or upload them. onStart rebuilds two parallel lists, listItems for the stored values
 * and keys for their preference keys, so index i in both refers to one entry; deleting or
 * uploading removes that index from the preferences and from both lists. Tapping an entry either
 * opens DataCachaActivity for "plum" data or, after confirmation, uploads it directly when it
 * carries patient JSON; otherwise it asks for patient details through PaientMes and uploads in
 * onActivityResult. The fields spo2Data, allData, history, position and datatype carry the chosen
 * entry across the tap, the dialogs and that result, and the activity finishes once the list is
 * empty.
 */
package com.dratator.dratator.activity.datacollect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.CollectData.HistoryDataAdapter;
import com.dratator.dratator.data.DeviceTestData;
import com.dratator.dratator.data.NewDeviceAllData;
import com.dratator.dratator.data.NewDeviceECGData;
import com.dratator.dratator.data.NewDeviceFLPData;
import com.dratator.dratator.data.NewDeviceSpo2Data;
import com.dratator.dratator.data.NewPatientInfo;
import com.dratator.dratator.data.NewResponseDeviceData;
import com.dratator.dratator.data.PatientInfo;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.net.DeviceApi;
import com.dratator.dratator.utils.Base64;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;
import com.dratator.dratator.widget.ChooseDataTypeDialog;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDataActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener {
		
	private ListView mListView;
	/**
	 * Stored values shown as rows; kept index-aligned with keys.
	 */
	private ArrayList<String> listItems =new ArrayList<>();
	/**
	 * Preference key of the listItems value at the same index.
	 */
	private ArrayList<String> keys =new ArrayList<>();;
	/**
	 * Set only in onStart when the user has a non-blank uid; the upload callback deletes uploaded
	 * entries through it.
	 */
	private SharedPreferences preferences;
	private User mUser;
	private User user=new User();
	private DeviceApi mApi=new DeviceApi(this);
	private HistoryDataAdapter mAdapter;
	/**
	 * Section of the tapped entry's JSON whose fields (did, sn_name, deviceType, version, collect
	 * times) feed the upload calls.
	 */
	JSONObject spo2Data=new JSONObject();
	/**
	 * Upload payload; its base64 field is filled with the compressed, encoded JSON of allData
	 * before each upload.
	 */
	private DeviceTestData history=new DeviceTestData();
	private long mStartUploadTime=0L;
	private PatientInfo patientInfo;
	/**
	 * "nosleepdata" or "sleepdata", set in ShowChooseDataTypeDialog; in onActivityResult
	 * "nosleepdata" picks NewuploadNewSp02String for device types 1, 15, 17 and 2.
	 */
	private String datatype;

	private ImageView barLeftImage;
	private ImageView barBottomLine;
	private TextView title;
	private TextView upLoadView;
	/**
	 * Parsed from the tapped entry's device JSON; onActivityResult attaches patient info to its
	 * non-null sections before encoding.
	 */
	private NewDeviceAllData allData;
	private NewPatientInfo newPatientInfo;
	/**
	 * Row index of the last tapped entry, read later by UploadResult to remove that row.
	 */
	private int position;
	private String spoData;
	private ChooseDataTypeDialog chooseDataTypeDialog;
	private static final String TAG = "HistoryDataActivity";
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_historydata);
	}

	@Override
	public void findIDs() {
		initActionBar();
		mListView = (ListView)findViewById(R.id.m_listview);
		// The adapter wraps listItems itself, so edits to the list show after
		// notifyDataSetChanged.
		mAdapter=new HistoryDataAdapter(this,listItems);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void initData() {
		// With no stored user, onStart leaves the list empty and onResume, which runs after it,
		// finishes the activity.
		mUser=Preferences.getUserInfo();
		allData=new NewDeviceAllData();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Clearing both lists first keeps them aligned and stops rows from doubling when the
		// activity starts again after another screen.
		listItems.clear();
		keys.clear();
		if (mUser!=null&&StringUtils.isNotEmptyWithTrim(mUser.uid)) {
			preferences=getSharedPreferences(mUser.uid, MODE_PRIVATE);
			Map<String,?>maps=preferences.getAll();
			for (Map.Entry<String,?>entry:maps.entrySet()) {
				final String key =entry.getKey();
				String value=(String)entry.getValue();
				if(value==null||value.equals("")){
					continue;
				}
				else {
					if(key==null||key.equals("")){
						// An entry stored under an empty key is deleted from the file rather than
						// listed.
						preferences.edit().remove("").commit();
					}
					else {
						// A plain substring test on the whole stored string, not a check of JSON
						// keys.
						if(value.contains("spo2")||value.contains("ecg")||value.contains("plum")||value.contains("flp")||value.contains("spos")){
							listItems.add(value);
							keys.add(key);
						}
					}
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}



  /**
   * Writes each string followed by CRLF to get_data.txt in the external cache directory, replacing
   * earlier content; a null list writes nothing, and any exception is logged rather than thrown.
   */
  public void save(List<String> strings) {
        try {
        	if(strings != null){
	            String tab1SD = getExternalCacheDir() + "/get_data.txt";
	           FileWriter tab1=new FileWriter(tab1SD);
	            for(int i=0; i<strings.size(); i++){
	            	tab1.write(strings.get(i) + "\r\n");
	            }
	            tab1.close();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
		Log.e(TAG,"****Save Error****");
        }
   }
	@Override
	public void setListener() {
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// This button only shows a hint; uploads start from onItemClick.
		if (v.getId()==R.id.submit_id) {
			Utils.showToast(this,"请点击要上传的数据", 700);
		}
	}

	private void initActionBar() {
		title=(TextView) findViewById(R.id.bar_title);
		title.setText(getResources().getString(R.string.history_data));
		barLeftImage=(ImageView)findViewById(R.id.bar_left_image);
		barLeftImage.setVisibility(View.VISIBLE);
		barLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
		barBottomLine.setVisibility(View.VISIBLE);
	}



	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int index,
			long id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R .string.confirm_delete));
		builder.setTitle(getResources().getString(R .string.message ));
		
		builder.setPositiveButton(getResources().getString(R .string.confirm ),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						String values=listItems.get(index);
						String keyd=keys.get( index);
						// The preference is removed first, then the same index from both lists, so
						// the file, keys and listItems stay in step.
						getSharedPreferences(mUser.uid, MODE_PRIVATE).edit().remove(keyd ).commit();
						listItems.remove(index);
						keys.remove(index);
						mAdapter.notifyDataSetChanged();
						Utils.showToast(HistoryDataActivity.this,
								getResources().getString(R .string.delete_ok),
								500);
						if (listItems.size()==0) {
							finish();
						}
					}
				});
		builder.setNegativeButton(getResources().getString(R .string.cancel ),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Saved because UploadResult runs later and must know which row to remove.
		HistoryDataActivity.this.position = position;
		String values=listItems.get(position);
		String keyd=keys.get(position);
		// Stored entry: device data JSON, optionally followed by "|" and the patient JSON
		String[] strings=mAdapter.getItem(position).split("\\|");
		// With no "|" the array has one element and userinfo stays null, which sends the upload
		// through PaientMes. For example, "{device}|{"uid":"u1"}" gives spoData "{device}" and
		// uids "u1".
		spoData = strings[0];
		String userinfo=null;
		String uids="";
		if (strings.length>1) {
			userinfo=strings[1];
			try {
				final JSONObject jsonObject = new JSONObject(userinfo);
				// If the patient JSON fails to parse or has no "uid", uids stays "" while userinfo
				// is non-null, so the direct upload path still runs.
				uids=jsonObject.getString("uid");
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Kept in the field because onActivityResult encodes it after PaientMes returns.
		allData= JsonUtils.fromJson(spoData, NewDeviceAllData.class);
		try {
			final JSONObject jsonObject = new JSONObject(spoData);
			// "plum" entries are not uploaded here; DataCachaActivity receives the key and row
			// index and handles the entry.
			if(jsonObject.has("plum")){
				spo2Data = jsonObject.getJSONObject("plum");
				Intent intent = new Intent(HistoryDataActivity.this,DataCachaActivity.class);
				intent.putExtra("key", keyd);
				intent.putExtra("position", position);
				startActivity(intent);
			}
			else{
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R .string.isUpload));
				builder.setTitle(getResources().getString(R .string.message ));
				final String finalUserinfo1 = userinfo;
				final String finalUids1 = uids;
				builder.setPositiveButton(getResources().getString(R .string.confirm ),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Each section present overwrites spo2Data, so when several
									// exist the last one checked supplies the device fields:
									// "spos", then "flp", then "ecg", then "spo2". Only the "spo2"
									// section sets newPatientInfo, which is passed to PaientMes as
									// "info".
									if (jsonObject.has("spo2")) {
                                      spo2Data = jsonObject.getJSONObject("spo2");
										NewDeviceSpo2Data allData = JsonUtils.fromJson(spo2Data.toString(), NewDeviceSpo2Data.class);
                                      newPatientInfo = allData.PatientInfo;
									}
									if(jsonObject.has("ecg")){
										spo2Data = jsonObject.getJSONObject("ecg");
										NewDeviceECGData allData = JsonUtils.fromJson(spo2Data.toString(), NewDeviceECGData.class);
									}
									if(jsonObject.has("flp")) {
										spo2Data = jsonObject.getJSONObject("flp");
										NewDeviceFLPData allData = JsonUtils.fromJson(spo2Data.toString(), NewDeviceFLPData.class);
									}
									if(jsonObject.has("spos")) {
										spo2Data = jsonObject.getJSONObject("spos");
									}

									// Without stored patient info, spo2, flp and spos entries
									// first pick a data type, and others go straight to PaientMes;
									// both paths use request code 0 and continue in
									// onActivityResult.
									if(finalUserinfo1 == null) {
										if(jsonObject.has("spo2") || jsonObject.has("flp") || jsonObject.has("spos")) {
											ShowChooseDataTypeDialog(spo2Data.getString("sn_name"));
										}else {
											startActivityForResult(new Intent(HistoryDataActivity.this, PaientMes.class).putExtra("info",newPatientInfo).putExtra("where", "4").putExtra("sn",spo2Data.getString("sn_name")), 0);
										}
									} else {
                                      try {
                                          // If encoding throws, the exception is only printed and
                                          // the upload below still runs.
                                          history.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(allData).getBytes()));
                                      } catch (Exception e) {
                                          e.printStackTrace();
                                      }

										try {
                                          mStartUploadTime=System.currentTimeMillis();
                                          // Device type 1 sends its version and other types send
                                          // null. The collect time is end minus start, so 1000 and
                                          // 61000 give 60000.
                                          if (spo2Data.getInt("deviceType") == 1) {
                                              String version = spo2Data.getString("version");
                                              mApi.NewuploadSP10String(finalUids1,mUser.uid,version,spo2Data.getString("did"),spo2Data.getString("sn_name"),"1",mUser.name,spo2Data.getLong("mEndCollectTime")- spo2Data.getLong("mStartCollectTime"),"2",1,mStartUploadTime, history, new UploadResult());
                                          } else {
                                              mApi.NewuploadSP10String(finalUids1,mUser.uid,null,spo2Data.getString("did"),spo2Data.getString("sn_name"),"1",mUser.name,spo2Data.getLong("mEndCollectTime")- spo2Data.getLong("mStartCollectTime"),"2",1,mStartUploadTime,history, new UploadResult());
                                          }
                                      } catch (JSONException e) {
                                          e.printStackTrace();
                                      }
                                  }

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				builder.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.create().show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only RESULT_OK proceeds; the reply is read for a "uid" string and a serializable "user".
    	if (resultCode==RESULT_OK) {
    		String uid=data.getStringExtra("uid");
			mStartUploadTime=System.currentTimeMillis();
			NewPatientInfo info=(NewPatientInfo)data.getExtras().getSerializable("user");
			// Patient info goes into every non-null section so the encoded payload carries it.
			if (allData.spo2!=null) {
				allData.spo2.PatientInfo=info;
			}
			if (allData.ecg!=null) {
				allData.ecg.PatientInfo=info;
			}
			if (allData.flp!=null) {
				allData.flp.PatientInfo=info;
			}
			if (allData.spos!=null) {
				allData.spos.PatientInfo=info;
			}

			try {
				history.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(allData).getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String did = spo2Data.getString("did");
				String snName = spo2Data.getString("sn_name");
				long mCollectTime = spo2Data.getLong("mEndCollectTime") - spo2Data.getLong("mStartCollectTime");
				// Types 1, 15 and 17 send a version, type 2 sends none, and both use
				// NewuploadNewSp02String when "nosleepdata" was chosen. Any other type always uses
				// NewuploadSP10String without a version. The type is sent as its decimal string,
				// so 15 becomes "15".
				if(spo2Data.getInt("deviceType")== 1 ||spo2Data.getInt("deviceType")== 15||spo2Data.getInt("deviceType")== 17) {
					String version = spo2Data.getString("version");
					if("nosleepdata".equals(datatype)){
						mApi.NewuploadNewSp02String(uid,mUser.uid,version,did,snName,""+spo2Data.getInt("deviceType"),mUser.name,mCollectTime,"4",1,mStartUploadTime,history, new UploadResult());
					}else {
						mApi.NewuploadSP10String(uid,mUser.uid,version,did,snName,""+spo2Data.getInt("deviceType"),mUser.name,mCollectTime,"4",1,mStartUploadTime, history, new UploadResult());
					}
				}else if(spo2Data.getInt("deviceType") == 2) {
					if("nosleepdata".equals(datatype)){
						mApi.NewuploadNewSp02String(uid,mUser.uid,null,did,snName,""+spo2Data.getInt("deviceType"),mUser.name,mCollectTime,"4",1,mStartUploadTime,history, new UploadResult());
					}else {
						mApi.NewuploadSP10String(uid,mUser.uid,null,did,snName,""+spo2Data.getInt("deviceType"),mUser.name,mCollectTime,"4",1,mStartUploadTime, history, new UploadResult());
					}
				} else{
					mApi.NewuploadSP10String(uid,mUser.uid,null,did,snName,""+spo2Data.getInt("deviceType"),mUser.name,mCollectTime,"4",1,mStartUploadTime, history, new UploadResult());
				}
				// Progress shows after the request is queued; UploadResult replaces it with a
				// success, failure or hidden state.
				showProgressNotify(R.string.loading);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onStart, so an empty preferences file closes the screen straight away.
		if (listItems.size()==0) {
			finish();
		}
	}

	/**
	 * Both choices record datatype, close the dialog and open PaientMes with where "4" and the
	 * serial; onActivityResult reads datatype when PaientMes returns.
	 */
	private void ShowChooseDataTypeDialog(final String sn){
		chooseDataTypeDialog = new ChooseDataTypeDialog(this, new ChooseDataTypeDialog.ChooseDataTypeDialogListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.nosleepdata:
						datatype = "nosleepdata";
						chooseDataTypeDialog.dismiss();
						startActivityForResult(new Intent(HistoryDataActivity.this, PaientMes.class).putExtra("where", "4").putExtra("sn",sn), 0);
						break;
					case R.id.sleepdata:
						datatype = "sleepdata";
						chooseDataTypeDialog.dismiss();
						startActivityForResult(new Intent(HistoryDataActivity.this, PaientMes.class).putExtra("where", "4").putExtra("sn",sn), 0);
						break;
				}
			}
		});
		chooseDataTypeDialog.show();
		chooseDataTypeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Display display = getWindowManager().getDefaultDisplay();
		// The dialog is sized to 80% of the display width and 70% of its height, so 1080x1920
		// gives 864x1344; the attributes are applied after show().
		int h = display.getHeight();
		int w = display.getWidth();

		WindowManager.LayoutParams p = chooseDataTypeDialog.getWindow().getAttributes();
		p.width = (int) (w * 0.8);
		p.height = (int) (h * 0.7);
		chooseDataTypeDialog.getWindow().setAttributes(p);

	}

	/**
	 * Handles the server reply for both the direct upload and the upload after PaientMes.
	 */
	private class UploadResult implements BaseVolley.ResponseListener<NewResponseDeviceData> {

		@Override
		public void onResponse(Result<NewResponseDeviceData> response) {
			if (response!=null&&response.isSuccess()) {
				showSuccessNotify(getString(R.string.device_upload_success)+"...");
				// On success the row at the saved position leaves the preferences and both lists;
				// this relies on position still indexing the uploaded row.
				if (keys.size()!=0) {
					preferences.edit().remove(keys.get(position)).commit();
					listItems.remove(position);
					keys.remove(position);
					mAdapter.notifyDataSetChanged();
				}
				if (listItems.size()==0) {
					finish();
				}

			}else {
				// A failed or null result hides the progress, and the server's msg is shown when a
				// response exists.
				hideProgressNotify();
				if (response!=null) {
					Toast.makeText(HistoryDataActivity.this, response.msg, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Network or transport errors show the failure notice and log the error message.
			showFailureNotify(getString(R.string.device_upload_fail)+"...");
			Log.i("HistoryData", String.valueOf(error.getMessage()));
		}
	}
}
