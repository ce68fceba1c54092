/*
 * Shows one cached measurement record, passed in as JSON, with a blood-oxygen part and/or an ECG
 * part. The user ticks the parts to upload, and the ticked parts are then uploaded. initData
 * parses the "data" extra and shows one row for each part present. onClick moves each part between
 * the upload set newDeviceAllData and the leftover set mLastAllData. The upload button opens
 * PaientMes. A RESULT_OK from it leads onActivityResult to compress and send the ticked parts.
 * UploadResult then rewrites or removes the SharedPreferences entry named by the "key" extra, in
 * the file named by the user's uid.
 */
package com.dratator.dratator.activity.datacollect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.DeviceTestData;
import com.dratator.dratator.data.NewDeviceAllData;
import com.dratator.dratator.data.NewDeviceECGData;
import com.dratator.dratator.data.NewDeviceSpo2Data;
import com.dratator.dratator.data.NewPatientInfo;
import com.dratator.dratator.data.NewResponseDeviceData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.net.DeviceApi;
import com.dratator.dratator.utils.Base64;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 本地存储历史数据Activity  
 */
public class DataEcgCachaActivity extends BaseActivity {

    private static final String TAG = "DataEcgCachaActivity";

    private DeviceApi mApi = new DeviceApi(this);//服务器上传
    private User mUser;
    /*
     * 标题相关
     */
    private TextView title; 
    private ImageView barLeftImage;
    private ImageView barBottomLine;
    /*
     * 视图控件
     */
    private RelativeLayout spoView,ecgView;
    private CheckBox spoCheckBox,ecgCheckBox;    
    private TextView uploadBtn,spoTimeText,ecgTimeText;
    /*
     * 控制逻辑
     */
    private NewDeviceAllData newDeviceAllData = new NewDeviceAllData();
    private NewDeviceAllData allData;
    /**
     * initData replaces this with the same object as allData, so it starts with every part present
     * and loses each part as it is ticked.
     */
    private NewDeviceAllData mLastAllData = new NewDeviceAllData();//存储剩余数据
    /**
     * Its base64 field is filled in onActivityResult just before the upload call, and the whole
     * object is passed to the API.
     */
    private DeviceTestData history = new DeviceTestData();//上传的压缩数据
    /*
     * 设备数据相关
     */
    private String spoData,did,sn_name,key;//key为SharedPreferences中的键
    /**
     * Difference of the part's mEndCollectTime and mStartCollectTime, in whatever unit those
     * fields hold.
     */
    private long collect_time;//测量时长
    private NewDeviceSpo2Data newDeviceSpo2Data;//血氧数据
    private NewDeviceECGData newDeviceECGData;//心电数据
    
    private NewPatientInfo newPatientInfo;//患者

    private long mStartUploadTime = 0L;//统计每次正在上传数据的起始时间
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_data_ecg_cacha);
        initActionBar();
    }
    @Override
    public void findIDs() {
        spoView = (RelativeLayout) findViewById(R.id.spo_id);
        ecgView = (RelativeLayout) findViewById(R.id.ecg_id);
        spoCheckBox = (CheckBox) findViewById(R.id.spo_checkbox_id);
        ecgCheckBox = (CheckBox) findViewById(R.id.ecg_checkbox_id);
        spoTimeText = (TextView) findViewById(R.id.spo_time_id);
        ecgTimeText = (TextView) findViewById(R.id.ecg_time_id);
        uploadBtn = (TextView) findViewById(R.id.upload_id);
        //复选框不可点击，因为子项布局可以点击
        spoCheckBox.setClickable(false);
        ecgCheckBox.setClickable(false);
    }

    @Override
    public void initData() {
        mUser = Preferences.getUserInfo();
        allData = new NewDeviceAllData();
        // The extra is JSON for a NewDeviceAllData; the object made on the line above is thrown
        // away once the parsed result is assigned.
        spoData = getIntent().getStringExtra("data");//缓存的全部数据
        key = getIntent().getStringExtra("key");//SharedPreferences
        allData = JsonUtils.fromJson(spoData, NewDeviceAllData.class);
        //将剩余数据保存在shared中
        mLastAllData = allData;
        // start_time is in seconds and is multiplied by 1000 for Date, so a start_time of 60
        // becomes 60000 ms, one minute after the epoch.
        if (allData.spo2 != null) {
            spoView.setVisibility(View.VISIBLE); 
            newDeviceSpo2Data = allData.spo2;
            Date date = new Date(newDeviceSpo2Data.start_time * 1000l);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            String startTime = sdf.format(date);
            spoTimeText.setText(startTime);
            
            newPatientInfo = newDeviceSpo2Data.PatientInfo;
            did = newDeviceSpo2Data.did;
            sn_name = newDeviceSpo2Data.sn_name;
            
            collect_time = newDeviceSpo2Data.mEndCollectTime - newDeviceSpo2Data.mStartCollectTime;//测量时长
        }
        // When both parts exist this block runs second, so the ECG part's patient, did, sn_name
        // and collect_time replace those taken from the blood-oxygen part.
        if (allData.ecg != null) {
            ecgView.setVisibility(View.VISIBLE);
            newDeviceECGData = allData.ecg;
            // The time shown comes from the first entry of the ECG Data list, so that list needs
            // at least one element here.
            Date date = new Date(newDeviceECGData.Data.get(0).start_time * 1000l); 
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            String startTime = sdf.format(date);
            ecgTimeText.setText(startTime);
            
            newPatientInfo = newDeviceECGData.PatientInfo;
            did = newDeviceECGData.did;
            sn_name = newDeviceECGData.sn_name;
            
            collect_time = newDeviceECGData.mEndCollectTime - newDeviceECGData.mStartCollectTime;//测量时长
        }  
    }

    @Override
    public void setListener() {
        // The whole row takes the click because the checkboxes were made unclickable in findIDs.
        spoView.setOnClickListener(this);
        ecgView.setOnClickListener(this);
        uploadBtn.setOnClickListener(this);
    }

    // 初始化标题
    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText("历史数据");
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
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
    public void onClick(View v) { 
        // Each click flips one part. For example, clicking an unticked blood-oxygen row puts the
        // part in the upload set and nulls it in the leftover set, and a second click reverses
        // both.
        if(v.getId() == R.id.spo_id){
            if(spoCheckBox.isChecked()){
                spoCheckBox.setChecked(false);
                newDeviceAllData.spo2 = null;                
                mLastAllData.spo2 = newDeviceSpo2Data;//剩余数据需存储
            }else{
                spoCheckBox.setChecked(true);
                newDeviceAllData.spo2 = newDeviceSpo2Data;
                mLastAllData.spo2 = null;//上传数据不需要存储
            }
        }else if(v.getId() == R.id.ecg_id){
            if(ecgCheckBox.isChecked()){
                ecgCheckBox.setChecked(false);
                newDeviceAllData.ecg = null; 
                mLastAllData.ecg = newDeviceECGData;//剩余数据需存储
            }else{
                ecgCheckBox.setChecked(true);
                newDeviceAllData.ecg = newDeviceECGData;  
                mLastAllData.ecg = null;//上传数据不需要存储
            }
        }else if(v.getId() == R.id.upload_id){
            Log.i(TAG, "onClick: spo2Data = "+newDeviceAllData.spo2+"\n"+"ecgData = "+newDeviceAllData.ecg);
            
            // At least one part must be ticked; otherwise only a toast is shown and no screen
            // opens.
            if (newDeviceAllData.spo2 != null || newDeviceAllData.ecg != null) {
                if(newDeviceAllData.spo2 != null){
                    // The serial number comes from the blood-oxygen part when it is ticked,
                    // otherwise from the ECG part. The patient passed is the one read in initData,
                    // where the ECG part wins when both exist.
                    startActivityForResult(new Intent(this, PaientMes.class).putExtra("info", newPatientInfo)
                            .putExtra("where", "4").putExtra("sn", newDeviceAllData.spo2.sn_name), 0);
                }else{
                    startActivityForResult(new Intent(this, PaientMes.class).putExtra("info", newPatientInfo)
                            .putExtra("where", "4").putExtra("sn", newDeviceAllData.ecg.sn_name), 0);
                }

            } else {
                Toast.makeText(this, "请选择要上传的数据", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled, so backing out of the patient screen leaves the selections
        // unchanged and sends nothing.
        switch (resultCode) {
        case RESULT_OK: {
            String pid = data.getStringExtra("uid");
            mStartUploadTime = System.currentTimeMillis();
            // The patient returned by PaientMes replaces PatientInfo on each ticked part before
            // the parts are serialised.
            NewPatientInfo user = (NewPatientInfo) data.getExtras().getSerializable(
                    "user");
            if (newDeviceAllData.ecg != null) {
                newDeviceAllData.ecg.PatientInfo = user;
            }
            if (newDeviceAllData.spo2 != null) {
                newDeviceAllData.spo2.PatientInfo = user;
            }
            // The chosen parts go through JSON, then bytes, then compression, then Base64. If any
            // step throws, only the stack trace is printed and the call below still runs with
            // whatever history.base64 already held.
            try {
                history.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(
                        newDeviceAllData).getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // did, sn_name and collect_time are taken from the chosen parts, ecg first.
            if (newDeviceAllData.ecg != null) {
                did = newDeviceAllData.ecg.did;
                sn_name = newDeviceAllData.ecg.sn_name;
                collect_time = newDeviceAllData.ecg.mEndCollectTime - newDeviceAllData.ecg.mStartCollectTime;
            } else if (newDeviceAllData.spo2 != null) {
                did = newDeviceAllData.spo2.did;
                sn_name = newDeviceAllData.spo2.sn_name;
                collect_time = newDeviceAllData.spo2.mEndCollectTime - newDeviceAllData.spo2.mStartCollectTime;
            }
            mApi.NewuploadSP10String(pid, mUser.uid, null, did, sn_name, "1", mUser.name,
                    collect_time, "2", 1, mStartUploadTime, history, new UploadResult());
            // The progress notice is shown once the request has been handed off; UploadResult
            // deals with the reply.
            showProgressNotify(R.string.loading);
        }
        }
    }

    /**
     * Receives the server reply for the upload and brings the screen and the cached entry into
     * line with what is left.
     */
    private class UploadResult implements BaseVolley.ResponseListener<NewResponseDeviceData> {

        @Override
        public void onResponse(Result<NewResponseDeviceData> result) {
            // Upload needs at least one part chosen, so at least one leftover is null. If one part
            // is left, only that part is stored back and the uploaded row is hidden and its part
            // dropped from the upload set. If none is left, the cache entry is removed.
            if (result != null && result.isSuccess()) {
                showSuccessNotify(getString(R.string.device_upload_success) + "...");
                // The preferences file is named by the user's uid and opened with mode 0, the
                // private mode.
                SharedPreferences preferences = getSharedPreferences(mUser.uid,0);
                if(mLastAllData.spo2!=null&&mLastAllData.ecg==null){
                    // key + "" turns a null key into the text "null", so a missing extra still
                    // gives a usable preference name.
                    preferences.edit().putString(key+"", JsonUtils.toJson(mLastAllData).toString()).commit();
                    ecgView.setVisibility(View.GONE);
                    newDeviceAllData.ecg = null;
                }else if(mLastAllData.ecg!=null&&mLastAllData.spo2==null){
                    preferences.edit().putString(key+"", JsonUtils.toJson(mLastAllData).toString()).commit();
                    spoView.setVisibility(View.GONE);
                    newDeviceAllData.spo2 = null;
                }else if(mLastAllData.spo2==null&&mLastAllData.ecg==null){
                    // finish only schedules the close, so the cache entry below is still removed.
                    finish();
                    preferences.edit().remove(key).commit();
                }
                Toast.makeText(DataEcgCachaActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
            } else {
                // On a rejected upload the progress notice is hidden and the server message, or a
                // generic failure text, is shown. The selections are kept so the user can try
                // again.
                hideProgressNotify();
                Toast.makeText(DataEcgCachaActivity.this, result != null ? result.msg : getString(R.string.device_upload_fail), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network error shows the failure notice and logs the message; the selections and
            // the cache stay as they were.
            showFailureNotify(getString(R.string.device_upload_fail) + "...");
            
            Log.i("HistoryData", String.valueOf(error.getMessage()));
        }
    }
}
