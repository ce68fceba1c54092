/*
 * Lets the user bind a device by picking a type from a spinner and entering its serial number,
 * then sends both to the server through BaseVolley.addDevice. initData fills the spinner from a
 * list holding a single built-in type and gets the BaseVolley instance. The spinner callback
 * copies the chosen name and type id into fields that add() later sends. The isFilter flag blocks
 * repeat taps while a request is pending and is cleared on each failure so the user can retry. A
 * success closes the screen.
 */
package com.dratator.dratator.activity.mycenter;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.DevicesTypeData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;

public class AddDeviceActivity extends BaseActivity {

    private Spinner spinner;//设备
    private EditText snEditText;//sn
    private TextView addBtn;//添加

    private ArrayAdapter<String> arr_adapter;
    private TextView title;
    private ImageView barLeftImage;
    private ImageView barBottomLine;
    /**
     * Kept in step with the spinner's string list, so a spinner position selects the matching
     * entry here.
     */
    private ArrayList<DevicesTypeData> devicesTypeDatas;// 设备类型列表
    private String typeId, deviceName, deviceSN;
    private BaseVolley volley;
    /**
     * True from the moment add() starts a request until that request fails. A success finishes the
     * activity without clearing it.
     */
    private boolean isFilter = false;
    private static final String TAG = "AddDeviceActivity";

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_device);
        initActionBar();
    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText(R.string.device_manage);
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.VISIBLE);
        barLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDeviceActivity.this.finish();

            }
        });
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void findIDs() {
        spinner = (Spinner) findViewById(R.id.spinner);
        snEditText = (EditText) findViewById(R.id.device_sn);
        addBtn = (TextView) findViewById(R.id.add_id);

    }

    @Override
    public void initData() {
        devicesTypeDatas = new ArrayList<>();
        // spinnerList must stay parallel to devicesTypeDatas, because onItemSelected reads
        // devicesTypeDatas by spinner position.
        ArrayList<String> spinnerList = new ArrayList<>();
        DevicesTypeData data = new DevicesTypeData();
        data.name = "CMS50S";
        data.type_id = "17";
        data.info = "新型血氧仪产品";
        devicesTypeDatas.add(data);
        spinnerList.add(data.name);

        arr_adapter = new ArrayAdapter<String>(AddDeviceActivity.this, R.layout.fenzu_text_item, spinnerList);
        arr_adapter.setDropDownViewResource(R.layout.fenzu_text_item);
        spinner.setAdapter(arr_adapter);
        // add() depends on this instance, so initData has to run before any tap on the add button.
        volley = BaseVolley.getInstance(this);
    }

    @Override
    public void setListener() {
        addBtn.setOnClickListener(this);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // deviceName and typeId are set only here, from the entry at the same index as the
                // selected spinner row.
                deviceName = devicesTypeDatas.get(position).name;
                typeId = devicesTypeDatas.get(position).type_id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_id) {
            // A second tap while a request is pending only shows a toast.
            if (isFilter) {
                Utils.showToast(AddDeviceActivity.this, "正在添加", 500);
                return;
            }
            // Without a network connection nothing is sent, and isFilter stays false.
            if (!Utils.isNetworkConnected(this)) {
                Toast.makeText(this, "没有连接网络", Toast.LENGTH_SHORT).show();
                return;
            }
            add();
        }
    }

    private void add() {
        // Set before sending so that taps during the request are refused. The serial is trimmed
        // and sent even if it is empty.
        isFilter = true;
        deviceSN = snEditText.getText().toString().trim();
        volley.addDevice(deviceName, deviceSN, typeId, new BaseVolley.ResponseListener<Void>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures land here, and the flag is cleared so the button works again.
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                Utils.showToast(context, "绑定失败:" + error.getMessage(), 1000);
                isFilter = false;
            }

            @Override
            public void onResponse(Result<Void> response) {
                // A delivered response can still be a refusal, so isSuccess decides. On a refusal
                // the response's msg is shown and the flag is cleared.
                if (response.isSuccess()) {
                    Toast.makeText(AddDeviceActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Log.e(TAG, "onResponse: " + "绑定失败:" + response.msg);
                    Utils.showToast(context, response.msg, 1000);
                    isFilter = false;
                }
            }
        });
    }
}
