/*
 * Lists the rows of one cached "plum" record read from SharedPreferences under the "m_key" extra,
 * and uploads the rows the user ticks. initData copies the record's Data into items for the
 * adapter, then empties plum.Data so that it holds only ticked rows. onItemClick adds or removes
 * rows and records their list positions in indexlist, which selects the patient. The upload button
 * asks for confirmation and opens PaientMes. On RESULT_OK, onActivityResult compresses and sends
 * the record. UploadResult drops the uploaded rows and rewrites the cache entry, or deletes it and
 * closes the screen.
 */
package com.dratator.dratator.activity.datacollect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.datacollect.adapter.DataCachaAdapter;
import com.dratator.dratator.data.DeviceTestData;
import com.dratator.dratator.data.NewDeviceAllData;
import com.dratator.dratator.data.NewDeviceSP10Data;
import com.dratator.dratator.data.NewDeviceSP10Detail;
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

import java.util.ArrayList;
import java.util.Collections;

/*
 * 缓存数据上传：列表
 */
public class DataList extends BaseActivity implements AdapterView.OnItemClickListener {

    public ListView lv_data;
    public TextView tv_upload;

    private String did;
    private String sn_name;//设备编号
    private User mUser;
    /**
     * After initData, plum.Data holds only the ticked rows, while items keeps every row still
     * cached.
     */
    private NewDeviceAllData newDeviceAllData = new NewDeviceAllData();//存储上传数据
    /**
     * After initData this is the same object as newDeviceAllData.plum, and its start_time and
     * end_time give the duration sent with the upload.
     */
    private NewDeviceSP10Data upData = new NewDeviceSP10Data();
    private ArrayList<NewDeviceSP10Detail> items = new ArrayList<NewDeviceSP10Detail>();//存储重新变了的数据
    private DataCachaAdapter mAdapter;

    private long mStartUploadTime = 0L;

    private DeviceApi mApi = new DeviceApi(this);
    private NewPatientInfo newPatientInfo = new NewPatientInfo();
    /**
     * List positions of the ticked rows, in click order. The last one chooses which entry of
     * PatientInfoArray is offered to PaientMes.
     */
    private ArrayList<Integer> indexlist = new ArrayList<Integer>();
    private DeviceTestData sp10 = new DeviceTestData();
    private SharedPreferences preferences;
    private String m_key;
    private long s_time;
    private ImageView barBottomLine;
    private ImageView barLeftImage;

    @Override
    public void initData() {
        mUser = Preferences.getUserInfo();

        // 初始化标题
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.VISIBLE);
        barLeftImage.setOnClickListener(this);
        
        m_key = getIntent().getStringExtra("m_key");
        // The preferences file is named by the user's uid, the same file the other cache screens
        // use.
        preferences = DataList.this.getSharedPreferences(mUser.uid, 0);
        newDeviceAllData = JsonUtils.fromJson(
                preferences.getString(m_key, ""), NewDeviceAllData.class);
        // 遍历集合
        for (int i = 0; i < newDeviceAllData.plum.Data.size(); i++) {
            // 添加新集合，为了不改变传入初始化数据
            items.add(newDeviceAllData.plum.Data.get(i));
        }

        upData = newDeviceAllData.plum;
        sn_name = newDeviceAllData.plum.sn_name;
        did = getIntent().getStringExtra("did");

        // A new empty list replaces Data, so the adapter shows all rows from items while the
        // upload set starts empty.
        newDeviceAllData.plum.Data = new ArrayList<NewDeviceSP10Detail>();
        mAdapter = new DataCachaAdapter(this, items,
                newDeviceAllData.plum);
        lv_data.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        lv_data.setOnItemClickListener(this);
        tv_upload.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) { 
        case R.id.bar_left_image:
            finish();
            break;
        case R.id.tv_upload:
            Log.i("checkbox", "data = " + JsonUtils.toJson(newDeviceAllData).toString());
            // At least one row must be ticked; otherwise a toast asks the user to choose data.
            if (newDeviceAllData.plum.Data.size() > 0) {
                AlertDialog.Builder alter = new AlertDialog.Builder(this);
                alter.setMessage(getResources().getString(R.string.isUpload));
                alter.setTitle(getResources().getString(R.string.message));
                alter.setPositiveButton(getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                    final int whichButton) {
                                Log.i("DataCachaActivity", "updata = "
                                        + JsonUtils.toJson(upData).toString());
                                // Opens the patient screen with the patient of the last ticked
                                // row, or an empty patient if none was resolved, with "where" set
                                // to "6".
                                startActivityForResult(
                                        new Intent(DataList.this, PaientMes.class)
                                                .putExtra("info", newPatientInfo)
                                                .putExtra("where", "6").putExtra("sn", sn_name), 0);
                            }
                        });
                alter.setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                    final int whichButton) {
                            }
                        });
                alter.create().show();

            } else {
                Toast.makeText(this,
                        getResources().getString(R.string.check_upload_data),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result leaves the ticked rows and the cache
        // unchanged.
        switch (resultCode) {
        case RESULT_OK:
            User user = Preferences.getUserInfo();
            String pid = data.getStringExtra("uid");
            mStartUploadTime = System.currentTimeMillis();
            newPatientInfo = (NewPatientInfo) data.getExtras().getSerializable(
                    "user");
            // The chosen patient is set on the record before it is serialised, so the upload
            // carries that patient.
            newDeviceAllData.plum.PatientInfo = newPatientInfo;
            try {
                // Same chain as the other cache screen: JSON, then bytes, then compression, then
                // Base64. If it throws, the upload still runs with whatever sp10.base64 already
                // held.
                sp10.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(
                        newDeviceAllData).getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The duration is end_time minus start_time of the stored record, so for example
                // 1000 and 1600 give 600 in the unit those fields use.
                mApi.NewuploadSP10String(pid, user.uid, null, did, sn_name, "11", user.name,
                        upData.end_time - upData.start_time, "4", 1, mStartUploadTime, sp10,
                        new UploadResult());
                showProgressNotify(R.string.loading);
            } catch (Exception e) {
                e.printStackTrace();

            }
            break;
        default:
            break;
        }

    }

    private class UploadResult implements BaseVolley.ResponseListener<NewResponseDeviceData> {

        @Override
        public void onResponse(Result<NewResponseDeviceData> result) {
            if (result != null && result.isSuccess()) {    
               Log.i("checkbox", newDeviceAllData.plum.Data.size()+"::size");
               // indexlist is sorted ascending. The loop then walks Data from last to first,
               // removing each uploaded row from items and the PatientInfoArray entry found
               // through indexlist at the same step.
               Collections.sort(indexlist);
                for (int i = newDeviceAllData.plum.Data.size() - 1; i >= 0; i--) {
                    if (i <= newDeviceAllData.plum.Data.size()) {
                        items.remove(newDeviceAllData.plum.Data.get(i));
                        newDeviceAllData.plum.PatientInfoArray
                                .remove(newDeviceAllData.plum.PatientInfoArray.get(indexlist
                                        .get(i)));
                    }

                }
                indexlist.clear();
                mAdapter.notifyDataSetChanged();
                showSuccessNotify(getString(R.string.device_upload_success) + "...");

                User user = Preferences.getUserInfo();

                SharedPreferences preferences = getSharedPreferences(user.uid, 0);
                // If rows remain, Data is rebuilt from items and the record is written back. If
                // none remain, the screen closes and the cache entry is removed.
                if (items.size() > 0) {

                    newDeviceAllData.plum.Data = new ArrayList<NewDeviceSP10Detail>();
                    for (int i = 0; i < items.size(); i++) {

                        newDeviceAllData.plum.Data.add(items.get(i));
                    }
                    preferences.edit().putString(m_key, JsonUtils.toJson(newDeviceAllData).toString()).commit();
                } else {
                    finish();
                    preferences.edit().remove(m_key).commit();
                }
                // Clearing Data after the write leaves the upload set empty for the next
                // selection, while the saved JSON keeps the remaining rows.
                newDeviceAllData.plum.Data.clear();
                
            } else {

                // A rejected upload only hides the progress notice; the rows and the ticks stay.
                hideProgressNotify();

            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            showFailureNotify(getString(R.string.device_upload_fail) + "...");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes the screen whenever no rows are left, for example when the cached record held an
        // empty Data list.
        if (items.size() == 0) {
            finish();
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_data);

    }

    @Override
    public void findIDs() {
        lv_data = (ListView) findViewById(R.id.lv_data);

        tv_upload = (TextView) findViewById(R.id.tv_upload);

        TextView title = (TextView) findViewById(R.id.bar_title);
        title.setText(getResources().getString(R.string.data_list));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Each click flips the tapped row. The flag on the row object and the row's checkbox are
        // kept in step, so the adapter can redraw the tick.
        NewDeviceSP10Detail sp10Detail = mAdapter.getItem(position);
        CheckBox mCbBox = (CheckBox) view.findViewById(R.id.m_checkbox_id);
        if (mCbBox.isChecked()) {
            sp10Detail.setCheck(false);
            mCbBox.setChecked(false);
            newDeviceAllData.plum.Data.remove(sp10Detail);
            // The cast makes remove look for the value rather than the index. With indexlist [5,
            // 2] and position 2, the value 2 is removed and [5] is left.
            indexlist.remove((Integer)position);
            // After an untick, the patient falls back to the last still-ticked position, or to an
            // empty patient when none are ticked.
            newPatientInfo = indexlist.isEmpty() ? new NewPatientInfo()
                    : newDeviceAllData.plum.PatientInfoArray.get(indexlist.get(indexlist.size() - 1));
        } else {
            sp10Detail.setCheck(true);
            mCbBox.setChecked(true);
            newDeviceAllData.plum.Data.add(sp10Detail);
            // The patient is read at the same position as the row, which relies on
            // PatientInfoArray lining up with the list positions.
            newPatientInfo = newDeviceAllData.plum.PatientInfoArray.get(position);
            indexlist.add(position);
        }

    }
}
