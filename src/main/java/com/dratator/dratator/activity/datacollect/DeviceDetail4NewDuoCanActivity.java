/*
 * Runs a Bluetooth LE screen for a two-part monitor, a head unit and a chest unit, that works
 * either paired or alone, through BleController. BleController reports scan hits, connection
 * changes and raw bytes. The raw bytes go through DataParser, which hands whole packets back to
 * OnRecvivedPackage. There each reply updates the shared DeviceDuocanInfo and usually sends the
 * next query, so commands run in chains. Buttons start recording, which clears old records first
 * through delete replies steered by the isneedDelChest and isneedstartbothrecord flags, or pull
 * recorded data for upload, or pair and unpair the second unit, saving the pairing to a file. A
 * pull ends in a patient-info screen whose result sends a compressed Base64 upload and, on
 * success, deletes the records on the units.
 */
package com.dratator.dratator.activity.datacollect;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.datacollect.adapter.GuanLianDeviceListAdapter;
import com.dratator.dratator.bluetooth.BleController;
import com.dratator.dratator.bluetooth.DataParser;
import com.dratator.dratator.data.Device.DeviceDuocanInfo;
import com.dratator.dratator.data.DeviceData;
import com.dratator.dratator.data.DeviceSearchData;
import com.dratator.dratator.data.DeviceTestData;
import com.dratator.dratator.data.DuoCanBaseDeviceCommond;
import com.dratator.dratator.data.NewDeviceAllData;
import com.dratator.dratator.data.NewDeviceDuoCanAllData;
import com.dratator.dratator.data.NewDeviceDuoCanHeadData;
import com.dratator.dratator.data.NewDeviceDuoCanIChestData;
import com.dratator.dratator.data.NewPatientInfo;
import com.dratator.dratator.data.NewResponseDeviceData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.net.DeviceApi;
import com.dratator.dratator.utils.Base64;
import com.dratator.dratator.utils.ButtonUtils;
import com.dratator.dratator.utils.DateUtil;
import com.dratator.dratator.utils.FileUtil;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;
import com.dratator.dratator.widget.ChooseDataTypeDialog;
import com.dratator.dratator.widget.MyDialog;
import com.dratator.dratator.widget.MyDuocanStartStautesDialog;
import com.dratator.dratator.widget.SearchDevicesDialog;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Listens to BleController for scan hits and connection state, to DataParser for complete packets,
 * and to long presses on the head and chest panels, which offer unpairing.
 */
public class DeviceDetail4NewDuoCanActivity extends BaseActivity implements BleController.StateListener, DataParser.onPackageReceivedListener, View.OnLongClickListener {


    private static final String TAG = "DuoCan";
    BleController bleController;
    private RelativeLayout rl_loading;
    private ProgressBar loading;
    private RelativeLayout rl_realtime;
    public TextView tv_headbattery, tv_headsystime, tv_headnum, tv_headrecordstatues, tv_headconnectstautes;
    public TextView tv_chestbattery, tv_chestsystime, tv_chestnum, tv_chestrecordstatues, tv_chestconnectstautes;
    public ImageView iv_headconnect, iv_chestconnect;
    private TextView tv_uploaddata, tv_startrecord, tv_devicecount, tv_reconnectchest, tv_reconnecthead, tv_headguanlian, tv_chestguanlian;
    private LinearLayout ll_head, ll_chest;
    private String deviceName, deviceSN;
    private GuanLianDeviceListAdapter mBtDevicesAdapter;
    private SearchDevicesDialog mSearchDialog;
    private DeviceSearchData mCurrentDevice;
    private ArrayList<BluetoothDevice> mBtDevices = new ArrayList<>();
    MyDuocanStartStautesDialog dialog;
    private ChooseDataTypeDialog chooseDataTypeDialog;
    /**
     * singlDeviceTag also becomes 2 once SetDeviceInfo runs for a paired record, so checks for 0
     * or 1 then skip the single-unit branches. disconnecttag is 1 from an unpair until three
     * seconds after the next connection callback, so that callback shows no failure toast.
     */
    private int singlDeviceTag, disconnecttag;//0head，1chest
    private String datatype;
    TextView search_empty;
    /**
     * Created once in initData and reused for every pull; OnFreshCount and the 15 packets write
     * its counters and progress bar.
     */
    MyUploadWaitDialog myuploaddialog = null;
    ProgressBar waitingbar;
    private DataParser mDataParser;
    String case_type;
    String deviceversion;
    /**
     * Per-unit state filled from packet replies: battery, clock, hardware version, record status,
     * stored record counts HDCount and CDCount, and data start times; one side is cleared on
     * unpair.
     */
    private DeviceDuocanInfo deviceDuocanInfo = new DeviceDuocanInfo();
    /**
     * headtag 0 and chesttag 1 are the unit ids passed to sendCMD and ProcessData and compared
     * with packet tags. isneedDelChest set to 1 makes a successful head delete reply go on to
     * delete the chest records.
     */
    private int headtag = 0, chesttag = 1, isneedDelChest = 0, isneedstartbothrecord = 0;//isneedstartbothrecord=1 both devices start record, isneedstartbothrecord=2 only the cleared device starts record
    /**
     * Accumulators for record packets pulled from each unit; each packet goes to GetData, and
     * count is compared with the stored total to tell when the pull is complete.
     */
    private NewDeviceDuoCanHeadData duoCanHeadItemData = new NewDeviceDuoCanHeadData();
    private NewDeviceDuoCanIChestData duoCanIChestData = new NewDeviceDuoCanIChestData();
    /**
     * mStartCollectTime is taken when the upload button is pressed and mEndCollectTime when the
     * patient screen returns, so their difference is the duration sent with the upload;
     * mStartUploadTime stamps the upload request itself.
     */
    private long mStartUploadTime = 0, mEndCollectTime = 0, mStartCollectTime = 0;
    /**
     * Wrapper whose dc field receives the head and chest payload before it is serialized for
     * upload.
     */
    private NewDeviceAllData newDeviceAllData = new NewDeviceAllData();
    private NewDeviceDuoCanAllData newDeviceDuoCanAllData = new NewDeviceDuoCanAllData();
    private DeviceTestData alldc;
    private DeviceApi mApi = new DeviceApi(this);
    private User user = new User();
    FileUtil fileUtil = new FileUtil(this);
    /**
     * Kept as a field so onDestroy can remove the delayed connect posted in initData.
     */
    private final Handler connectHandler = new Handler();

    @Override
    public void setContentView() {
        setContentView(R.layout.device_detail_duocan);
    }

    /**
     * Binds every view, reads the launching extras and binds the BLE service; it must run before
     * initData, which uses mCurrentDevice and bleController.
     */
    @Override
    public void findIDs() {
        ((TextView) findViewById(R.id.bar_title)).setText("多参监测");
        loading = (ProgressBar) findViewById(R.id.loading);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        // API levels above 22 get a separate indeterminate drawable for the loading spinner.
        if (Build.VERSION.SDK_INT > 22) {
            Drawable drawable = getResources().getDrawable(R.drawable.loading_api23);
            loading.setIndeterminateDrawable(drawable);
        }
        tv_headbattery = (TextView) findViewById(R.id.tv_headbattery);
        tv_headsystime = (TextView) findViewById(R.id.tv_headsystime);
        tv_headnum = (TextView) findViewById(R.id.tv_headnum);
        tv_chestbattery = (TextView) findViewById(R.id.tv_chestbattery);
        tv_chestsystime = (TextView) findViewById(R.id.tv_chestsystime);
        tv_chestnum = (TextView) findViewById(R.id.tv_chestnum);
        tv_headrecordstatues = (TextView) findViewById(R.id.tv_headrecordstatues);
        tv_chestrecordstatues = (TextView) findViewById(R.id.tv_chestrecordstatues);
        tv_headconnectstautes = (TextView) findViewById(R.id.tv_headconnectstautes);
        tv_chestconnectstautes = (TextView) findViewById(R.id.tv_chestconnectstautes);
        iv_headconnect = (ImageView) findViewById(R.id.iv_headconnect);
        iv_chestconnect = (ImageView) findViewById(R.id.iv_chestconnect);
        rl_realtime = (RelativeLayout) findViewById(R.id.rl_realtime);
        tv_uploaddata = (TextView) findViewById(R.id.tv_uploaddata);
        tv_startrecord = (TextView) findViewById(R.id.tv_startrecord);
        tv_reconnecthead = (TextView) findViewById(R.id.tv_reconnecthead);
        tv_reconnectchest = (TextView) findViewById(R.id.tv_reconnectchest);
        tv_headguanlian = (TextView) findViewById(R.id.tv_headguanlian);
        tv_chestguanlian = (TextView) findViewById(R.id.tv_chestguanlian);
        tv_devicecount = (TextView) findViewById(R.id.tv_devicecount);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        ll_chest = (LinearLayout) findViewById(R.id.ll_chest);
        // The launching intent must carry extras with the DeviceSearchData under
        // BluetoothDevice.EXTRA_DEVICE; mCurrentDevice is read by nearly every method afterward.
        Bundle bundle = getIntent().getExtras();
        mCurrentDevice = (DeviceSearchData) bundle.getSerializable(BluetoothDevice.EXTRA_DEVICE);
        deviceName = bundle.getString("EXTRA_device_name");
        deviceSN = bundle.getString("sn");
        findViewById(R.id.bar_left_image).setOnClickListener(this);
        // The controller is created and its service bound here, while the connect itself is
        // deferred to initData.
        bleController = new BleController(this);
        bleController.bindService(this);
    }

    @Override
    public void initData() {
        user = Preferences.getUserInfo();
        // Built before any pull so OnFreshCount and getDeviceInfo can always test and update it.
        myuploaddialog = new MyUploadWaitDialog(this);
        showLoading();
        // Sets singlDeviceTag from the device name before the delayed connect below reads it.
        InitDeviceInfo();
        // Connects two seconds later: a paired record connects both units together, a single one
        // connects only the side chosen by singlDeviceTag; onDestroy removes this runnable if the
        // screen closes first.
        connectHandler.postDelayed(new Runnable() {
            public void run() {
                if (mCurrentDevice.ismatchDevices == 1) {
                    bleController.connectMatchDevice(mCurrentDevice);
                } else {
                    if (singlDeviceTag == 0) {
                        bleController.connecHeadDevice(mCurrentDevice);
                    }
                    if (singlDeviceTag == 1) {
                        bleController.connecChestDevice(mCurrentDevice);
                    }
                }
            }
        }, 2000);

        mBtDevicesAdapter = new GuanLianDeviceListAdapter(this, mBtDevices);
        // Picking a scanned unit pairs it with the current one: a name containing Head fills the
        // head slot and any other name fills the chest slot.
        mSearchDialog = new SearchDevicesDialog(this, mBtDevicesAdapter) {
            @Override
            public void onClickDeviceItem(int position) {
                BluetoothDevice mDevice = mBtDevices.get(position);
                DeviceSearchData mydata = new DeviceSearchData();
                if (mDevice.getName().contains("Head")) {
                    mydata.headaddress = mDevice.getAddress();
                    mydata.headName = mDevice.getName();
                    mydata.chestname = mCurrentDevice.getName();
                    mydata.chestaddress = mCurrentDevice.getAddress();
                } else {
                    mydata.headaddress = mCurrentDevice.getAddress();
                    mydata.headName = mCurrentDevice.getName();
                    mydata.chestname = mDevice.getName();
                    mydata.chestaddress = mDevice.getAddress();
                }
                // The combined name and address join the two sides with &, so a head named A and a
                // chest named B give A&B.
                mydata.name = mydata.headName + "&" + mydata.chestname;
                mydata.address = mydata.headaddress + "&" + mydata.chestaddress;
                mydata.ismatchDevices = 1;
                DeviceData deviceData = new DeviceData();
                deviceData.SetDeviceDataInfo(mydata);
                // The pair record is saved as JSON under its sn, and the file named after the
                // previous device's address is deleted.
                fileUtil.saveFile(JsonUtils.toJson(deviceData), deviceData.sn);
                fileUtil.deletefile(mCurrentDevice.getAddress());
                mCurrentDevice = mydata;

                // Only the newly picked unit is reconnected, while the one already connected is
                // left alone; a name with neither Head nor Chest reconnects nothing, yet the
                // dialog still closes.
                if (mDevice.getName().contains("Head")) {
                    showLoading();
                    bleController.reconnecHeadDevice(mCurrentDevice);
                }
                if (mDevice.getName().contains("Chest")) {
                    showLoading();
                    bleController.reconnecChestDevice(mCurrentDevice);
                }
                dismiss();
            }
        };
        // onHeadDataReceived and onChestDataReceived feed raw bytes to this parser, which calls
        // OnRecvivedPackage with whole packets.
        mDataParser = new DataParser(this);


    }

    /**
     * Fills the names and link buttons from the stored record. For a single unit, the empty side
     * is marked unlinked, its reconnect button is hidden and its link button is shown; a name
     * containing both words ends on the chest branch.
     */
    private void InitDeviceInfo() {
        if (mCurrentDevice.ismatchDevices == 1) {
            tv_headnum.setText(mCurrentDevice.getHeadName());
            tv_chestnum.setText(mCurrentDevice.getChestname());
            tv_headguanlian.setVisibility(View.GONE);
            tv_chestguanlian.setVisibility(View.GONE);
        } else {
            if (mCurrentDevice.name.contains("Head")) {
                singlDeviceTag = 0;
                tv_headnum.setText(mCurrentDevice.getName());
                tv_chestguanlian.setVisibility(View.VISIBLE);
                tv_reconnectchest.setVisibility(View.GONE);
                tv_chestconnectstautes.setText("未关联");
                iv_chestconnect.setBackground(getResources().getDrawable(R.drawable.weiguanlian));
            }
            if (mCurrentDevice.name.contains("Chest")) {
                singlDeviceTag = 1;
                tv_chestnum.setText(mCurrentDevice.getName());
                tv_headguanlian.setVisibility(View.VISIBLE);
                tv_reconnecthead.setVisibility(View.GONE);
                tv_headconnectstautes.setText("未关联");
                iv_headconnect.setBackground(getResources().getDrawable(R.drawable.weiguanlian));
            }
        }
    }

    @Override
    public void setListener() {
        rl_realtime.setOnClickListener(this);
        tv_uploaddata.setOnClickListener(this);
        tv_startrecord.setOnClickListener(this);
        tv_reconnecthead.setOnClickListener(this);
        tv_reconnectchest.setOnClickListener(this);
        tv_headguanlian.setOnClickListener(this);
        tv_chestguanlian.setOnClickListener(this);
        ll_head.setOnLongClickListener(this);
        ll_chest.setOnLongClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bar_left_image:
                finish();
                break;

            // The real-time screen gets devicetag 3 for a pair, else 0 for head or 1 for chest.
            case R.id.rl_realtime:
                if (mCurrentDevice.ismatchDevices == 1) {
                    startActivity(new Intent(this, DuoCanRealTimeDataActivity.class).putExtra("devicetag", 3));
                } else {
                    startActivity(new Intent(this, DuoCanRealTimeDataActivity.class).putExtra("devicetag", singlDeviceTag));
                }
                break;

            // A link button scans for the opposite unit; the argument names the slot to fill and
            // is passed on to scanLeDevice.
            case R.id.tv_chestguanlian:
                SearchDialogShow(chesttag);
                break;

            case R.id.tv_headguanlian:
                SearchDialogShow(headtag);
                break;

            // Paired records use the reconnect calls; a single record uses the plain connect for
            // that side.
            case R.id.tv_reconnectchest:
                showLoading();
                if (mCurrentDevice.ismatchDevices == 1) {
                    bleController.reconnecChestDevice(mCurrentDevice);
                } else {
                    bleController.connecChestDevice(mCurrentDevice);
                }
                break;

            case R.id.tv_reconnecthead:
                showLoading();
                if (mCurrentDevice.ismatchDevices == 1) {
                    bleController.reconnecHeadDevice(mCurrentDevice);
                } else {
                    bleController.connecHeadDevice(mCurrentDevice);
                }
                break;

            case R.id.tv_startrecord:
                // A rapid second tap is rejected with a toast before any command is sent.
                if (ButtonUtils.isFastDoubleClick(R.id.tv_startrecord)) {
                    Toast.makeText(this, "请勿重复点击按钮", Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoading();
                if (mCurrentDevice.ismatchDevices == 1) {
                    // Both paths check connections first and may end in a dialog whose dismissal
                    // hides the loading view again.
                    CanStartDevicesRecord();
                } else {
                    CanStartSingelDeviceRecord();
                }

                break;

            case R.id.tv_uploaddata:
                // Resets the accumulators and the payload so a new pull never mixes with an
                // earlier one, and stamps the collection start used for the upload duration.
                duoCanHeadItemData.Clear();
                duoCanIChestData.Clear();
                newDeviceDuoCanAllData = new NewDeviceDuoCanAllData();
                mStartCollectTime = System.currentTimeMillis();
                showLoading();
                if (mCurrentDevice.ismatchDevices == 1) {
                    CanUploadData();
                } else {
                    CanUploadSingleData();
                }
                break;
        }
    }

    /**
     * Starts a scan for the given slot, then shows the dialog at 90% of the screen each way, for
     * example 972 by 1728 on a 1080 by 1920 display. The list is cleared after showing, and
     * search_empty is looked up from the shown dialog so onFoundDevice can write its count text.
     */
    private void SearchDialogShow(int type) {
        bleController.scanLeDevice(true, type);
        mSearchDialog.show();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int height = d.getHeight();
        int width = d.getWidth();
        android.view.WindowManager.LayoutParams p = mSearchDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (width * 0.9); // 宽度设置为屏幕的0.9
        p.height = (int) (height * 0.9); // 高度设置为屏幕的0.9
        mSearchDialog.getWindow().setAttributes(p);     //设置生效
        mBtDevices.clear();
        mBtDevicesAdapter.notifyDataSetChanged();
        search_empty = (TextView) mSearchDialog.findViewById(R.id.search_empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Bluetooth receiver is registered only while visible and unregistered in onPause.
        bleController.registerBtReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bleController.unregisterBtReceiver(this);
    }

    @Override
    protected void onDestroy() {
        // The pending delayed connect is dropped first so it cannot run against a controller being
        // torn down.
        connectHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Disconnects the side or sides that match the current record, then unbinds the service
        // bound in findIDs.
        if (mCurrentDevice.ismatchDevices == 1) {
            bleController.disconnectMatchDevice();
        } else {
            if (singlDeviceTag == 0) {
                bleController.disconnectHead();
            }
            if (singlDeviceTag == 1) {
                bleController.disconnectChest();
            }
        }
        bleController.unbindService(this);
    }

    public void showLoading() {
        rl_loading.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the outer container; showLoading makes both the container and the spinner visible
     * again.
     */
    public void hideLoading() {
        rl_loading.setVisibility(View.GONE);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head:
                if (mCurrentDevice.ismatchDevices == 1) {
                    ShowCancelGuanLianDialog(headtag);
                }
                break;

            case R.id.ll_chest:
                if (mCurrentDevice.ismatchDevices == 1) {
                    ShowCancelGuanLianDialog(chesttag);
                }
                break;
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * On confirm, the unit on the pressed side is disconnected and its panel reset. The other unit
     * becomes a single record saved in place of the pair, and singlDeviceTag switches to that
     * remaining side.
     */
    private void ShowCancelGuanLianDialog(final int tag) {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setMessage("确认取消关联此设备");
        builder.setTitle("取消关联提醒");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Set before disconnecting so getDeviceInfo skips its failure toast for the
                // disconnect this causes; that callback clears it again after three seconds.
                disconnecttag = 1;
                DeviceSearchData dsData = new DeviceSearchData();
                if (tag == headtag) {
                    dsData.address = mCurrentDevice.chestaddress;
                    dsData.name = mCurrentDevice.chestname;
                    singlDeviceTag = 1;
                    bleController.disconnectHead();
                    CleanTextView(tv_headconnectstautes, iv_headconnect, tv_headguanlian, tv_headbattery, tv_headrecordstatues, tv_headsystime, tv_headnum, tv_reconnecthead);
                    deviceDuocanInfo.ClearHeadInfo();
                }
                if (tag == chesttag) {
                    dsData.address = mCurrentDevice.headaddress;
                    dsData.name = mCurrentDevice.headName;
                    singlDeviceTag = 0;
                    bleController.disconnectChest();
                    CleanTextView(tv_chestconnectstautes, iv_chestconnect, tv_chestguanlian, tv_chestbattery, tv_chestrecordstatues, tv_chestsystime, tv_chestnum, tv_reconnectchest);
                    deviceDuocanInfo.ClearChestInfo();
                }
                dsData.ismatchDevices = 0;
                DeviceData deviceData = new DeviceData();
                deviceData.SetDeviceDataInfo(dsData);
                fileUtil.saveFile(JsonUtils.toJson(deviceData), deviceData.sn);
                // The file named after the pair's combined address is removed; the inner dialog
                // parameter shadows the field, so the next line closes this confirmation.
                fileUtil.deletefile(mCurrentDevice.getAddress());
                mCurrentDevice = dsData;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Returns one panel to the unlinked state: red label, unlinked icon, link button shown, values
     * blanked and reconnect button hidden.
     */
    private void CleanTextView(TextView tv_con, ImageView img_con, TextView tv_guanlian, TextView tv_bat, TextView tv_sta, TextView tv_time, TextView tv_num, TextView tv_reconnect) {
        tv_con.setText("未关联");
        tv_con.setTextColor(getResources().getColor(R.color.red));
        img_con.setBackground(getResources().getDrawable(R.drawable.weiguanlian));
        tv_guanlian.setVisibility(View.VISIBLE);
        tv_bat.setText("");
        tv_sta.setText("");
        tv_time.setText("");
        tv_num.setText("");
        tv_reconnect.setVisibility(View.GONE);
    }

    @Override
    public void onFoundDevice(BluetoothDevice device) {
        // BluetoothDevice equality is by address, so repeated scan hits of one unit add it once;
        // the count text changes only after the search dialog has been opened once.
        if (!mBtDevices.contains(device)) {
            mBtDevices.add(device);
            mBtDevicesAdapter.notifyDataSetChanged();
            if (null != search_empty) {
                search_empty.setText("搜索到" + mBtDevices.size() + "个设备");
            }
        }
    }

    @Override
    public void getDeviceInfo(boolean isConnect, int devicetag) {
        if (disconnecttag != 1) {
            SetDevicesStaites();
            if (devicetag == headtag) {
                tv_reconnecthead.setVisibility(View.VISIBLE);
                tv_headguanlian.setVisibility(View.GONE);
            }
            if (devicetag == chesttag) {
                tv_reconnectchest.setVisibility(View.VISIBLE);
                tv_chestguanlian.setVisibility(View.GONE);
            }
            Toast.makeText(this, "设备连接失败", Toast.LENGTH_SHORT).show();
        }
        if (myuploaddialog.isShowing()) {
            myuploaddialog.dismiss();
        }
        // The connected count is the sum of the two connection states, for example 1 + 1 gives 2;
        // zero shows a dash instead.
        if ((bleController.headconnectstautes + bleController.chestconnectstautes) != 0) {
            tv_devicecount.setText("已连接" + (bleController.headconnectstautes + bleController.chestconnectstautes) + "个设备");
        } else {
            tv_devicecount.setText("已连接-个设备");
        }
        // A new Handler rather than connectHandler, so this reset is not removed in onDestroy.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                disconnecttag = 0;
            }
        }, 3 * 1000);
        hideLoading();
    }

    /**
     * For a pair both rows update. For a single unit only its side updates, and while
     * singlDeviceTag is still 0 in paired mode the head row is updated twice.
     */
    private void SetDevicesStaites() {
        if (mCurrentDevice.ismatchDevices == 1) {
            SetConnectStautes(bleController.headconnectstautes, tv_headconnectstautes, iv_headconnect, tv_reconnecthead);
            SetConnectStautes(bleController.chestconnectstautes, tv_chestconnectstautes, iv_chestconnect, tv_reconnectchest);
            SetRecordStautesMessage(deviceDuocanInfo.headrecordstautes, tv_headrecordstatues);
            SetRecordStautesMessage(deviceDuocanInfo.chestrecordstautes, tv_chestrecordstatues);
        }
        if (singlDeviceTag == 0) {
            SetRecordStautesMessage(deviceDuocanInfo.headrecordstautes, tv_headrecordstatues);
            SetConnectStautes(bleController.headconnectstautes, tv_headconnectstautes, iv_headconnect, tv_reconnecthead);
        }
        if (singlDeviceTag == 1) {
            SetRecordStautesMessage(deviceDuocanInfo.chestrecordstautes, tv_chestrecordstatues);
            SetConnectStautes(bleController.chestconnectstautes, tv_chestconnectstautes, iv_chestconnect, tv_reconnectchest);
        }

    }


    @Override
    public void onHeadDataReceived(byte[] data, int tag) {
        // The tag from BleController is ignored; the side is fixed by which callback fired.
        mDataParser.ProcessData(data, headtag);
    }

    @Override
    public void onChestDataReceived(byte[] data, int tag) {
        mDataParser.ProcessData(data, chesttag);
    }

    @Override
    public void onScanStop() {
        mSearchDialog.stopSearch();
    }


    /**
     * Dispatches a whole packet by its command byte at index 3, with tag naming the unit. Status
     * replies chain 16 battery, 17 clock, -31 version, 21 record count and 19 record status, and
     * the last refreshes the UI. A pull runs 0 start time, then 15 record packets until the count
     * matches. A 48 packet answers a delete.
     */
    @Override
    public void OnRecvivedPackage(byte[] data, int tag) {
        switch ((byte) data[3]) {
            case 0:
                // Storing the start time and then asking for the records starts the stream of 15
                // packets from that unit.
                deviceDuocanInfo.setDataStratTime(DuoCanBaseDeviceCommond.StartTime(data), tag);
                bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecord(), tag);
                break;

            // Each record packet goes into that side's accumulator. Progress is count over the
            // stored total, from StringUtils.div with scale argument 2, times 100 and rounded, so
            // a quotient of 0.38 shows 38.
            case 15:
                if (tag == headtag) {
                    duoCanHeadItemData.GetData(data);
                    // Until count reaches the total, the dialog shows unit 1. Once they match, the
                    // start time from DateUtil is divided by 1000, and the version and data are
                    // attached to the payload.
                    if (duoCanHeadItemData.count != deviceDuocanInfo.HDCount) {
                        myuploaddialog.data_num.setText("1");
                        OnFreshCount((int) (Math.round(StringUtils.div(Double.valueOf("" + duoCanHeadItemData.count), Double.valueOf("" + deviceDuocanInfo.HDCount), 2) * 100)));
                    } else {
                        OnFreshCount((int) (Math.round(StringUtils.div(Double.valueOf("" + duoCanHeadItemData.count), Double.valueOf("" + deviceDuocanInfo.HDCount), 2) * 100)));
                        try {
                            duoCanHeadItemData.start_time = DateUtil.dateToStampbyxiegang(deviceDuocanInfo.headdatastartime) / 1000;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        duoCanHeadItemData.DeviceVersion = deviceDuocanInfo.headHardVersion;
                        newDeviceDuoCanAllData.Data.Head = duoCanHeadItemData;

                        // A lone head unit finishes here with the patient screen. In a pair the
                        // chest pull starts by asking the chest for its start time, so the head is
                        // always read before the chest.
                        if (singlDeviceTag == 0) {
                            if (myuploaddialog.isShowing()) {
                                myuploaddialog.dismiss();
                            }
                            // Request 1001; onActivityResult builds and sends the upload when this
                            // screen returns RESULT_OK.
                            startActivityForResult(new Intent(context, PaientMes.class).putExtra("where", "11").putExtra("sn", mCurrentDevice.name), 1001);
                        } else {
                            bleController.sendCMD(DuoCanBaseDeviceCommond.GetStartRecordtime(), chesttag);
                        }
                    }
                }

                if (tag == chesttag) {
                    duoCanIChestData.GetData(data);
                    // data_num shows 1 for a lone chest and 2 when the chest is the second unit of
                    // a pair.
                    if (duoCanIChestData.count != deviceDuocanInfo.CDCount) {
                        if (singlDeviceTag == 1) {
                            myuploaddialog.data_num.setText("1");
                        } else {
                            myuploaddialog.data_num.setText("2");
                        }

                        OnFreshCount((int) (Math.round(StringUtils.div(Double.valueOf("" + duoCanIChestData.count), Double.valueOf("" + deviceDuocanInfo.CDCount), 2) * 100)));
                    } else {
                        OnFreshCount((int) (Math.round(StringUtils.div(Double.valueOf("" + duoCanIChestData.count), Double.valueOf("" + deviceDuocanInfo.CDCount), 2) * 100)));
                        try {
                            duoCanIChestData.start_time = DateUtil.dateToStampbyxiegang(deviceDuocanInfo.chestdatastartime) / 1000;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        duoCanIChestData.DeviceVersion = deviceDuocanInfo.chestHardVersion;
                        newDeviceDuoCanAllData.Data.Chest = duoCanIChestData;
                        if (myuploaddialog.isShowing()) {
                            myuploaddialog.dismiss();
                        }
                        // Chest completion always opens the patient screen, since the chest is
                        // read last or alone.
                        startActivityForResult(new Intent(context, PaientMes.class).putExtra("where", "11").putExtra("sn", mCurrentDevice.name), 1001);
                    }
                }
                break;
            case 16:
                // Byte 4 is the battery level shown with a percent sign, so 87 gives 87%.
                deviceDuocanInfo.setDeviceBattery(data[4] + "%", tag);
                bleController.sendCMD(DuoCanBaseDeviceCommond.GetDeviceTime(), tag);
                break;

            case 17:
                deviceDuocanInfo.setDeviceTime(DuoCanBaseDeviceCommond.ReadSYStime(data), tag);
                bleController.sendCMD(DuoCanBaseDeviceCommond.GetHardVersion(), tag);
                break;

            case 19:
                // Status is stored here, and the views are refreshed through runOnUiThread.
                deviceDuocanInfo.setDeviceRecordStautes(data[4], tag);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SetDeviceInfo(deviceDuocanInfo);
                    }
                });
                break;

            case 21:
                // The stored record count is three big-endian bytes at indexes 4 to 6, each masked
                // to 0 to 255: 0x01, 0x02 and 0x03 give 65536 + 512 + 3 = 66051.
                deviceDuocanInfo.setDeviceDataCount((((data[4] & 0xFF) << 16) + ((data[5] & 0xFF) << 8) + (data[6] & 0xFF)), tag);
                // The status query after the count ends the chain with a 19 reply; the two-second
                // waits in singleData, UpLoadDataMessage and RefreshDeviceRecordInfo rely on this
                // chain having run.
                bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordStatues(), tag);
                break;

            // Delete reply: byte 4 of 0 means success and zeroes that side's count; any other
            // value changes nothing, so no recording starts.
            case 48:
                if (tag == headtag) {
                    if (data[4] == 0) {
                        deviceDuocanInfo.HDCount = 0;
                        // When both units must be cleared, the chest delete is sent only after the
                        // head confirms, and the chest reply then starts recording.
                        if (isneedDelChest == 1) {
                            bleController.sendCMD(DuoCanBaseDeviceCommond.DeleteRecordData(), chesttag);
                        } else {
                            // Mode 1 starts both units and mode 2 only this one. Each start is
                            // followed by a count query so the 21 and 19 replies refresh the
                            // status that RefreshDeviceRecordInfo reports two seconds later. Mode
                            // 0, as after an upload, clears without starting.
                            if (isneedstartbothrecord == 1) {
                                bleController.sendCMD(DuoCanBaseDeviceCommond.StartRecord(), headtag);
                                bleController.sendCMD(DuoCanBaseDeviceCommond.StartRecord(), chesttag);
                                bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordAllCount(), headtag);
                                bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordAllCount(), chesttag);
                                RefreshDeviceRecordInfo();
                            }
                            if (isneedstartbothrecord == 2) {
                                bleController.sendCMD(DuoCanBaseDeviceCommond.StartRecord(), headtag);
                                bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordAllCount(), headtag);
                                RefreshDeviceRecordInfo();
                            }

                        }
                    }
                }
                if (tag == chesttag) {
                    if (data[4] == 0) {
                        deviceDuocanInfo.CDCount = 0;
                        // Same rule for the chest, reached for a chest-only clear or after the
                        // head in a full clear.
                        if (isneedstartbothrecord == 1) {
                            bleController.sendCMD(DuoCanBaseDeviceCommond.StartRecord(), headtag);
                            bleController.sendCMD(DuoCanBaseDeviceCommond.StartRecord(), chesttag);
                            bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordAllCount(), headtag);
                            bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordAllCount(), chesttag);
                            RefreshDeviceRecordInfo();
                        }
                        if (isneedstartbothrecord == 2) {
                            bleController.sendCMD(DuoCanBaseDeviceCommond.StartRecord(), chesttag);
                            bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordAllCount(), chesttag);
                            RefreshDeviceRecordInfo();
                        }
                    }
                }
                break;
            case -31:
                // Four bytes from index 4 become the version text, decoded with the platform
                // default charset.
                deviceDuocanInfo.setDeviceHadrVersion(new String(data, 4, 4), tag);
                bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordAllCount(), tag);
                break;
        }
    }

    /**
     * Runs on the UI thread after each status reply. It reapplies names, marks paired mode with
     * singlDeviceTag 2, copies battery and clock for both sides and refreshes the status rows. In
     * paired mode loading stays until both units report connected, so the first unit's reply alone
     * does not end it.
     */
    public void SetDeviceInfo(DeviceDuocanInfo deviceDuocanInfo) {
        if (mCurrentDevice.ismatchDevices == 1) {
            tv_headnum.setText(mCurrentDevice.getHeadName());
            tv_chestnum.setText(mCurrentDevice.getChestname());
            tv_headguanlian.setVisibility(View.GONE);
            tv_chestguanlian.setVisibility(View.GONE);
            singlDeviceTag = 2;
        } else {
            if (mCurrentDevice.name.contains("Head")) {
                singlDeviceTag = 0;
                tv_headnum.setText(mCurrentDevice.getName());
            }
            if (mCurrentDevice.name.contains("Chest")) {
                singlDeviceTag = 1;
                tv_chestnum.setText(mCurrentDevice.getName());
            }
        }
        tv_headbattery.setText(deviceDuocanInfo.headbattery);
        tv_headsystime.setText(deviceDuocanInfo.headdevicetime);
        tv_chestbattery.setText(deviceDuocanInfo.chestbattery);
        tv_chestsystime.setText(deviceDuocanInfo.chestdevicetime);
        SetDevicesStaites();
        tv_devicecount.setText("已连接" + (bleController.headconnectstautes + bleController.chestconnectstautes) + "个设备");

        if (mCurrentDevice.ismatchDevices == 1) {
            if ((bleController.headconnectstautes + bleController.chestconnectstautes) == 2) {
                hideLoading();
            }
        } else {
            hideLoading();
        }
    }

    /**
     * Status 1 is recording, and 0 and 2 both show not recording; any other value sets empty text
     * and leaves the colour as it was.
     */
    public String SetRecordStautesMessage(int recordstatues, TextView statues) {
        String stautesmessage = "";
        if (recordstatues == 0) {
            statues.setTextColor(getResources().getColor(R.color.main_color));
            stautesmessage = "未记录";
        }
        if (recordstatues == 1) {
            statues.setTextColor(getResources().getColor(R.color.color_zhengcheng));
            stautesmessage = "已记录";
        }
        if (recordstatues == 2) {
            statues.setTextColor(getResources().getColor(R.color.main_color));
            stautesmessage = "未记录";
        }
        statues.setText(stautesmessage);
        return stautesmessage;
    }

    /**
     * State 1 shows connected and hides the link button, state 0 shows not connected, and other
     * values leave the row unchanged.
     */
    public void SetConnectStautes(int connectstates, TextView tv, ImageView iv, TextView tv_guanguan) {
        if (connectstates == 1) {
            tv.setText("已连接");
            tv.setTextColor(context.getResources().getColor(R.color.color_zhengcheng));
            iv.setBackground(context.getResources().getDrawable(R.drawable.yilianjie));
            tv_guanguan.setVisibility(View.GONE);
        }
        if (connectstates == 0) {
            tv.setText("未连接");
            tv.setTextColor(context.getResources().getColor(R.color.red));
            iv.setBackground(context.getResources().getDrawable(R.drawable.weilianjie));
        }
    }


    /**
     * Checks that the units the current record needs are connected, and shows a dialog naming the
     * missing one. For a pair, head 0 with chest 1 names the head, head 1 with chest 0 names the
     * chest, and neither connected gives the general message; all three return false. A single
     * record checks only its own side.
     */
    public boolean GetALLDeviceConnectStautes() {
        boolean is_connect = false;
        if (mCurrentDevice.ismatchDevices == 1) {
            if (bleController.headconnectstautes == 1 && bleController.chestconnectstautes == 1) {
                is_connect = true;
            } else {
                if (bleController.headconnectstautes == 0 && bleController.chestconnectstautes == 1) {
                    ShowRecordStautesDialog("状态提醒", " 头贴没有连接，请保证设备开机后，重新连接设备！ ");
                    return false;
                }
                if (bleController.headconnectstautes == 1 && bleController.chestconnectstautes == 0) {
                    ShowRecordStautesDialog("状态提醒", " 胸贴没有连接，请保证设备开机后，重新连接设备！ ");
                    return false;
                }
                ShowRecordStautesDialog("状态提醒", " 请保证设备开机后，重新连接设备！ ");
            }
        } else {
            if (singlDeviceTag == 0) {
                if (bleController.headconnectstautes == 1) {
                    is_connect = true;
                } else {
                    ShowRecordStautesDialog("状态提醒", " 头贴没有连接，请保证设备开机后，重新连接设备！ ");
                    is_connect = false;
                }
            }
            if (singlDeviceTag == 1) {
                if (bleController.chestconnectstautes == 1) {
                    is_connect = true;
                } else {
                    ShowRecordStautesDialog("状态提醒", " 胸贴没有连接，请保证设备开机后，重新连接设备！ ");
                    return false;
                }
            }
        }
        return is_connect;
    }

    /**
     * Shows a message dialog at 60% by 30% of the screen; its OK button and any dismissal both
     * hide the loading view.
     */
    public void ShowRecordStautesDialog(String tilte, String message) {
        dialog = new MyDuocanStartStautesDialog(DeviceDetail4NewDuoCanActivity.this, new MyDuocanStartStautesDialog.PayDialogListener() {
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                if (viewId == R.id.tv_ok) {
                    dialog.dismiss();
                    hideLoading();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideLoading();
            }
        });
        // The dialog is only shown while the activity is not finishing.
        if (!DeviceDetail4NewDuoCanActivity.this.isFinishing()) {
            dialog.show();
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView tv_tilte = (TextView) dialog.findViewById(R.id.tv_tv_ttitle);
        if (null != tv_tilte) {
            tv_tilte.setText(tilte);
        }
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
        if (null != tv_message) {
            tv_message.setText(message);
        }
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int height = d.getHeight();
        int width = d.getWidth();
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (width * 0.6); // 宽度设置为屏幕的0.6
        p.height = (int) (height * 0.3); // 高度设置为屏幕的0.3
        dialog.getWindow().setAttributes(p);     //设置生效
    }


    public void CanUploadSingleData() {
        if (GetALLDeviceConnectStautes()) {
            UpLoadSingleDataMessage();
        }
    }

    private void UpLoadSingleDataMessage() {
        if (singlDeviceTag == 0) {
            singleData(deviceDuocanInfo.headrecordstautes, headtag, deviceDuocanInfo.HDCount);
        }
        if (singlDeviceTag == 1) {
            singleData(deviceDuocanInfo.chestrecordstautes, chesttag, deviceDuocanInfo.CDCount);
        }
    }

    /**
     * The parameters carry head names but also receive the chest values. A unit still recording is
     * told to stop and recount; the count reply chains to a status query, and two seconds later
     * the new status and count decide between the data-type dialog and a no-data message. If the
     * status is still 1 then, nothing is shown.
     */
    private void singleData(int headrecordstautes, final int headtag, int hDCount) {
        if (headrecordstautes == 1) {
            bleController.sendCMD(DuoCanBaseDeviceCommond.FinishRecord(), headtag);
            bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordAllCount(), headtag);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (singlDeviceTag == 0 && deviceDuocanInfo.headrecordstautes != 1) {
                        if (deviceDuocanInfo.HDCount > 0) {
                            ShowChooseDataTypeDialog();
                        } else {
                            ShowRecordStautesDialog("设备信息", "无数据");
                        }
                    }
                    if (singlDeviceTag == 1 && deviceDuocanInfo.chestrecordstautes != 1) {
                        if (deviceDuocanInfo.CDCount > 0) {
                            ShowChooseDataTypeDialog();
                        } else {
                            ShowRecordStautesDialog("设备信息", "无数据");
                        }
                    }
                }
            }, 2000);
        } else {
            // Not recording: the count already known decides at once.
            if (hDCount > 0) {
                ShowChooseDataTypeDialog();
            } else {
                ShowRecordStautesDialog("设备信息", "无数据");
            }
        }
    }

    /**
     * As used here, getDevicesRecordTypes reads 0 both recording, 1 only chest, 2 only head, 3
     * neither. Units still recording are stopped and recounted, then UpLoadDataMessage checks
     * again after two seconds. With neither recording, getDevicesCount 0 lets the pull go ahead
     * and other values show datacountmessage.
     */
    public void CanUploadData() {
        if (GetALLDeviceConnectStautes()) {
            if (deviceDuocanInfo.getDevicesRecordTypes() == 3) {
                if (deviceDuocanInfo.getDevicesCount() == 0) {
                    ShowChooseDataTypeDialog();
                } else {
                    ShowRecordStautesDialog("设备信息", deviceDuocanInfo.datacountmessage);
                }
            }
            if (deviceDuocanInfo.getDevicesRecordTypes() == 0) {
                bleController.sendCMD(DuoCanBaseDeviceCommond.FinishRecord(), headtag);
                bleController.sendCMD(DuoCanBaseDeviceCommond.FinishRecord(), chesttag);
                bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordAllCount(), headtag);
                bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordAllCount(), chesttag);
                UpLoadDataMessage();
            }
            if (deviceDuocanInfo.getDevicesRecordTypes() == 1) {
                bleController.sendCMD(DuoCanBaseDeviceCommond.FinishRecord(), chesttag);
                bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordAllCount(), chesttag);
                UpLoadDataMessage();
            }
            if (deviceDuocanInfo.getDevicesRecordTypes() == 2) {
                bleController.sendCMD(DuoCanBaseDeviceCommond.FinishRecord(), headtag);
                bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordAllCount(), headtag);
                UpLoadDataMessage();
            }
        }
    }


    /**
     * The two-second wait lets the finish, count and status replies update DeviceDuocanInfo; if a
     * unit still reports recording, no dialog appears.
     */
    private void UpLoadDataMessage() {
        showLoading();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (deviceDuocanInfo.getDevicesRecordTypes() == 3) {
                    if (deviceDuocanInfo.getDevicesCount() == 0) {
                        ShowChooseDataTypeDialog();
                    } else {
                        ShowRecordStautesDialog("设备信息", deviceDuocanInfo.datacountmessage);
                    }
                }
            }
        }, 2000);
    }


    /**
     * Reports whether starting worked: a pair is judged by the combined record type, a single unit
     * by its own status.
     */
    public void getDevicesRecordStautes() {
        String recordstatues = "";
        if (mCurrentDevice.ismatchDevices == 1) {
            if (deviceDuocanInfo.getDevicesRecordTypes() == 0) {
                recordstatues = "设备开启记录成功!";
            }
            if (deviceDuocanInfo.getDevicesRecordTypes() == 1) {
                recordstatues = "头贴开启记录失败!";
            }
            if (deviceDuocanInfo.getDevicesRecordTypes() == 2) {
                recordstatues = "胸贴开启记录失败!";
            }
            if (deviceDuocanInfo.getDevicesRecordTypes() == 3) {
                recordstatues = "设备开启记录失败!";
            }
        } else {
            if (singlDeviceTag == 0) {
                if (deviceDuocanInfo.headrecordstautes == 1) {
                    recordstatues = "设备开启记录成功!";
                } else {
                    recordstatues = "设备开启记录失败!";
                }
            }
            if (singlDeviceTag == 1) {
                if (deviceDuocanInfo.chestrecordstautes == 1) {
                    recordstatues = "设备开启记录成功!";
                } else {
                    recordstatues = "设备开启记录失败!";
                }
            }
        }
        ShowRecordStautesDialog("记录提醒", recordstatues);
        hideLoading();
    }

    /**
     * Refuses when the unit already records; otherwise stored records are cleared first through
     * ShowDialog modes 3 or 4.
     */
    public void CanStartSingelDeviceRecord() {
        if (GetALLDeviceConnectStautes()) {
            if (singlDeviceTag == 0) {
                if (deviceDuocanInfo.headrecordstautes == 1) {
                    Toast.makeText(this, "记录已开启，请勿重复操作", Toast.LENGTH_SHORT).show();
                    hideLoading();
                } else {
                    SingleDeviceStartRecord(deviceDuocanInfo.HDCount, "开始记录需要清空头贴设备原记录数据，是否继续？", 3, headtag);
                }
            }
            if (singlDeviceTag == 1) {
                if (deviceDuocanInfo.chestrecordstautes == 1) {
                    Toast.makeText(this, "记录已开启，请勿重复操作", Toast.LENGTH_SHORT).show();
                    hideLoading();
                } else {
                    SingleDeviceStartRecord(deviceDuocanInfo.CDCount, "开始记录需要清空胸贴设备原记录数据，是否继续？", 4, chesttag);
                }
            }
        }
    }


    /**
     * With records present the user must confirm clearing, and recording then starts from the
     * delete reply; with none it starts at once and the result is reported after two seconds.
     */
    private void SingleDeviceStartRecord(int deviceCount, String message, int i, int tag) {
        if (deviceCount > 0) {
            ShowDialog(message, i);
        } else {
            bleController.sendCMD(DuoCanBaseDeviceCommond.StartRecord(), tag);
            bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordAllCount(), tag);
            RefreshDeviceRecordInfo();
        }
    }

    /**
     * Type 0 means both already record. With neither recording, getDevicesCount picks what to
     * clear: 0 both, 1 head, 2 chest, and 3 nothing, so both start at once. Types 1 and 2 start
     * only the unit not yet recording, clearing it first if it holds records.
     */
    public void CanStartDevicesRecord() {
        if (GetALLDeviceConnectStautes()) {
            if (deviceDuocanInfo.getDevicesRecordTypes() == 0) {
                Toast.makeText(this, "记录已开启，请勿重复操作", Toast.LENGTH_SHORT).show();
                hideLoading();
            }
            if (deviceDuocanInfo.getDevicesRecordTypes() == 3) {
                if (deviceDuocanInfo.getDevicesCount() == 0) {
                    ShowDialog("开始记录需要清空设备原记录数据，是否继续？", 0);
                }
                if (deviceDuocanInfo.getDevicesCount() == 1) {
                    ShowDialog("开始记录需要清空头贴设备原记录数据，是否继续？", 1);
                }
                if (deviceDuocanInfo.getDevicesCount() == 2) {
                    ShowDialog("开始记录需要清空胸贴设备原记录数据，是否继续？", 2);
                }
                if (deviceDuocanInfo.getDevicesCount() == 3) {
                    bleController.sendCMD(DuoCanBaseDeviceCommond.StartRecord(), headtag);
                    bleController.sendCMD(DuoCanBaseDeviceCommond.StartRecord(), chesttag);
                    // This path queries status rather than count before the report; the 19 reply
                    // alone refreshes the view.
                    bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordStatues(), headtag);
                    bleController.sendCMD(DuoCanBaseDeviceCommond.GetRecordStatues(), chesttag);
                    RefreshDeviceRecordInfo();
                }
            }
            if (deviceDuocanInfo.getDevicesRecordTypes() == 1) {
                SingleDeviceStartRecord(deviceDuocanInfo.HDCount, "开始记录需要清空头贴设备原记录数据，是否继续？", 3, headtag);
            }
            if (deviceDuocanInfo.getDevicesRecordTypes() == 2) {
                SingleDeviceStartRecord(deviceDuocanInfo.CDCount, "开始记录需要清空胸贴设备原记录数据，是否继续？", 4, chesttag);
            }
        }
    }


    /**
     * Confirms clearing records. The flags are reset first so an earlier cancelled dialog leaves
     * none set. Yes sends the first delete and sets the flags the 48 reply reads: 0 clears head
     * then chest and starts both, 1 or 2 clear one side and start both, 3 or 4 clear one side and
     * start only it.
     */
    public void ShowDialog(String message, final int deletedatatype) {
        isneedDelChest = 0;
        isneedstartbothrecord = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message);
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                if (deletedatatype == 0) {
                    bleController.sendCMD(DuoCanBaseDeviceCommond.DeleteRecordData(), headtag);
                    isneedDelChest = 1;
                    isneedstartbothrecord = 1;
                }
                if (deletedatatype == 1) {
                    isneedDelChest = 0;
                    isneedstartbothrecord = 1;
                    bleController.sendCMD(DuoCanBaseDeviceCommond.DeleteRecordData(), headtag);
                }
                // isneedDelChest keeps the 0 set at the top, so a chest-only clear starts
                // recording straight from the chest reply.
                if (deletedatatype == 2) {
                    isneedstartbothrecord = 1;
                    bleController.sendCMD(DuoCanBaseDeviceCommond.DeleteRecordData(), chesttag);
                }
                if (deletedatatype == 3) {
                    isneedstartbothrecord = 2;
                    bleController.sendCMD(DuoCanBaseDeviceCommond.DeleteRecordData(), headtag);
                }
                if (deletedatatype == 4) {
                    isneedstartbothrecord = 2;
                    bleController.sendCMD(DuoCanBaseDeviceCommond.DeleteRecordData(), chesttag);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                // No or cancel hides loading; after Yes, loading stays until the start report.
                hideLoading();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideLoading();
            }
        });
        builder.create().show();
    }


    /**
     * The two choices set datatype, which later selects case_type 27 or 25 in onActivityResult,
     * and then start the pull; any dismissal hides loading. The dialog is sized to 80% by 70% of
     * the screen.
     */
    private void ShowChooseDataTypeDialog() {
        chooseDataTypeDialog = new ChooseDataTypeDialog(this, new ChooseDataTypeDialog.ChooseDataTypeDialogListener() {
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                if (viewId == R.id.nosleepdata) {
                    datatype = "nosleepdata";
                    chooseDataTypeDialog.dismiss();
                    UploadData();
                } else if (viewId == R.id.sleepdata) {
                    datatype = "sleepdata";
                    chooseDataTypeDialog.dismiss();
                    UploadData();
                }
            }
        }
        );
        chooseDataTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideLoading();
            }
        });
        chooseDataTypeDialog.show();
        chooseDataTypeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int height = d.getHeight();
        int width = d.getWidth();
        android.view.WindowManager.LayoutParams p = chooseDataTypeDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (width * 0.8); // 宽度设置为屏幕的0.8
        p.height = (int) (height * 0.7); // 高度设置为屏幕的0.7
        chooseDataTypeDialog.getWindow().setAttributes(p);     //设置生效
    }

    /**
     * A pull starts by asking for the start time of the chest for a lone chest, otherwise of the
     * head, including for pairs, whose chest is read after the head.
     */
    private void UploadData() {
        if (singlDeviceTag == 1) {
            bleController.sendCMD(DuoCanBaseDeviceCommond.GetStartRecordtime(), chesttag);
        } else {
            bleController.sendCMD(DuoCanBaseDeviceCommond.GetStartRecordtime(), headtag);
        }
        ShowWaitDialog();
    }

    /**
     * Back while pulling asks to abandon; confirming closes the dialog and the whole screen, which
     * disconnects through onDestroy. Touches outside do not close it.
     */
    private void ShowWaitDialog() {
        myuploaddialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetail4NewDuoCanActivity.this);
                    builder.setTitle("确定放弃上传数据？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            myuploaddialog.dismiss();
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    builder.create().show();
                    return true;
                } else {
                    return false;
                }
            }
        });
        myuploaddialog.setCanceledOnTouchOutside(false);
        myuploaddialog.show();
        myuploaddialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView devices_num = (TextView) myuploaddialog.findViewById(R.id.num);
        TextView allnum = (TextView) myuploaddialog.findViewById(R.id.data_all_num);
        TextView data_jindu = (TextView) myuploaddialog.findViewById(R.id.data_jindu);
        waitingbar = (ProgressBar) myuploaddialog.findViewById(R.id.waitingbar);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int height = d.getHeight();
        int width = d.getWidth();
        android.view.WindowManager.LayoutParams p = myuploaddialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (width * 0.6); // 宽度设置为屏幕的0.6
        p.height = (int) (height * 0.6); // 高度设置为屏幕的0.6
        myuploaddialog.getWindow().setAttributes(p);     //设置生效
    }

    /**
     * Posts to the UI thread because it is called from packet handling. The total shows 2 units
     * for a pair and 1 otherwise; the percent text is written only up to 100, while the bar gets
     * any value.
     */
    public void OnFreshCount(final int waitingprogress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentDevice.ismatchDevices == 1) {
                    myuploaddialog.data_all_num.setText("2");
                } else {
                    myuploaddialog.data_all_num.setText("1");
                }
                myuploaddialog.waitingbar.setProgress(waitingprogress);
                if (waitingprogress <= 100) {
                    myuploaddialog.data_jindu.setText(waitingprogress + "%");
                }
            }
        });
    }

    /**
     * requestCode is not checked. On RESULT_OK the extras must hold uid and a NewPatientInfo under
     * user. The start time is the head's if nonzero, else the chest's, and the version likewise
     * prefers the head. The payload JSON is compressed and then Base64 encoded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            mStartUploadTime = System.currentTimeMillis();
            mEndCollectTime = System.currentTimeMillis();
            String uid = data.getStringExtra("uid");
            newDeviceDuoCanAllData.PatientInfo = (NewPatientInfo) data.getExtras().getSerializable("user");
            if (newDeviceDuoCanAllData.Data.Head.start_time != 0) {
                newDeviceDuoCanAllData.start_time = newDeviceDuoCanAllData.Data.Head.start_time;
            } else if (newDeviceDuoCanAllData.Data.Chest.start_time != 0) {
                newDeviceDuoCanAllData.start_time = newDeviceDuoCanAllData.Data.Chest.start_time;
            }
            if (StringUtils.isNotEmptyWithTrim(newDeviceDuoCanAllData.Data.Head.DeviceVersion)) {
                deviceversion = newDeviceDuoCanAllData.Data.Head.DeviceVersion;
            } else if (StringUtils.isNotEmptyWithTrim(newDeviceDuoCanAllData.Data.Chest.DeviceVersion)) {
                deviceversion = newDeviceDuoCanAllData.Data.Chest.DeviceVersion;
            }
            deviceName = mCurrentDevice.name;
            newDeviceAllData.dc = newDeviceDuoCanAllData;
            alldc = new DeviceTestData();
            try {
                alldc.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(newDeviceAllData).getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("nosleepdata".equals(datatype)) {
                case_type = "27";
            } else {
                case_type = "25";
            }
            // The duration is mEndCollectTime minus mStartCollectTime, so an upload tap at 10,000
            // ms and a patient screen returning at 100,000 ms send 90,000.
            mApi.NewuploadDuocanString(uid, user.uid, deviceName, deviceName, "18", deviceversion, user.name, mEndCollectTime - mStartCollectTime, "4", 1, mStartUploadTime, alldc, case_type, new UploadResult());
            showProgressNotify(R.string.loading);
        } else {
            // A cancelled patient screen hides progress and loading; the pulled data stays in the
            // payload until the next upload tap resets it.
            hideProgressNotify();
            hideLoading();
        }
    }

    /**
     * On success the flags are zeroed so the delete replies only reset counts, and then the
     * records of the uploaded units are deleted; a failure only shows a notice.
     */
    private class UploadResult implements BaseVolley.ResponseListener<NewResponseDeviceData> {

        @Override
        public void onErrorResponse(VolleyError error) {
            hideLoading();
        }

        @Override
        public void onResponse(Result<NewResponseDeviceData> result) {
            if (result != null && result.isSuccess()) {
                showSuccessNotify(getString(R.string.device_upload_success) + "...");
                isneedDelChest = 0;
                isneedstartbothrecord = 0;
                if (mCurrentDevice.ismatchDevices == 1) {
                    bleController.sendCMD(DuoCanBaseDeviceCommond.DeleteRecordData(), headtag);
                    bleController.sendCMD(DuoCanBaseDeviceCommond.DeleteRecordData(), chesttag);
                }
                if (singlDeviceTag == 0) {
                    bleController.sendCMD(DuoCanBaseDeviceCommond.DeleteRecordData(), headtag);
                }
                if (singlDeviceTag == 1) {
                    bleController.sendCMD(DuoCanBaseDeviceCommond.DeleteRecordData(), chesttag);
                }
                hideLoading();
            } else {
                showFailureNotify("上传失败");
                hideLoading();
            }
        }
    }

    /**
     * Waits two seconds for the start and count or status replies to update DeviceDuocanInfo, then
     * shows the start result and hides loading.
     */
    public void RefreshDeviceRecordInfo() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getDevicesRecordStautes();
            }
        }, 2000);
    }


}
