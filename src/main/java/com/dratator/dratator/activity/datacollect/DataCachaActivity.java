/*
 * Loads one cached batch of device measurements from the signed-in user's private
 * SharedPreferences and lets the user tick entries for upload or long-press to delete them. The
 * batch's remaining entries are written back under the same key. items holds every entry still
 * listed, while newDeviceAllData.plum.Data is reused as the set of ticked entries. indexlist keeps
 * the row positions of the ticked entries so their PatientInfoArray records can be found.
 * Uploading first starts PaientMes for a result; onActivityResult compresses and Base64-encodes
 * the batch and sends it, and UploadResult removes the uploaded entries and saves or deletes the
 * cache.
 */
package com.dratator.dratator.activity.datacollect;

import android.app.AlertDialog;
import android.content.Context;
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
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class DataCachaActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView mListView;
    private TextView title;
    private ImageView barBottomLine;
    private ImageView barLeftImage;
    private SharedPreferences preferences;
    private User mUser;
    /**
     * JSON part of the stored value, taken from before the first '|'.
     */
    private String spoData;
    /**
     * Every entry still listed; the adapter is built on this list, so removals here show after
     * notifyDataSetChanged.
     */
    private ArrayList<NewDeviceSP10Detail> items = new ArrayList<>();
    private DataCachaAdapter mAdapter;
    private TextView upLoadBtn;
    private DeviceTestData allsp10;
    /**
     * Set in initData to the same plum object as newDeviceAllData, so its start_time and end_time
     * describe the loaded batch.
     */
    private NewDeviceSP10Data upData = new NewDeviceSP10Data();
    private DeviceApi mApi = new DeviceApi(this);
    /**
     * Preference key of the loaded batch, from the intent extra "key"; used to rewrite or remove
     * the cache.
     */
    private String key;
    private long mStartUploadTime;
    private String did;
    private String sn_name;
    private NewDeviceAllData newDeviceAllData = new NewDeviceAllData();
    private long mEndUploadTime;
    /**
     * Patient of the most recently ticked row, passed to PaientMes as "info".
     */
    private NewPatientInfo newPatientInfo = new NewPatientInfo();
    private ArrayList<String> listItems = new ArrayList<String>();
    /**
     * Row positions of ticked entries, added and removed in onItemClick together with Data, so
     * entry i is the row of Data entry i until the sort in UploadResult.
     */
    private ArrayList<Integer> indexlist = new ArrayList<>();

    @Override
    public void setContentView() {

        setContentView(R.layout.activity_datacacha);
        initActionBar();

    }

    @Override
    public void findIDs() {
        mListView = (ListView) findViewById(R.id.m_listview);
        upLoadBtn = (TextView) findViewById(R.id.upload_id);
    }

    @Override
    public void initData() {
        mUser = Preferences.getUserInfo();
        if (mUser != null && StringUtils.isNotEmptyWithTrim(mUser.uid)) {
            preferences = getSharedPreferences(mUser.uid,
                    Context.MODE_PRIVATE);
            // The cast below assumes every value in this preference file is a String.
            for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                String key = entry.getKey();
                String value = (String) entry.getValue();
                if (value == null || value.equals("")) {
                    continue;
                }

                Log.i("HistoryData", "key = " + key);

                Log.i("HistoryData", "value = " + value);

                if (key == null || key.equals("")) {
                    preferences.edit().remove("").commit();
                } else {
                    listItems.add(value);
                }
            }
        }
        int position = getIntent().getIntExtra("position", 0);
        // Only the text before the first '|' is parsed as JSON.
        spoData = preferences.getString(getIntent().getStringExtra("key"), "").split("\\|")[0];
        newDeviceAllData = JsonUtils.fromJson(spoData, NewDeviceAllData.class);

        did = newDeviceAllData.plum.did;
        sn_name = newDeviceAllData.plum.sn_name;
        key = getIntent().getStringExtra(
                "key");
        Log.i("DataCachaActivaity", "sn_name = " + sn_name);
        // Copies every stored entry into the displayed list before Data is replaced.
        for (int i = 0; i < newDeviceAllData.plum.Data.size(); i++) {
            items.add((NewDeviceSP10Detail) newDeviceAllData.plum.Data.get(i));
        }

        upData = newDeviceAllData.plum;

         // From here on Data holds only ticked entries and starts empty; the adapter is given
         // items, so the list still shows everything.
         newDeviceAllData.plum.Data = new ArrayList<NewDeviceSP10Detail>();

        mAdapter = new DataCachaAdapter(DataCachaActivity.this, items,newDeviceAllData.plum);
        mListView.setAdapter(mAdapter);

    }

    @Override
    public void setListener() {

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        upLoadBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.upload_id:
                Log.i("checkbox", "\nsize = "
                        + newDeviceAllData.plum.Data.size());
                // Uploading needs at least one ticked entry; otherwise only a toast is shown.
                if (newDeviceAllData.plum.Data.size() > 0) {

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                            DataCachaActivity.this);
                    builder.setMessage("是否上传?");

                    builder.setTitle("提示");

                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Log.i(DataCachaActivity.class.getSimpleName(),
                                            "updata = " + JsonUtils.toJson(upData).toString());
                                    // Request code 0; the chosen patient comes back in
                                    // onActivityResult.
                                    startActivityForResult(new Intent(DataCachaActivity.this,
                                            PaientMes.class).putExtra(
                                            "info", newPatientInfo).putExtra("where", "5").putExtra("sn", sn_name), 0);

                                }
                            });

                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            });

                    builder.create().show();

                } else {
                    Toast.makeText(DataCachaActivity.this, "请选择要上传的数据",
                            Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as leaving PaientMes with back, sends nothing.
        if (resultCode == RESULT_OK) {
            User mUser = Preferences.getUserInfo();
            String patientUid = data.getStringExtra("uid");

            mStartUploadTime = System.currentTimeMillis();


            // The patient chosen in PaientMes replaces the one taken from the ticked row.
            newPatientInfo = (NewPatientInfo) data.getExtras().getSerializable(
                    "user");

            newDeviceAllData.plum.PatientInfo = newPatientInfo;

            allsp10 = new DeviceTestData();
            try {
                // The whole batch object is serialised, but Data holds only the ticked entries, so
                // only those are sent. If compression or encoding throws, base64 stays unset and
                // the request below is still made.
                allsp10.base64 = Base64.encode(Utils.Compress
                        .byteCompress((JsonUtils.toJson(newDeviceAllData)
                                .getBytes())));
            } catch (Exception e) {

                e.printStackTrace();
            }
            // The duration argument is end_time minus start_time of the batch, e.g. 61000 - 1000 =
            // 60000.
            mApi.NewuploadSP10String(patientUid, mUser.uid, null, did,
                    sn_name, "11", mUser.name, upData.end_time
                            - upData.start_time, "4", 1, mStartUploadTime,
                    allsp10, new UploadResult());

            // The progress indicator stays until UploadResult reports success or failure.
            showProgressNotify(R.string.loading);

        }
    }

    /**
     * Handles the upload reply; on success it drops uploaded entries from the list and updates the
     * stored batch.
     */
    private class UploadResult implements
            BaseVolley.ResponseListener<NewResponseDeviceData> {

        @Override
        public void onResponse(Result<NewResponseDeviceData> result) {
            if (result != null && result.isSuccess()) {

                Log.i("checkbox", newDeviceAllData.plum.Data.size() + "::size");

                // Sorting makes the backward loop remove the highest positions first, so lower
                // positions still point at the same PatientInfoArray records. Example: indexlist
                // [1,3] removes record 3, then record 1.
                Collections.sort(indexlist);

                for (int i = newDeviceAllData.plum.Data.size() - 1; i >= 0; i--) {
                    if (i < newDeviceAllData.plum.Data.size() + 1) {
                        // Entries are matched by object, so the shared NewDeviceSP10Detail
                        // instances from the list are removed.
                        items.remove(newDeviceAllData.plum.Data.get(i));
                        newDeviceAllData.plum.PatientInfoArray
                                .remove(newDeviceAllData.plum.PatientInfoArray
                                        .get(indexlist.get(i)));
                    }
                }
                // Clears the positions so the next selection starts fresh.
                indexlist.clear();

                mAdapter.notifyDataSetChanged();

                showSuccessNotify(getString(R.string.device_upload_success)
                        + "...");

                mEndUploadTime = System.currentTimeMillis();
                User mUser = Preferences.getUserInfo();
                SharedPreferences preferences = getSharedPreferences(
                        mUser.uid, Context.MODE_PRIVATE);

                // Data is rebuilt from the remaining entries only to produce the JSON saved under
                // key. The saved value is the JSON alone.
                if (items.size() > 0) {
                    newDeviceAllData.plum.Data = new ArrayList<NewDeviceSP10Detail>();
                    for (int i = 0; i < items.size(); i++) {
                        newDeviceAllData.plum.Data.add((NewDeviceSP10Detail) items
                                .get(i));
                    }
                    preferences
                            .edit()
                            .putString(
                                    "" + key,
                                    JsonUtils.toJson(newDeviceAllData)
                                            .toString()).commit();
                } else {
                    // With nothing left, the screen closes and the cached batch is deleted.
                    finish();

                   preferences.edit().remove(key).commit();
                }

                // Empties the selection after saving; the next upload needs new ticks.
                newDeviceAllData.plum.Data.clear();

            } else {

                hideProgressNotify();

                // Shows the server's message when a result came back, else the generic failure
                // text.
                Toast.makeText(DataCachaActivity.this, result != null ? result.msg : getString(R.string.device_upload_fail),
                        Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {

            // Network or parse errors from Volley end up here.
            showFailureNotify(getString(R.string.device_upload_fail) + "...");

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                DataCachaActivity.this);
        builder.setMessage("确定删除?");

        builder.setTitle("提示");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The entry at the pressed row, read from the adapter before any list changes.
                NewDeviceSP10Detail d = (NewDeviceSP10Detail) mAdapter.getItem(position);
                // Keeps the current selection minus the deleted entry, because Data is overwritten
                // below to build the saved JSON and is restored from this copy afterwards.
                ArrayList<NewDeviceSP10Detail> selected = new ArrayList<NewDeviceSP10Detail>(newDeviceAllData.plum.Data);
                selected.remove(d);
                // PatientInfoArray is indexed by row position, so the record at the same position
                // is dropped.
                newDeviceAllData.plum.PatientInfoArray.remove(position);
                // Keeps ticked positions aligned after the row is gone: the deleted row is dropped
                // and later rows shift down by one. Example: [1,4] after deleting row 2 becomes
                // [1,3]; after deleting row 1 it becomes [3].
                for (int i = indexlist.size() - 1; i >= 0; i--) {
                    int p = indexlist.get(i);
                    if (p == position) {
                        indexlist.remove(i);
                    } else if (p > position) {
                        indexlist.set(i, p - 1);
                    }
                }

                items.remove(d);
                User mUser = Preferences.getUserInfo();
                SharedPreferences preferences = getSharedPreferences(
                        mUser.uid, Context.MODE_PRIVATE);

                // Same save-or-delete step as after an upload: remaining entries are stored under
                // key, or the batch is removed and the screen closed.
                if (items.size() > 0) {
                    newDeviceAllData.plum.Data = new ArrayList<NewDeviceSP10Detail>();
                    for (int i = 0; i < items.size(); i++) {
                        newDeviceAllData.plum.Data.add((NewDeviceSP10Detail) items
                                .get(i));
                    }
                    preferences
                            .edit()
                            .putString(
                                    "" + key,
                                    JsonUtils.toJson(newDeviceAllData)
                                            .toString()).commit();
                } else {
                    finish();

                    preferences.edit().remove(key).commit();
                }

                newDeviceAllData.plum.Data = selected;

                Utils.showToast(DataCachaActivity.this, "删除成功", 500);

                mAdapter.notifyDataSetChanged();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
        // Returning true consumes the long press, so onItemClick does not also toggle the row.
        return true;
    }

    /**
     * Sets up the title bar; the left image closes the screen.
     */
    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText("数据列表");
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
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        NewDeviceSP10Detail s = (NewDeviceSP10Detail) mAdapter.getItem(position);

        // The row's checkbox state decides whether this tap ticks or unticks the entry.
        CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.m_checkbox_id);
        if (mCheckBox.isChecked()) {
            s.setCheck(false);
            ((CheckBox) view.findViewById(R.id.m_checkbox_id))
                    .setChecked(false);
            newDeviceAllData.plum.Data.remove(s);
            // Integer.valueOf makes this remove(Object), removing the stored position rather than
            // the element at index position.
            indexlist.remove(Integer.valueOf(position));
            // Falls back to the patient of the last still-ticked row, or to an empty patient when
            // none remain.
            newPatientInfo = indexlist.isEmpty() ? new NewPatientInfo()
                    : newDeviceAllData.plum.PatientInfoArray.get(indexlist.get(indexlist.size() - 1));
        } else {
            s.setCheck(true);
            ((CheckBox) view.findViewById(R.id.m_checkbox_id)).setChecked(true);
            newDeviceAllData.plum.Data.add(s);
            // Assumes PatientInfoArray has one record per row, in row order.
            newPatientInfo = newDeviceAllData.plum.PatientInfoArray
                    .get(position);
            indexlist.add(Integer.valueOf(position));
        }
    }

}
