/*
 * Runs one session with a Bluetooth LE blood-pressure device: it binds CYBPWBluetoothLeService,
 * connects to the device passed in the intent, takes the device through a fixed command sequence,
 * turns the returned history packets into list records, and uploads them. Every command goes
 * through the static sendCMD, which stores the expected reply type in cmdTag. Replies arrive as
 * ACTION_DATA_AVAILABLE broadcasts in mGattUpdateReceiver, and onDataReceived dispatches them on
 * that tag. At startup the order is: services discovered, device info, set time (two replies),
 * read time, then history until allcount records are parsed. Tapping the status label opens
 * PaientMes, and its result in onActivityResult starts the compressed upload and, on success, the
 * clearing of the device.
 */
package com.dratator.dratator.activity.datacollect;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.datacollect.adapter.BPWDataAdapter;
import com.dratator.dratator.bluetooth.BluetoothSPP;
import com.dratator.dratator.bluetooth.CYBPWBluetoothLeService;
import com.dratator.dratator.data.BPWColockData;
import com.dratator.dratator.data.BPWHistoryData;
import com.dratator.dratator.data.BaseCommondManager;
import com.dratator.dratator.data.BaseDeviceCommond;
import com.dratator.dratator.data.DeviceTestData;
import com.dratator.dratator.data.NewDeviceAllData;
import com.dratator.dratator.data.NewDeviceBpwData;
import com.dratator.dratator.data.NewPatientInfo;
import com.dratator.dratator.data.NewResponseDeviceData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.net.DeviceApi;
import com.dratator.dratator.utils.Base64;
import com.dratator.dratator.utils.DateUtil;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * The BluetoothSPP listener interfaces are implemented, but device data reaches this screen
 * through mGattUpdateReceiver, which calls onDataReceived(byte[], int) directly.
 */
public class DeviceDetail4BPWActivity extends BaseActivity implements BluetoothSPP.OnDataReceivedListener, BluetoothSPP.BluetoothStateListener {
    public final static String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public final static String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    private static final String TAG = "BPW";
    /**
     * Static, so it holds the reply timeouts posted by the static sendCMD. Any incoming data
     * clears it, and so does onDestroy.
     */
    private static Handler sendTimeOutHandler = new Handler();
    /**
     * Tag of the most recently sent command. onDataReceived reads every incoming packet as a reply
     * to it, so a late reply to an older command is parsed under the newer tag.
     */
    public static RECEIVED_STATUS cmdTag;
    /**
     * Static so that sendCMD and its timeout can reach it. It is set in onServiceConnected and
     * nulled on service loss, after the last retry, and in onDestroy. While it is null, sendCMD
     * skips the write but still arms a timeout.
     */
    public static CYBPWBluetoothLeService mDocBluetoothLeService;
    private TextView device_name, tv_bluetoothnum, tv_battery, tv_datetime, tv_status;
    private Switch setswitch;
    private ImageView bar_right_image;
    private String blenum;
    private TextView tv_nodata;
    private BPWDataAdapter bpwDataAdapter;
    private ListView datalistview;
    private DeviceTestData allbpw;
    private SharedPreferences databpw;
    private byte[] backdata;
    /**
     * Stored record count, taken from the device-info reply. History reading ends when datalist
     * reaches this size, and the clear-data dialog appears only when it is nonzero.
     */
    private int allcount;
    /**
     * Running byte total of history packets since the last header or completed record. It is
     * compared with 14 to decide whether a record is still split across packets.
     */
    private int datalength;
    private int datanum;
    /**
     * First part of a history record that arrived in its own packet; it is placed before the next
     * packet's bytes.
     */
    private byte[] frontdata;
    private byte[] alldata;
    byte timenum;
    String starthour;
    String startmin;
    String endhour;
    String endmin;
    String jiange;
    /**
     * Stays 1 until the first device time has been read. This means the setChecked calls that
     * mirror the device's switch state during startup send no commands back.
     */
    private int first = 1;
    private String ClinicSystolicBP;
    private String ClinicDiastolicBP;
    private String ClinicBP;
    private String BPTreatment;
    ArrayList<BPWColockData> timelist = new ArrayList<>();
    private ArrayList<BPWHistoryData> datalist = new ArrayList<>();
    private BPWHistoryData bpwHistoryData = new BPWHistoryData();
    private NewDeviceBpwData newDeviceBpwData = new NewDeviceBpwData();
    private Toast mToast;
    /**
     * Set true only when the initial sync ends, either with no records or with all records read.
     * The refresh popup actions refuse to run until then.
     */
    private boolean mConnected = false;
    /**
     * When 1, a GETDEVICEINFO reply only updates the battery text and does not continue into time
     * sync.
     */
    private int refreshbattery = 0;
    /**
     * When 1, a GETSYSTIME reply only shows the time and does not start a history read.
     */
    private int refreshsystime = 0;

    private DeviceApi mApi = new DeviceApi(this);
    private User user = new User();

    private RelativeLayout rl_loading;
    private ProgressBar loading;
    private String devicename;
    private TextView title;
    NewDeviceAllData newDeviceAllData = new NewDeviceAllData();
    /**
     * The start and end of history collection. Their difference is sent with the upload as the
     * collection duration.
     */
    private long mStartCollectTime = 0;
    private long mEndCollectTime = 0;
    private long mStartUploadTime = 0;
    /**
     * Set when services are discovered. The 60-second check posted in onServiceConnected shows the
     * failure state only while this is still false.
     */
    private boolean bt_timeOut = false;
    private Handler connectDelayHandler = new Handler(Looper.getMainLooper());
    private Handler connectErrorDelayHandler = new Handler();
    private TextView tv_data_count;
    private BluetoothDevice mCurrentDevice;
    /**
     * Cleared by a manual time sync. It decides whether the GETSYSTIME that follows a time set is
     * a display refresh or the startup step that leads into history.
     */
    private boolean isFirstSycSysTime = true;

    @Override
    public void setContentView() {
        setContentView(R.layout.device_detail_bpw);
    }

    @Override
    public void findIDs() {
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        device_name = (TextView) findViewById(R.id.device_name);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tv_bluetoothnum = (TextView) findViewById(R.id.tv_bluetoothnum);
        tv_datetime = (TextView) findViewById(R.id.tv_datetime);
        setswitch = (Switch) findViewById(R.id.setswitch);
        datalistview = (ListView) findViewById(R.id.datalistview);
        bar_right_image = (ImageView) findViewById(R.id.bar_right_image);//右边的图片按钮
        title = ((TextView) findViewById(R.id.bar_title));//中间的文字
        loading = ((ProgressBar) findViewById(R.id.loading));
        rl_loading = ((RelativeLayout) findViewById(R.id.rl_loading));
        // From API 23 upward, a separate drawable replaces the spinner's indeterminate drawable.
        if (Build.VERSION.SDK_INT > 22) {
            Drawable loadingDrawable = getResources().getDrawable(R.drawable.loading_api23);
            loading.setIndeterminateDrawable(loadingDrawable);
        }
        tv_data_count = (TextView) findViewById(R.id.data_count);

    }

    @Override
    public void initData() {
        // The loading overlay stays up until a reply handler hides it at the end of the startup
        // sequence, or until a disconnect or connection failure.
        showLoading();
        title.setVisibility(View.VISIBLE);//标题栏设置数据采集
        title.setText("数据采集");//标题栏设置数据采集
        user = Preferences.getUserInfo();
        // Preferences are kept in a file named after the logged-in user's mobile number.
        databpw = getSharedPreferences(user.mobile, Context.MODE_PRIVATE);
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        bar_right_image.setVisibility(View.VISIBLE);
        bar_right_image.setImageResource(R.drawable.refresh);
        // The connection later uses this BluetoothDevice's address, while blenum (the address
        // string extra) feeds the labels and upload fields.
        mCurrentDevice = (BluetoothDevice) getIntent().getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
        devicename = getIntent().getStringExtra(EXTRAS_DEVICE_NAME);
        findViewById(R.id.bar_left_image).setOnClickListener(this);
        blenum = getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS);
        device_name.setText(StringUtils.GetDeleteMaoHao(blenum));

        tv_bluetoothnum.setText(blenum);
        // Registered once for the screen's life: replies must still arrive while BPWColockActivity is in front.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        // Binding leads to onServiceConnected, which schedules the connection attempt and the
        // failure check.
        bindService(new Intent(this, CYBPWBluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);

    }

    @Override
    public void setListener() {
        tv_status.setOnClickListener(this);
        bar_right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRefresh(bar_right_image);
            }
        });
        setswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores switch changes until first becomes 2, so only user toggles made after
                // startup send commands.
                if (first != 1) {
                    if (isChecked == true) {
                        // With records on the device, the user is asked whether to clear them
                        // first. Confirm clears, and switch-on follows from the clear reply.
                        // Cancel sends switch-on and keeps the records. Dismissing the dialog
                        // sends nothing, and the switch stays on screen as toggled.
                        if (allcount != 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("是否清空数据");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // switchtag 1 makes the CLEARHISDATA reply handler follow up
                                    // with SETSWITCHON.
                                    switchtag = 1;
                                    sendCMD(BaseDeviceCommond.CLEARHISTORYDATA(), RECEIVED_STATUS.CLEARHISDATA);
                                    showLoading();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    sendCMD(BaseDeviceCommond.SETSWITCHON(), RECEIVED_STATUS.SETSWITCH);
                                    showLoading();
                                }
                            });
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {

                                }
                            });

                            builder.create().show();
                        } else {
                            sendCMD(BaseDeviceCommond.SETSWITCHON(), RECEIVED_STATUS.SETSWITCH);
                            showLoading();
                        }
                    } else {

                        // Turning the switch off needs no confirmation and sends the command at
                        // once.
                        sendCMD(BaseDeviceCommond.SETSWITCHOFF(), RECEIVED_STATUS.SETSWITCH);
                        showLoading();
                    }
                }

            }
        });
    }

    /**
     * Shows a popup below the refresh icon with three device actions: battery, time sync and
     * schedule. Each action needs mConnected, and each one closes the popup afterwards.
     */
    private void showRefresh(ImageView view) {
        //定义一个PopupWindow的布局文件
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_bpw_refresh, null);

        TextView sycn_time = (TextView) contentView.findViewById(R.id.sycn_time);
        TextView refresh_batter = (TextView) contentView.findViewById(R.id.refresh_batter);
        TextView setcolock = (TextView) contentView.findViewById(R.id.setcolock);
        //定义PopupWindow,有了布局文件，定义宽高
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(contentView);
        //背景图
        Drawable background = new ColorDrawable(Color.WHITE);
        //设置背景图
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setClippingEnabled(true);
        //设置该属性，能使PopupWindow外部触摸事件生效
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        popupWindow.showAsDropDown(view);
        refresh_batter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mConnected) {
                    // Marks the coming device-info reply as a battery refresh, so the handler
                    // stops after updating the battery text.
                    refreshbattery = 1;
                    sendCMD(BaseDeviceCommond.GETDEVICEINFO(), RECEIVED_STATUS.GETDEVICEINFO);
                    showLoading();
                } else {
                    mToast.setText("请连接设备");
                    mToast.show();
                }

                popupWindow.dismiss();
            }
        });
        sycn_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mConnected) {
                    // With this cleared, the GETSYSTIME sent after the time-set replies becomes a
                    // display refresh instead of a new history read.
                    isFirstSycSysTime = false;
                    sendCMD(BaseDeviceCommond.SETSYSTIME(), RECEIVED_STATUS.SETSYSTIME);
                    showLoading();
                } else {
                    mToast.setText("请连接设备");
                    mToast.show();
                }
                popupWindow.dismiss();
            }
        });
        setcolock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mConnected) {
                    // refreshspotime 0 and an empty timelist mean the completed schedule opens
                    // BPWColockActivity instead of refreshing an open one.
                    refreshspotime = 0;
                    timelist = new ArrayList<BPWColockData>();
                    sendCMD(BaseDeviceCommond.GETSPOTIME(), RECEIVED_STATUS.GETSPOTIME);
                    showLoading();
                } else {
                    mToast.setText("请连接设备");
                    mToast.show();
                }
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_image:
                finish();
                break;
            case R.id.tv_status:
                // The upload label is set only after sync completes, and at least one record must
                // exist before patient details are requested.
                if ("上传".equals(tv_status.getText().toString()) && datalist.size() != 0) {
                    Log.d(TAG, "onClick: " + newDeviceAllData.BP.start_time);
                    // Request code 0 is the one onActivityResult matches to run the upload.
                    startActivityForResult(new Intent(this, PaientMes.class).putExtra("info", newDeviceAllData.BP.PatientInfo).putExtra("where", "8").putExtra("sn", device_name.getText().toString()).putExtra("start_time", newDeviceAllData.BP.start_time), 0);
                } else {
                    mToast.setText("暂无数据");
                    mToast.show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each action string here must match a comparison in mGattUpdateReceiver; a broadcast action
     * not listed never reaches the receiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTING");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    private void updateStatus(final PROCESS_STATUS status) {
        updateStatus(status, "");
    }

    /**
     * Skips the update once the activity is finishing, and otherwise posts it to the UI thread,
     * because broadcast callers may not be on it.
     */
    private void updateStatus(final PROCESS_STATUS status, final String extStr) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUIStatus(status, extStr);
            }
        });
    }

    @Override
    public void onDataReceived(byte[] message, int size) {
        // A null packet is dropped. Otherwise the packet's meaning comes entirely from cmdTag, the
        // tag of the last command sent.
        if (null != message) {
            switch (cmdTag) {
                case CLEARHISDATA:
                    // The device has been cleared, so the local list, its counter and the adapter
                    // view are emptied to match.
                    datalist.clear();
                    tv_nodata.setVisibility(View.VISIBLE);
                    tv_data_count.setText("");
                    if (bpwDataAdapter != null) {
                        bpwDataAdapter.notifyDataSetChanged();
                    }
                    if (switchtag == 1) {
                        sendCMD(BaseDeviceCommond.SETSWITCHON(), RECEIVED_STATUS.SETSWITCH);
                        showLoading();
                    }
                    break;
                case GETDEVICEINFO:
                    // The packet must be longer than 7 bytes, because index 7 is read below;
                    // shorter replies are ignored.
                    if (message.length > 7) {
                        // Battery percent is byte 3, switch state is byte 4, and the stored record
                        // count is byte 7, read unsigned (0 to 255).
                        String battery = message[3] + "";
                        int switcg = Utils.toHex(message[4]);
                        allcount = message[7] & 0xff;
                        tv_data_count.setText("(" + allcount + ")");
                        // Battery refresh from the popup: update the display, hide the overlay and
                        // stop here without touching the switch or time.
                        if (refreshbattery == 1) {
                            tv_battery.setText(battery + "%");
                            rl_loading.setVisibility(View.GONE);
                            mToast.setText("刷新成功");
                            mToast.show();
                            break;
                        }
                        tv_battery.setText(battery + "%");
                        // During startup first is still 1, so this setChecked does not make the
                        // switch listener send a command.
                        if (switcg != 0) {
                            setswitch.setChecked(true);

                        } else {
                            setswitch.setChecked(false);
                        }
                        // The next startup step: set the device clock. Its replies are counted in
                        // the SETSYSTIME case.
                        sendCMD(BaseDeviceCommond.SETSYSTIME(), RECEIVED_STATUS.SETSYSTIME);


                    }
                    break;
                case GETSYSTIME:
                    // The reply must be longer than 6 bytes before BaseCommondManager.ReadSYStime
                    // parses it; otherwise an error toast is shown.
                    if (message.length > 6) {
                        Log.d(TAG, "onDataReceived: " + Utils.bytesToHex(message));
                        // For a manual sync, show the device time and stop, without starting
                        // another history read.
                        if (refreshsystime == 1) {
                            rl_loading.setVisibility(View.GONE);
                            mToast.setText("刷新成功");
                            mToast.show();
                            tv_datetime.setText(BaseCommondManager.ReadSYStime(message));
                            break;
                        }
                        // Starts the collection timer used for the uploaded duration.
                        mStartCollectTime = System.currentTimeMillis();
                        tv_datetime.setText(BaseCommondManager.ReadSYStime(message));
                        first = 2;// 此后开关监听才会发送指令
                        // Resets the packet framing state and starts a fresh list before
                        // requesting history.
                        datalength = 0;
                        datanum = 0;
                        datalist = new ArrayList<BPWHistoryData>();
                        // With no stored records, the session finishes here: the label changes to
                        // upload, controls count as connected, and the no-data text is shown.
                        if (allcount != 0) {
                            tv_nodata.setVisibility(View.GONE);
                            sendCMD(BaseDeviceCommond.GETHISTORYDATA(), RECEIVED_STATUS.GETHISDATA);
                        } else {
                            tv_status.setText("上传");
                            mConnected = true;
                            rl_loading.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_data_count.setText("");
                        }
                    } else {
                        mToast.setText("获取时间错误");
                        mToast.show();
                    }
                    break;
                case GETSPOTIME:

                    if (message.length > 7) {
                        // Each reply adds one schedule entry. The value from byte 7 is split into
                        // its units and tens digits, and the list is treated as complete when they
                        // match. For example, 33 completes the list; 13 waits for more.
                        int s1 = Utils.toHex(message[7]);
                        int i1 = s1 % 10;
                        int i2 = (s1 / 10) % 10;
                        timelist.add(BaseCommondManager.ReadSPOtime(message));
                        if (i1 == i2) {
                            rl_loading.setVisibility(View.GONE);
                            // If the schedule was re-read after a set, the open BPWColockActivity
                            // gets the new list, and setspotime returns to 0 for the next set
                            // cycle.
                            if (refreshspotime == 1) {

                                BPWColockActivity.instance.refrsh(timelist);
                                setspotime = 0;
                                break;
                            }
                            // Otherwise the clock screen opens with the collected list passed as a
                            // Serializable extra.
                            Intent colocktime = new Intent(this, BPWColockActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("colocklist", timelist);
                            colocktime.putExtras(bundle);
                            startActivity(colocktime);
                        }

                    }
                    break;
                case SETSPOTIME:
                    // SETSPOTIME alternates. The first reply goes to
                    // BPWColockActivity.instance.setSpoTime(). The next one re-reads the schedule,
                    // with refreshspotime set so the result refreshes the open screen.
                    if (setspotime == 0) {
                        BPWColockActivity.instance.setSpoTime();
                        setspotime = 1;
                        break;
                    }
                    refreshspotime = 1;
                    timelist = new ArrayList<>();
                    sendCMD(BaseDeviceCommond.GETSPOTIME(), RECEIVED_STATUS.GETSPOTIME);
                    break;
                case SETSWITCH:
                    rl_loading.setVisibility(View.GONE);
                    break;
                case SETSYSTIME:
                    // Two replies are expected per time-set command. settimecount starts at 1, the
                    // first reply raises it to 2, and the second schedules the time read and
                    // resets it to 1.
                    if (settimecount == 2) {
                        // Waits 500 ms after the second reply before reading the clock back.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                settimecount = 1;
                                // A manual sync makes the read a display refresh; the startup sync
                                // lets it continue into history.
                                if (!isFirstSycSysTime) {
                                    refreshsystime = 1;
                                } else {
                                    refreshsystime = 0;
                                }
                                sendCMD(BaseDeviceCommond.GETSYSTIME(), RECEIVED_STATUS.GETSYSTIME);
                            }
                        }, 500);

                        break;
                    }
                    settimecount++;
                    break;
                case GETHISDATA:
                    // datalength accumulates across packets until a record is complete or a header
                    // resets it.
                    datalength += size;
                    // A 6-byte packet counts as a header: byte 4 is kept in datanum and the byte
                    // count restarts from zero.
                    if (size == 6) {
                        datanum = message[4];
                        datalength = 0;
                    } else if (datalength < 14) {
                        frontdata = message;
                    } else {
                        // If this packet alone reached 14 bytes, there is no earlier part. For
                        // example, a 20-byte packet gives datalength 20 equal to size, so alldata
                        // is that packet alone. A 10-byte packet followed by an 8-byte one gives
                        // 18, and the two are joined.
                        if (datalength == size) {
                            frontdata = new byte[0];
                        }
                        backdata = message;
                        // Joins the held part and the current packet into one record buffer, front
                        // part first.
                        alldata = new byte[backdata.length + frontdata.length];
                        bpwHistoryData = new BPWHistoryData();
                        System.arraycopy(frontdata, 0, alldata, 0, frontdata.length);
                        System.arraycopy(backdata, 0, alldata, frontdata.length, backdata.length);
                        // Record layout: byte 3 is the year (with "20" in front), 4 the month, 5
                        // the day, 6 the hour and 7 the minute. Hour and minute are zero-padded (7
                        // becomes "07"); month and day are not.
                        String year = "20" + alldata[3];
                        String mon = alldata[4] + "";
                        String day = alldata[5] + "";
                        byte b = alldata[6];
                        String hour = (b < 10 ? "0" : "") + b;
                        b = alldata[7];
                        String min = (b < 10 ? "0" : "") + b;
                        String s = year + "/" + mon + "/" + day + " " + hour + ":" + min;
                        bpwHistoryData.TIME = s;
                        try {
                            // Every record overwrites start_time with its time in seconds, so
                            // after the loop it holds the last record's time. A parse failure is
                            // only printed.
                            newDeviceBpwData.start_time = DateUtil.dateToStampbynosecond(s) / 1000L;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Joins the decimal text of unsigned bytes 8 and 9 and parses the result.
                        // For example, bytes 1 and 20 give "120", which becomes 120.
                        String SYSP = "" + (alldata[8] & 0xff) + (alldata[9] & 0xff);
                        bpwHistoryData.SYSHSYSL = Integer.parseInt(SYSP);
                        // Diastolic pressure is unsigned byte 10 and pulse is unsigned byte 11,
                        // both kept as text.
                        String dia = "" + (alldata[10] & 0xff);
                        bpwHistoryData.DIA = dia;
                        String s1 = "" + (alldata[11] & 0xff);
                        bpwHistoryData.PUL = s1;

                        // Each upload entry is TIME*SYS*DIA*PUL joined with asterisks, for example
                        // "…/3/5 07:09*120*80*72".
                        newDeviceBpwData.Data.add(bpwHistoryData.TIME + "*" + bpwHistoryData.SYSHSYSL + "*" + bpwHistoryData.DIA + "*" + bpwHistoryData.PUL);
                        datalist.add(bpwHistoryData);
                        // Resets the byte count so the next packet starts a new record.
                        datalength = 0;

                    }
                    // This check runs after every history packet, header packets included.
                    // Completion is reached once the parsed count equals allcount from the
                    // device-info reply.
                    if (datalist.size() == allcount) {
                        rl_loading.setVisibility(View.GONE);
                        mConnected = true;
                        mEndCollectTime = System.currentTimeMillis();
                        tv_status.setText("上传");
                        // Placeholder patient fields; onActivityResult replaces PatientInfo with
                        // the one returned from PaientMes.
                        newDeviceBpwData.PatientInfo.setAge(0);
                        newDeviceBpwData.PatientInfo.setBirthday("0");
                        newDeviceBpwData.PatientInfo.setHeight("0");
                        newDeviceBpwData.PatientInfo.setWeight("0");
                        newDeviceBpwData.PatientInfo.setMobile("0");
                        newDeviceBpwData.PatientInfo.setUserName("");
                        newDeviceBpwData.PatientInfo.setGender("0");
                        newDeviceBpwData.deviceType = 16;
                        // The device address string serves as both sn_name and did.
                        newDeviceBpwData.sn_name = newDeviceBpwData.did = blenum;
                        newDeviceBpwData.mStartCollectTime = mStartCollectTime;
                        newDeviceBpwData.mEndCollectTime = mEndCollectTime;
                        newDeviceBpwData.sdk = "";
                        newDeviceAllData.BP = newDeviceBpwData;
                        // The adapter is created only after all records are in, so the list shows
                        // nothing while reading.
                        bpwDataAdapter = new BPWDataAdapter(this, datalist);
                        datalistview.setAdapter(bpwDataAdapter);
                    }
                    break;
                default:
                    Log.d(TAG, "onDataReceived: error = " + message);
                    break;
            }
        }
    }

    @Override
    public void onDataReceived(byte[] data, String message) {
    }

    @Override
    public void onServiceStateChanged(int stae) {
    }

    private void updateUIStatus(final PROCESS_STATUS status, String extStr) {
        switch (status) {
            case PROCESSING_CONNECTING:
                break;
            case PROCESSING_CONNECTED:
                break;
            case PROCESSING_DISCONNECTED:
                break;
            default:
                break;
        }
    }

    /**
     * Stores the tag so the reply is parsed under it, writes the bytes if the service exists, and
     * arms a 20-second timeout that resends the same command. Because it is static, other screens
     * can send commands through the shared service.
     */
    public static void sendCMD(final byte[] cmd, final RECEIVED_STATUS tag) {
        cmdTag = tag;
        if (mDocBluetoothLeService != null) {
            mDocBluetoothLeService.write(cmd);
        }
        sendTimeOutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "run: 超时");
                // retryTime starts at 0, so three resends happen. The fourth timeout, about 80
                // seconds after the first send, disconnects and drops the service reference.
                if (retryTime < 3) {
                    retryTime++;
                    sendCMD(cmd, tag);
                } else {
                    if (mDocBluetoothLeService != null) {
                        mDocBluetoothLeService.disconnect();
                    }
                    mDocBluetoothLeService = null;
                }
            }
        }, 1000 * 20);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects before unbinding, so the device link is closed while the service reference
        // is still held.
        if (mDocBluetoothLeService != null) {
            mDocBluetoothLeService.disconnect();
        }

        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        unregisterReceiver(mGattUpdateReceiver);
        mDocBluetoothLeService = null;
        retryTime = 0;
        // Removing callbacks on all three handlers stops a pending connect, failure display or
        // command resend from running after the screen is gone.
        connectDelayHandler.removeCallbacksAndMessages(null);
        connectErrorDelayHandler.removeCallbacksAndMessages(null);
        sendTimeOutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Static because the static sendCMD timeout updates it. It is reset when any data arrives and
     * in onDestroy.
     */
    private static int retryTime = 0;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Logger.t(TAG, 1).d("onServiceConnected: Bluetooth service connected.");
            // Takes the service instance from the local binder; initialize() failing closes the
            // screen.
            mDocBluetoothLeService = ((CYBPWBluetoothLeService.LocalBinder) service).getService();
            if (!mDocBluetoothLeService.initialize()) {
                Logger.t(TAG, 1).e("onServiceConnected: Unable to initialize Bluetooth");
                DeviceDetail4BPWActivity.this.finish();
            }
            Logger.t(TAG, 1).i("onServiceConnected: startSyncData");
            // Connects 3 seconds after binding, using the address of the device from the intent.
            connectDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDocBluetoothLeService != null) {
                        mDocBluetoothLeService.connect(mCurrentDevice.getAddress());
                    }
                }
            }, 3000);
            // After 60 seconds, shows the red failure state unless service discovery has already
            // set bt_timeOut.
            connectErrorDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!bt_timeOut) {
                        rl_loading.setVisibility(View.GONE);
                        tv_status.setText("连接失败");
                        tv_status.setBackgroundColor(getResources().getColor(R.color.red));
                    }
                }
            }, 60 * 1000);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.t(TAG, 1).e("onServiceDisconnected：Bluetooth service disconnected.");
            // Clearing the reference makes sendCMD skip writes until the service is bound again.
            mDocBluetoothLeService = null;
        }
    };
    public enum PROCESS_STATUS {
        PROCESSING_CONNECTING,
        PROCESSING_CONNECTED,
        PROCESSING_DISCONNECTED
    }
   public enum RECEIVED_STATUS {
        CLEARHISDATA,//清除数据
        GETDEVICEINFO,//获取设备信息
        GETSYSTIME,//获取时间
        GETSPOTIME,//获取时间计划
        SETSPOTIME,//设置时间计划
        SETSWITCH,//设置开关
        SETSYSTIME,//校准时间
        GETHISDATA,//获取历史数据
        STARTCHECK,//开始检测
        STOPCHECK//停止检测

    }
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Logger.t(TAG, 1).v("BroadcastReceiver: " + action);
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                updateStatus(PROCESS_STATUS.PROCESSING_CONNECTED);
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // On disconnect: red status, overlay hidden, and the status label, switch and
                // refresh icon made unclickable.
                tv_status.setBackgroundColor(getResources().getColor(R.color.red));
                updateStatus(PROCESS_STATUS.PROCESSING_DISCONNECTED);
                rl_loading.setVisibility(View.GONE);
                tv_status.setText("连接失败");
                tv_status.setClickable(false);
                setswitch.setClickable(false);
                bar_right_image.setClickable(false);
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Service discovery marks the connection as usable: it stops the 60-second failure
                // check and re-enables the controls.
                bt_timeOut = true;
                tv_status.setBackgroundColor(getResources().getColor(R.color.color_green));
                tv_status.setClickable(true);
                setswitch.setClickable(true);
                bar_right_image.setClickable(true);
                updateStatus(PROCESS_STATUS.PROCESSING_CONNECTED);

                //获取信息
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 500 ms after discovery, the device-info request starts the startup
                        // command sequence.
                        sendCMD(BaseDeviceCommond.GETDEVICEINFO(), RECEIVED_STATUS.GETDEVICEINFO);
                    }
                }, 500);

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // Any incoming data cancels every pending timeout, not just the one for the
                // current command.
                sendTimeOutHandler.removeCallbacksAndMessages(null);
                final String uuid = intent.getStringExtra("com.example.bluetooth.le.EXTRA_UUID_CHAR");
                Logger.t(TAG, 1).v("Received from uuid: " + uuid);

                final byte[] raw = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA_RAW");

                if (raw != null) {
                    Logger.t(TAG, 1).v("Received data length: " + raw.length);
                    // The whole raw array is passed with its length as size, which the history
                    // framing depends on.
                    onDataReceived(raw, raw.length);
                }

                // A reply resets the retry budget for the next command.
                retryTime = 0;
            } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTING".equals(action)) {
                updateStatus(PROCESS_STATUS.PROCESSING_CONNECTING);
            }
        }
    };
    /**
     * Counts time-set replies; see the SETSYSTIME case.
     */
    int settimecount = 1;
    /**
     * 1 means the current schedule read follows a set and should refresh the open clock screen.
     */
    private int refreshspotime = 0;
    /**
     * 0 means the next SETSPOTIME reply goes to setSpoTime; 1 means it triggers a schedule
     * re-read.
     */
    private int setspotime = 0;
    /**
     * Set to 1 when the user confirms clearing before switch-on; the clear reply handler then
     * sends SETSWITCHON.
     */
    private int switchtag = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 1 are accepted without any action.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {

        } else if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {
            // For request 0, the PaientMes result fills the patient and clinic fields, and the
            // upload start time is recorded.
            mStartUploadTime = System.currentTimeMillis();
            String string = data.getStringExtra("uid");
            newDeviceAllData.BP.PatientInfo = (NewPatientInfo) data.getExtras().getSerializable("user");// 获取传递过来的参数
            newDeviceAllData.BP.ClinicSystolicBP = data.getStringExtra("ClinicSystolicBP");
            newDeviceAllData.BP.ClinicDiastolicBP = data.getStringExtra("ClinicDiastolicBP");
            newDeviceAllData.BP.ClinicBP = data.getStringExtra("ClinicBP");
            newDeviceAllData.BP.BPTreatment = data.getStringExtra("BPTreatment");
            newDeviceAllData.BP.NightStart = data.getStringExtra("NightStart");
            newDeviceAllData.BP.NightEnd = data.getStringExtra("NightEnd");
            allbpw = new DeviceTestData();
            // The whole session object is turned into JSON, compressed and Base64-encoded. An
            // exception here is only printed, and the upload call below runs either way.
            try {
                Log.d(TAG, "onActivityResult: s = " + JsonUtils.toJson(newDeviceAllData));
                allbpw.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(newDeviceAllData).getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The collection duration sent is the time between reading the device clock and
            // finishing the history read.
            mApi.NewuploadSP10String(string, user.uid,
                    "",
                    StringUtils.GetDeleteMaoHao(blenum),
                    StringUtils.GetDeleteMaoHao(blenum),
                    "16",
                    user.name,
                    mEndCollectTime - mStartCollectTime,
                    "4", 1,
                    mStartUploadTime, allbpw, new UploadResult());
            // The progress notice stays until UploadResult reports success or failure.
            showProgressNotify(R.string.loading);

        }
    }

    /**
     * Handles the upload response: on success the device history is cleared; on a network error or
     * an unsuccessful result a failure notice is shown.
     */
    private class UploadResult implements BaseVolley.ResponseListener<NewResponseDeviceData> {

        @Override
        public void onErrorResponse(VolleyError error) {
            showFailureNotify(getString(R.string.device_upload_fail) + "...");
        }

        @Override
        public void onResponse(Result<NewResponseDeviceData> response) {
            if (response != null && response.isSuccess()) {//上传成功
                // Device records are cleared only after the server reports success.
                sendCMD(BaseDeviceCommond.CLEARHISTORYDATA(), RECEIVED_STATUS.CLEARHISDATA);//清除设备数据
                showSuccessNotify(getString(R.string.device_upload_success) + "...");
            } else {
                showFailureNotify(getString(R.string.device_upload_fail) + "...");
            }
        }
    }

    /**
     * Shows the overlay and spinner. The reply handlers, the disconnect branch and the failure
     * check hide it by setting rl_loading to GONE.
     */
    public void showLoading() {
        rl_loading.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
    }

}
