/*
 * Runs one pulse-oximeter sync session over Bluetooth LE. It bonds the passed-in device, binds
 * BluetoothLeService, connects, and then writes commands whose replies, decoded by arrangeMessage,
 * choose the next command. There are two paths: an older one (date, time, data request, version,
 * handshake, delete) and a fragment one (pulse then SpO2 segments, fetched and deleted). The
 * time-set reply that arrives decides which path runs, and mGradeOnePlus records it. The samples
 * then become an upload record on a background task, are saved per user, passed to PaientMes, and
 * uploaded when it returns RESULT_OK. Only updateStatus sets bSuccess and bNoData, and once either
 * is true most of its branches do nothing.
 */
package com.dratator.dratator.activity.datacollect;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.contec.jar.cms50ew.DeviceCommand;
import com.contec.jar.cms50ew.DeviceDataIW;
import com.contec.jar.cms50ew.DevicePackManager;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.bluetooth.BluetoothLeService;
import com.dratator.dratator.bluetooth.BluetoothSPP;
import com.dratator.dratator.bluetooth.BluetoothState;
import com.dratator.dratator.data.DeviceData;
import com.dratator.dratator.data.DeviceTestData;
import com.dratator.dratator.data.NewDeviceAllData;
import com.dratator.dratator.data.NewDeviceSpo2Data;
import com.dratator.dratator.data.NewPatientInfo;
import com.dratator.dratator.data.NewResponseDeviceData;
import com.dratator.dratator.data.ResponseDeviceData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.net.DeviceApi;
import com.dratator.dratator.utils.Base64;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.Utils;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

import uk.co.alt236.bluetoothlelib.util.ByteUtils;

/**
 * Implements both BluetoothSPP listener interfaces, but device data reaches the int-length
 * onDataReceived through mGattUpdateReceiver; the String overload has an empty body.
 */
public class DeviceDetail4LePlusActivity extends BaseActivity implements BluetoothSPP.OnDataReceivedListener, View.OnClickListener, BluetoothSPP.BluetoothStateListener {
    private static final String TAG = "SSP-PLUS";
    private static final String DEVICE_COLLECTED_DATA = "DEVICE_COLLECTED_SPO2_DATA";
    private static final int SYNC_TIMEOUT_SECONDS = 300;
    private static final int CONNECT_TIMEOUT_SECONDS = 60;
    private static final int DISCONNECT_DELAY_SECONDS = 5;
    private static final String SP_KEY_CALORIES = "calories";
    private static final String SP_KEY_SPO2 = "spo2";
    private static final String SP_KEY_PULSE_RATE = "pulse_rate";
    private static final String SP_KEY_BLOOD_PRESSURE = "blood_pressure";
    private static final String SP_NAME_DEVICE_DATA = "device_data";
    /**
     * Replaced with the stored user in processAllData. Its uid names the SharedPreferences file
     * and is sent with the upload in onActivityResult, so the upload depends on processAllData
     * having run first.
     */
    private User user = new User();
    /**
     * Opened in processAllData and used again in UploadResult to remove the saved record after a
     * successful upload.
     */
    SharedPreferences datasp;
    /**
     * Polling thread started by autoBondDevice. A new call interrupts and drops the previous
     * thread, and onStop does the same.
     */
    Thread mBindThread = null;
    private TextView mDeviceStatus;
    private TextView mSync;
    private TextView mSpo2; // 血氧值
    private TextView mPulseRate; // 脉率
    private TextView mSyncRetry;
    private TextView mBloodPressure;
    private PowerManager.WakeLock mWakeLock;
    private TextView mDeviceName; // 设备名
    private TextView mDeviceSN; // 设备序列号
    private ImageView mDeviceImage; // 设备图标
    private TextView collecttime;
    private TextView uploadtime;
    private LinearLayout ll_inittime;
    public boolean test = false;
    private DeviceData mDeviceData = new DeviceData();

    private View mProgressLayout;
    private View mdeviceSyncStatus;
    private BluetoothDevice mCurrentDevice;
    private BluetoothAdapter mBtAdapter;
    private BluetoothLeService mBluetoothLeService;
    private DevicePackManager mPackManager;
    /**
     * Count of reconnect attempts used by the RETRY and SYNCERROR statuses; after five it goes
     * back to 0 and the retry label is shown.
     */
    private int mRetry = 0;
    private String mDeviceID;// 设备id
    /**
     * Compared with 0 in onServiceStateChanged before a connected state may start a sync.
     */
    private int FirstConnect = 0;
    private DeviceApi mApi = new DeviceApi(this);

    /**
     * True between the CONNECTED status and the next connecting or disconnected status, or the
     * delayed disconnect. Incoming GATT data is ignored while it is false, and the sync button
     * works only while it is true.
     */
    private boolean bDeviceConnected = false;
    /**
     * Set by the SYNC status once the older-path data request goes out. While it is true the sync
     * button only shows a waiting notice.
     */
    private boolean bDeviceTransfer = false;
    /**
     * Read by the SUCCESS status to choose between showing the retry label and the status label.
     */
    private boolean bCanceled = false;
    /**
     * Set once by the SUCCESS status. From then on the guarded branches of updateStatus and the
     * connecting and disconnect notices are skipped.
     */
    private boolean bSuccess = false;
    /**
     * Set once by the NODATA status, with the same effect on updateStatus and the notices as
     * bSuccess.
     */
    private boolean bNoData = false;
    /**
     * Set when an upload fails. While it is true, startSyncData, connectDeviceService and
     * startSyncDeviceData only show the upload-old-data notice.
     */
    private boolean bHasOldData = false;
    /**
     * True from a connected state report until a disconnect or an upload response. While it is
     * true, onKeyDown asks for a second Back press.
     */
    private boolean canreturn = false;
    /**
     * While false, syncDate also schedules the new-generation time command.
     */
    private boolean oneplues = false;
    /**
     * Count of delete retries, shared by the three delete-failure replies in onDataReceived and
     * reset by the dialog, the give-up branch and onDestroy.
     */
    private int delTime = 0;
    private int Version;
    /**
     * Set to 999 while the upload record is built, then sent as the version in onActivityResult.
     */
    private int device_version;
    /**
     * Last record built by processAllData. onActivityResult fills in its patient info and uploads
     * it, and UploadResult removes its saved copy by start_time.
     */
    private NewDeviceAllData allData;
    /**
     * Holds the compressed, Base64-encoded JSON of allData for the upload call.
     */
    DeviceTestData allssp;
    /**
     * True only after the fragment-path time reply (99), and reset by startSyncDeviceData and by
     * the older time reply. It selects both how the device data is deleted and how the upload
     * record is built.
     */
    private boolean mGradeOnePlus = false;

    /**
     * Wall-clock stamps in milliseconds. The collect pair gives the collect duration that is shown
     * and uploaded; the upload pair gives the upload duration shown after success.
     */
    private long mStartUploadTime = 0;
    private long mStartCollectTime = 0;
    private long mEndUploadTime = 0;
    private long mEndCollectTime = 0;

    /**
     * Created on the main thread, so message 21 from the bonding thread runs connectDeviceService
     * on the UI thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 21) { // 连接设备的服务
                connectDeviceService();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Carries the delayed sync start and the delayed new-generation time command; onDestroy clears
     * everything still pending on it.
     */
    private Handler mDeviceHandler = new Handler();

    /**
     * Handles BluetoothLeService broadcasts only while the activity is resumed, because it is
     * registered in onResume and unregistered in onPause.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.t(TAG, 1).v("BroadcastReceiver: " + action);
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A disconnect ends the double-Back guard. It also shows the offline status, which
                // clears the connected flags and shows the retry label unless the session has
                // already ended.
                canreturn = false;
                updateStatus(PROCESS_STATUS.PROCESSING_DISCONNECTED, getResources().getString(R.string.offline));

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                updateStatus(PROCESS_STATUS.PROCESSING_CONNECTED);

                // The sync starts 500 ms after services are discovered; being on mDeviceHandler,
                // it is cancelled if onDestroy runs first.
                mDeviceHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSyncDeviceData();
                    }
                }, 500);
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                String uuid = intent.getStringExtra("com.example.bluetooth.le.EXTRA_UUID_CHAR");
                Logger.t(TAG, 1).v("Received from uuid: " + uuid);
                byte[] dataRaw = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA_RAW");
                if (dataRaw != null) {
                    // Data is forwarded only after the CONNECTED status has set bDeviceConnected.
                    if (bDeviceConnected) {
                        Logger.t(TAG, 1).v("Received data length: " + dataRaw.length);
                        onDataReceived(dataRaw, dataRaw.length);
                    }
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTING".equals(action)) {
                updateStatus(PROCESS_STATUS.PROCESSING_CONNECTING);
            }
        }
    };

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        /**
         * 连接蓝牙服务
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Logger.t(TAG, 1).d("onServiceConnected: Bluetooth service connected.");
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If the service cannot set up Bluetooth, the screen closes instead of syncing.
            if (!mBluetoothLeService.initialize()) {
                Logger.t(TAG, 1).e("onServiceConnected: Unable to initialize Bluetooth");
                finish();
                return;
            }
            // Automatically connects to the device upon successful start-up initialization.
            Logger.t(TAG, 1).i("onServiceConnected: startSyncData");
            // If the device is already bonded, the call in onCreate reaches connectDeviceService
            // before the bind completes and stops at its null check, so this call makes the
            // connection. If the device is not bonded, this call restarts the bonding thread.
            startSyncData();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.t(TAG, 1).e("onServiceDisconnected：Bluetooth service disconnected.");
            mBluetoothLeService = null;
        }
    };

    protected void processInitTask() {
    }

    @Override
    public void setContentView() {

    }

    @Override
    public void findIDs() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {

    }

    /**
     * Lists every action the receiver compares against; an action left out here is never delivered
     * to it.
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

    /**
     * Bond a bluetooth device
     *
     * @param device
     * @param isAutoConnect
     * @return true for bond device successful
     */
    private boolean autoBondDevice(final BluetoothDevice device, final boolean isAutoConnect) {
        // Already bonded: returns true so the caller connects at once.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            return true;
        }
        // Only one bonding thread is kept; the earlier one is interrupted and dropped before a new
        // one starts.
        if (null != mBindThread) {
            mBindThread.interrupt();
            mBindThread = null;
        }

        mBindThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isAutoBondAttempted = false;
                long sTime = System.currentTimeMillis() / 1000;
                long sysTime = System.currentTimeMillis() / 1000;

                // Polls for up to 180 s. On bonding it posts message 21 to mHandler so the connect
                // runs on the UI thread; on timeout it posts an error status to the UI thread.
                while (sysTime - sTime <= 180) {
                    Thread.yield();
                    int bondState = device.getBondState();
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        Logger.t(TAG, 1).d("bind device success: " + device.getName());
                        if (isAutoConnect) {
                            Message msg = new Message();
                            msg.what = 21;
                            mHandler.sendMessage(msg); // 自动连接设备的服务
                        }
                        return;
                    }
                    // Bonding is attempted once per thread and only from BOND_NONE; while the
                    // state is BOND_BONDING the loop just keeps polling.
                    if (BluetoothDevice.BOND_NONE == bondState && !isAutoBondAttempted) {
                        try {
                            Logger.t(TAG, 1).d("auto bind device " + device.getName());
                            // Calls setPin with a fixed PIN and then createBond, both through
                            // reflection. Either call can throw if the method is missing or the
                            // invoked call fails.
                            autoBond(device.getClass(), device);
                            createBond(device.getClass(), device);
                        } catch (Exception e) {
                            // may be popup dialog to bond.
                            Intent result = new Intent();
                            result.putExtra(BluetoothState.EXTRA_DEVICE_ADDRESS, device.getAddress());
                            // On such a failure the service is asked to connect anyway, and this
                            // thread does not try bonding again.
                            boolean bRet = mBluetoothLeService.connect(device.getAddress());
                            Logger.t(TAG, 6).e(e, "try system bind device, bondState: " + bRet);
                        }
                        isAutoBondAttempted = true;
                    }
                    sysTime = System.currentTimeMillis() / 1000;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus(PROCESS_STATUS.PROCESSING_ERROR,
                                getResources().getString(R.string.device_autobond_error));
                    }
                });
            }
        });
        mBindThread.setDaemon(true);
        mBindThread.start();

        // False means bonding is still in progress. The connection then comes from the thread's
        // message 21, not from the caller.
        return false;
    }

    /**
     * Auto bind bluetooth device.
     *
     * @param cls
     * @param btDev
     * @return true for bond device successful
     * @throws Exception
     */
    private boolean autoBond(@SuppressWarnings("rawtypes") Class cls, BluetoothDevice btDev) throws Exception {
        // Looks up setPin(byte[]) on the device class at run time and invokes it; if the method is
        // absent, getMethod throws NoSuchMethodException.
        Method autoBondMethod = cls.getMethod("setPin", byte[].class);
        Boolean result = (Boolean) autoBondMethod.invoke(btDev, "0000".getBytes());
        return result;
    }

    /**
     * Create a bluetooth device.
     *
     * @param cls
     * @param btDev
     * @return true for bond device successful
     * @throws Exception
     */
    private boolean createBond(@SuppressWarnings("rawtypes") Class cls, BluetoothDevice btDev) throws Exception {
        // Invokes createBond() by reflection and returns its answer, while the polling loop
        // separately watches the real bond state.
        Method createBondMethod = cls.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDev);
        return returnValue.booleanValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_detail); // 包活血压、血氧、脉率
        // Binding completes asynchronously, so mBluetoothLeService stays null until
        // onServiceConnected runs.
        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);

        mPackManager = new DevicePackManager();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // 传过来的device
            mCurrentDevice = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);
            if (mCurrentDevice == null) {
                finish();
                return;
            }

            String deviceName = mCurrentDevice.getName();
            // An empty device name falls back to the EXTRA_device_name extra; if both are empty,
            // the screen closes.
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = bundle.getString("EXTRA_device_name");
            }
            if (TextUtils.isEmpty(deviceName)) {
                finish();
                return;
            }

            mDeviceData.name = deviceName;
            mDeviceData.did = mCurrentDevice.getAddress();

            // The name prefix picks the model: SpO202 gives type 1, SpO209 gives type 2, and any
            // other name keeps the type DeviceData starts with.
            if (deviceName.startsWith("SpO202")) {
                mDeviceData.deviceType = 1;
            } else if (deviceName.startsWith("SpO209")) {
                mDeviceData.deviceType = 2;
            }
        }

        showProgressNotify(R.string.loading);
        initWidgets();
        startSyncData();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        // Paired with the unregister in onPause, so GATT events are handled only while the screen
        // is in front.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        PowerManager powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        // A screen-bright wake lock keeps the screen on. Each resume creates and acquires a new
        // lock, and onPause releases it.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "SSP-PLUS");
        mWakeLock.acquire();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    /**
     * Must run after setContentView and after onCreate has filled in mDeviceData, since it shows
     * the name, address and type-specific label and image.
     */
    private void initWidgets() {
        mPulseRate = (TextView) findViewById(R.id.device_pulse_rate);
        mSpo2 = (TextView) findViewById(R.id.device_spo2);
        mBloodPressure = (TextView) findViewById(R.id.device_blood_pressure);
        mDeviceStatus = (TextView) findViewById(R.id.device_status);

        mdeviceSyncStatus = findViewById(R.id.device_sync_status);
        mSync = (TextView) findViewById(R.id.device_sync);
        mSyncRetry = (TextView) findViewById(R.id.device_sync_retry);
        collecttime = ((TextView) findViewById(R.id.collecttime));
        uploadtime = ((TextView) findViewById(R.id.uploadtime));
        ll_inittime = (LinearLayout) findViewById(R.id.ll_inittime);

        mDeviceName = (TextView) findViewById(R.id.device_name);
        mDeviceSN = (TextView) findViewById(R.id.device_id);
        mDeviceImage = (ImageView) findViewById(R.id.device_img);
        mDeviceSN.setText(mDeviceData.name);

        TextView deviceID = (TextView) findViewById(R.id.device_bt_id);
        deviceID.setText(mDeviceData.did);

        if (mDeviceData.deviceType == 1) {
            mDeviceName.setText(R.string.device_1);
            mDeviceImage.setImageResource(R.drawable.deviceimage1);
        } else if (mDeviceData.deviceType == 2) {
            mDeviceName.setText(R.string.device_2);
            mDeviceImage.setImageResource(R.drawable.deviceimage2);
        }

        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.sync_data);
        mProgressLayout = findViewById(R.id.device_sync_progress);

        // A manual sync works only while connected and not already transferring. The button
        // disables itself until the CONNECTED status enables it again.
        mSync.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bDeviceConnected && !bDeviceTransfer) {
                    v.setEnabled(false);
                    updateStatus(PROCESS_STATUS.PROCESSING_ONLINE);
                    startSyncDeviceData();
                } else {
                    showInfoNotify(R.string.sync_data_waiting);
                }
            }
        });

        updateStatus(PROCESS_STATUS.PROCESSING_CONNECTING);
    }

    /**
     * 连接服务
     *
     * @return
     */
    private boolean startSyncData() {
        // While bHasOldData is set, after a failed upload, no new sync begins.
        if (bHasOldData) {
            displayProgress(PROCESS_STATUS.PROCESSING_HASOLDDATA);
            return false;
        } else {
            displayProgress(PROCESS_STATUS.PROCESSING_BONDDEVICE);

            if (false == autoBondDevice(mCurrentDevice, true)) {
                return false;
            }
            // The method returns true once the connect has been requested, whatever
            // connectDeviceService returned. It returns false both while bonding runs and when old
            // data blocks the sync.
            connectDeviceService();
            return true;
        }
    }

    /**
     * 连接设备的服务
     *
     * @return
     */
    private boolean connectDeviceService() {
        if (bHasOldData) {
            displayProgress(PROCESS_STATUS.PROCESSING_HASOLDDATA);

            return false;
        } else {
            // Returns false before the service is bound; nothing here schedules another try.
            if (null == mBluetoothLeService) {
                return false;
            }
            updateStatus(PROCESS_STATUS.PROCESSING_CONNECTING);
            // Connection progress from here on arrives as broadcasts handled by
            // mGattUpdateReceiver.
            boolean boolBlueDevice = mBluetoothLeService.connect(mCurrentDevice.getAddress());
            Logger.t(TAG, 1).d("Connect device service, result=" + boolBlueDevice);
            return boolBlueDevice;
        }
    }

    /**
     * 断开设备的服务
     *
     * @return
     */
    private boolean disconnectDeviceService() {
        if (mBluetoothLeService == null) {
            return false;
        }
        // The disconnect runs 500 ms later (5 * 100) on the main looper. The method returns true
        // as soon as the disconnect is scheduled, and bDeviceConnected is cleared only when the
        // delay ends.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.disconnect();
                }
                bDeviceConnected = false;
            }
        }, 5 * 100L);
        Logger.t(TAG, 1).d("DisConnect device service");
        return true;
    }

    private void startSyncDeviceData() {
        // Each start assumes the older path until the fragment-path time reply sets this flag
        // again.
        this.mGradeOnePlus = false;
        if (bHasOldData) {
            displayProgress(PROCESS_STATUS.PROCESSING_HASOLDDATA);
            return;
        }
        // A session that already succeeded or found no data is not restarted. Otherwise the
        // collect timer starts and the date command opens the exchange.
        if (!bSuccess && !bNoData) {
            mStartCollectTime = System.currentTimeMillis();
            syncDate();
        }
    }

    private void displayProgress(PROCESS_STATUS statusType) {
        displayProgress(statusType, "");
    }

    @SuppressWarnings("unused")
    private void displayProgress(PROCESS_STATUS statusType, String SN) {
        // No notice is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        // Statuses without a case here (CONNECTED, SYNC, SYNCERROR, ONLINE, OFFLINE, RETRY) show
        // no notice.
        switch (statusType) {
            case PROCESSING_UPLOADING:
                showProgressNotify(getString(R.string.upload_collect_data) + SN + "...");
                break;
            case PROCESSING_DATAGEN:
                showProgressNotify(getString(R.string.process_collect_data) + SN + "...");
                break;
            case PROCESSING_ERROR:
                showFailureNotify(getString(R.string.device_collect_error) + SN + "...");
                break;
            case PROCESSING_NODATA:
                showInfoNotify(getString(R.string.device_collect_nodata) + SN + "...");
                break;
            case PROCESSING_SPO2:
                showProgressNotify(getString(R.string.get_spo2_data) + SN + "...");
                break;
            case PROCESSING_PULSE:
                showProgressNotify(getString(R.string.get_pulse_data) + SN + "...");
                break;
            case PROCESSING_SUCCESS:
                showSuccessNotify(getString(R.string.device_collect_success) + SN + "...");
                break;

            // Connecting and disconnect notices are suppressed once the session has ended in
            // success or no data; after that, a disconnect only hides the progress notice.
            case PROCESSING_CONNECTING:
                if (!bSuccess && !bNoData) {
                    showProgressNotify(getString(R.string.device_connect_trying) + SN + "...");
                }
                break;
            case PROCESSING_DISCONNECTED: {
                if (!bSuccess && !bNoData)
                    showFailureNotify(getString(R.string.device_connect_error) + SN + "...");
                else
                    hideProgressNotify();
            }
            break;
            case PROCESSING_OLDDATA:
                showProgressNotify(getString(R.string.upload_old_data) + SN + "...");
                break;
            case PROCESSING_OLDDATASUCESS:
                showSuccessNotify(getString(R.string.upload_old_data_success) + SN + "。");
                break;
            case PROCESSING_HASOLDDATA:
                showInfoNotify(getString(R.string.upload_old_data_first) + SN + "。");
                break;
            case PROCESSING_BONDDEVICE:
                showProgressNotify(getString(R.string.device_autobond_trying) + SN + "...");
                break;
        }
    }

    /**
     * All seven sync-area views are hidden before resID is shown, so each call leaves just that
     * one of them visible.
     */
    private void showStatusLabel(int resID) {
        hideView(R.id.device_sync_process);
        hideView(R.id.device_sync_status);
        hideView(R.id.device_sync_retry);
        hideView(R.id.device_sync);

        hideView(R.id.device_sync_nodata);
        hideView(R.id.device_sync_point_data);
        hideView(R.id.device_sync_progress);
        showView(resID);
    }

    private void updateStatus(PROCESS_STATUS statusType) {
        updateStatus(statusType, "");
    }

    @SuppressWarnings("unused")
    private void updateStatus(PROCESS_STATUS statusType, String SN) {
        // Returns before touching any views once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // The notice is shown first, then the status-specific state changes below are applied.
        displayProgress(statusType, SN);
        switch (statusType) {
            case PROCESSING_CONNECTING:
                // The status line's text and colour change on every call, even after the session
                // has ended; the flags change only while the session is still open.
                mDeviceStatus.setText(R.string.device_connecting);
                mDeviceStatus
                        .setTextColor(Color.parseColor("#88cb00"));

                if (!bSuccess && !bNoData) {
                    bDeviceConnected = false;
                    bDeviceTransfer = false;
                    showStatusLabel(R.id.device_sync_process);
                }
                break;
            case PROCESSING_CONNECTED:
                mDeviceStatus.setText(R.string.device_on_line);
                mDeviceStatus
                        .setTextColor(Color.parseColor("#2995f7"));

                if (!bSuccess && !bNoData) {
                    bDeviceConnected = true;
                    showStatusLabel(R.id.device_sync_process);
                    mSync.setEnabled(true);
                }
                break;
            case PROCESSING_RETRY:
                // Five reconnects are allowed. Across five errors mRetry goes from 0 to 5, and the
                // sixth error resets it, disconnects and shows the retry label.
                if (!bSuccess && !bNoData) {
                    if (mRetry < 5) {
                        mRetry++;
                        connectDeviceService();
                    } else {
                        mRetry = 0;
                        disconnectDeviceService();
                        showStatusLabel(R.id.device_sync_retry);
                    }
                }
                break;
            case PROCESSING_SYNCERROR:
                if (!bSuccess && !bNoData) {
                    // A sync error also ends the transfer flag, so the sync button works again
                    // after reconnecting.
                    bDeviceTransfer = false;
                    if (mRetry < 5) {
                        mRetry++;
                        connectDeviceService();
                    } else {
                        mRetry = 0;
                        disconnectDeviceService();
                        showStatusLabel(R.id.device_sync_retry);
                    }
                }
                break;
            case PROCESSING_NODATA:
                if (!bSuccess && !bNoData) {
                    // No data ends the session: the dashboard shows dashes and the device is
                    // disconnected.
                    bNoData = true;
                    Logger.t(TAG, 1).d("no device data");
                    showStatusLabel(R.id.device_sync_nodata);
                    setDashboardData("--", "--");
                    disconnectDeviceService();
                }
                break;
            case PROCESSING_SYNC:
                if (!bSuccess && !bNoData) {
                    bDeviceTransfer = true;
                    showStatusLabel(R.id.device_sync_process);
                }
                break;
            case PROCESSING_DISCONNECTED:
                mDeviceStatus.setText(R.string.device_off_line);
                mDeviceStatus
                        .setTextColor(Color.parseColor("#A8A8A8"));
                if (!bSuccess && !bNoData) {
                    bDeviceConnected = false;
                    bDeviceTransfer = false;
                    showStatusLabel(R.id.device_sync_retry);
                }
                break;
            case PROCESSING_SUCCESS:
                // The first success ends the session. Later calls, including the RETRY and ERROR
                // statuses sent by UploadResult, find bSuccess set and only show their notices.
                if (!bSuccess && !bNoData) {
                    bSuccess = true;// 上传成功判断
                    Logger.t(TAG, 1).d("upload device data successful ");
                    if (bCanceled) {
                        showStatusLabel(R.id.device_sync_retry);
                    } else {
                        showStatusLabel(R.id.device_sync_status);
                    }
                    disconnectDeviceService();
                }
                break;
            case PROCESSING_OFFLINE:
                // Besides disconnecting, OFFLINE disables the sync button.
                if (!bSuccess && !bNoData) {
                    disconnectDeviceService();
                    showStatusLabel(R.id.device_sync_retry);
                    disableView(R.id.device_sync);
                }
                break;
            case PROCESSING_ERROR: {
                if (!bSuccess && !bNoData) {
                    // An error resets the retry count, so a later manual retry starts with five
                    // fresh reconnects.
                    mRetry = 0;
                    disconnectDeviceService();
                    showStatusLabel(R.id.device_sync_retry);
                }
            }
            break;
            case PROCESSING_ONLINE:
                if (!bSuccess && !bNoData) {
                    showStatusLabel(R.id.device_sync_process);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.device_sync_retry:
                // Retry starts over with a fresh count and connects directly, without going
                // through bonding again.
                mRetry = 0;
                connectDeviceService();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the screen interrupts the bonding thread and forgets it.
        if (mBindThread != null) {
            mBindThread.interrupt();
            mBindThread = null;
        }
    }

    @Override
    public void onDestroy() {
        // Pending delayed sync steps on mDeviceHandler are dropped before the service is
        // disconnected and unbound.
        mDeviceHandler.removeCallbacksAndMessages(null);
        // disconnect device.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
        }
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        mBluetoothLeService = null;
        super.onDestroy();
        delTime = 0;
    }

    @Override
    public void onDataReceived(byte[] data, String message) {
    }

    /**
     * 同步版本号
     */
    private void syncVersion() {
        // The version request is sent only when arrangeMessage has filled mDeviceDataIW. Otherwise
        // the session ends with no data and the collect time is shown at once.
        if (mPackManager.mDeviceDataIW != null) {
            byte[] arrayOfByte = DeviceCommand.REQUEST_VERSION_INFO();
            mBluetoothLeService.write(arrayOfByte);
        } else {
            updateStatus(PROCESS_STATUS.PROCESSING_NODATA);
            mEndCollectTime = System.currentTimeMillis();
            collecttime.setText(Utils.getTimeDifference(mStartCollectTime, mEndCollectTime));
        }
    }

    /**
     * 同步数据
     */
    private void syncData() {
        byte[] arrayOfByte = DeviceCommand.REQUEST_DATA(0, false);
        Logger.t(TAG, 1).d("请求同步数据 : " + ByteUtils.byteArrayToHexString(arrayOfByte));
        mBluetoothLeService.write(arrayOfByte);
    }

    /**
     * 同步时间
     */
    private void syncTime() {
        // Sent after the date reply (-78); the time reply (-79) then starts the data request.
        byte[] arrayOfByte = DeviceCommand.SET_TIME();
        Logger.t(TAG, 1).d("syncTime: " + ByteUtils.byteArrayToHexString(arrayOfByte));
        mBluetoothLeService.write(arrayOfByte);
    }

    /**
     * 同步日期
     */
    private void syncDate() {
        // Opens the exchange. An older-path date reply (-78) leads to syncTime. Unless oneplues is
        // set, the new-generation time command follows 2 s later, and its reply (99) starts the
        // fragment path instead.
        byte[] arrayOfByte = DeviceCommand.SET_DATE();
        Logger.t(TAG, 1).d("syncDate: " + ByteUtils.byteArrayToHexString(arrayOfByte));
        mBluetoothLeService.write(arrayOfByte);

        if (!oneplues) {
            mDeviceHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncNewTime();
                }
            }, 2000);
        }
    }

    private void handShakeDevice(byte[] data) {
        Logger.t(TAG, 1).d("handShakeDevice: 设备校验为：新一代设备");
        // The handshake is built from the SpO2 segment that has just been received.
        byte[] arrayOfByte = DeviceCommand.device_Handshake_new(data);
        mBluetoothLeService.write(arrayOfByte);
    }

    private void syncNewTime() {
        Logger.t(TAG, 1).d("syncNewTime: 新一代设备校时");
        byte[] arrayOfByte = DeviceCommand.set_time_new();
        mBluetoothLeService.write(arrayOfByte);
    }

    /**
     * Asks whether a fragment type has stored data: the reply is 117 or 101 for pulse, and 118 or
     * 102 for SpO2.
     */
    private void syncFragmentSize(FRAGMENT_TYPE continuous_type) {
        byte[] arrayOfByte = DeviceCommand.query_Continuous_Data(continuous_type.value());
        mBluetoothLeService.write(arrayOfByte);
    }

    private void syncFragmentData(FRAGMENT_TYPE continuous_type, OPERATE_TYPE operate_type) {
        byte[] arrayOfByte = null;
        // MOVE has no case here, so asking for it writes nothing.
        switch (continuous_type) {
            case PULSE:
                arrayOfByte = DeviceCommand.get_Pulse_Rate(operate_type.value());
                break;
            case SPO2:
                arrayOfByte = DeviceCommand.get_Pulse_Oxygen(operate_type.value());
                break;
        }

        if (arrayOfByte != null) {
            mBluetoothLeService.write(arrayOfByte);
        }
    }

    /**
     * 当非1+精灵与1+精灵采集完数据后，进行相应的处理方式
     */
    private void finishDeviceFragmentData() {
        // The collect timer stops here whether or not any data was found.
        mEndCollectTime = System.currentTimeMillis();
        setTime(collecttime, Utils.getTimeDifference(mStartCollectTime, mEndCollectTime));

        // Any one of the device record, a non-empty SpO2 segment or a non-empty pulse segment
        // counts as data.
        boolean noData = true;
        if (mPackManager.mDeviceDataIW != null) {
            noData = false;
        }
        if (mPackManager.mSpo2h != null && mPackManager.mSpo2h.Spo2Segment != null
                && mPackManager.mSpo2h.Spo2Segment.length > 0) {
            Logger.t(TAG, 1).i("Get SPO2 Data time: %d %d %d %d %d %d", mPackManager.mSpo2h.Spo2Time[0],
                    mPackManager.mSpo2h.Spo2Time[1], mPackManager.mSpo2h.Spo2Time[2], mPackManager.mSpo2h.Spo2Time[3],
                    mPackManager.mSpo2h.Spo2Time[4], mPackManager.mSpo2h.Spo2Time[5]);
            Logger.t(TAG, 1).i("Get SPO2 Data Length: " + mPackManager.mSpo2h.Spo2Segment.length);
            noData = false;
        }

        if (mPackManager.mSpo2h != null && mPackManager.mSpo2h.PulseSegment != null
                && mPackManager.mSpo2h.PulseSegment.length > 0) {
            Logger.t(TAG, 1).i("Get PULSE Data Length: " + mPackManager.mSpo2h.PulseSegment.length);
            noData = false;
        }
        if (noData) {
            updateStatus(PROCESS_STATUS.PROCESSING_NODATA);
        } else {
            // 数据上传
            finishDeviceDataCollect(PROCESS_STATUS.PROCESSING_SUCCESS);
        }
    }

    private void finishDeviceDataCollect(PROCESS_STATUS statusType) { // 处理数据，生成
        finishDeviceDataCollect(statusType, "");
    }

    private void finishDeviceDataCollect(PROCESS_STATUS statusType, String SN) {
        if (statusType == PROCESS_STATUS.PROCESSING_SUCCESS) {
            Logger.t(TAG, 1).i("Prepare to upload device data ...");

            // The fragment path uploads whatever finishDeviceFragmentData found. The older path
            // also needs the saved value list, and without it the result is no data.
            if (mGradeOnePlus) {
                uploadDeviceData(SN);
            } else {
                if (mPackManager.mSaveDeviceDataIW != null && mPackManager.mSaveDeviceDataIW.valueList != null) {
                    Logger.t(TAG, 1).d("upload device data ...");
                    uploadDeviceData(SN);
                } else {
                    updateStatus(PROCESS_STATUS.PROCESSING_NODATA, SN);
                }
            }
        } else {
            updateStatus(statusType, SN);
        }
    }

    private void delFragmentData(FRAGMENT_TYPE continuous_type) {
        // Delete replies are -64 (success) or -62 (failure) for pulse, and -63 or -61 for SpO2.
        byte[] value = DeviceCommand.delete_Continuous_Data(continuous_type.value());
        mBluetoothLeService.write(value);
    }

    /**
     * 清除
     */
    private void deleteData() {
        // The fragment path deletes pulse first, and its success reply then triggers the SpO2
        // delete.
        if (mGradeOnePlus) {
            delFragmentData(FRAGMENT_TYPE.PULSE);
        } else {
            final boolean bevice_low_power = true;
            byte[] arrayOfByte = DeviceCommand.DELETE_DATA(0, bevice_low_power);
            mBluetoothLeService.write(arrayOfByte);
            Logger.t(TAG, 1).d("deleteData: " + ByteUtils.byteArrayToHexString(arrayOfByte));
        }
    }

    private void setDashboardData(final String spo2, final String pulse) {
        // The labels are set on the UI thread because this method also runs from the background
        // task that builds the upload record.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSpo2.setText("" + spo2);
                mPulseRate.setText("" + pulse);
            }
        });
        MyDeviceData deviceData = getLastSaveDeviceData();
        deviceData.spo2 = "" + spo2;
        deviceData.pulseRate = "" + pulse;
    }

    /**
     * Writes each of the first lenght bytes as two uppercase hex digits; lenght must not exceed
     * the array length. For byte -1, k & 0xF0 is 0xF0, which shifts down to 15, and k & 0xF is 15,
     * giving FF.
     */
    public static String byteArrayToHexString(byte[] arrayOfByte, int lenght) {
        StringBuilder localStringBuilder = new StringBuilder();
        int i = 0;
        for (int j = 0; j < lenght; ++j) {
            Logger.t(TAG, 1).i("脉率ceshi" + i++);
            int k = arrayOfByte[j];
            localStringBuilder.append("0123456789ABCDEF".charAt((k & 0xF0) >> 4));
            localStringBuilder.append("0123456789ABCDEF".charAt(k & 0xF));
        }
        return localStringBuilder.toString();
    }

    /**
     * 接收数据
     *
     * @param receiveData
     * @param length
     */
    @Override
    public void onDataReceived(byte[] receiveData, int length) {

        if (receiveData == null) {
            return;
        }
        try {
            // 收完数据后进行处理
            byte result = mPackManager.arrangeMessage(receiveData, length);
            // Codes are signed bytes, while this log prints them unsigned, so case -126 appears
            // here as 130.
            Logger.t(TAG, 1).d("device response result  " + (0xFF & result) + " length " + length + " 0x18 = " + (result == 24));
            switch (result) {
                case -126: // 脉率数据接收中
                    Logger.t(TAG, 1).i(" 脉率数据接收中 ...");
                    break;
                // After the pulse segment, the SpO2 storage size is queried next.
                case -125: // 脉率数据接收完毕
                    Logger.t(TAG, 1).i(" 脉率数据接收完毕, 开始获取血氧存储信息 ...");
                    syncFragmentSize(FRAGMENT_TYPE.SPO2);
                    break;
                case -110: // 血氧数据接收中
                    Logger.t(TAG, 1).i("血氧数据接收中 ...");
                    break;

                case -109: // 血氧数据接收完毕
                    Logger.t(TAG, 1).i("血氧数据接收完毕 ...");
                    // The finished SpO2 segment is the input for the new handshake, which is
                    // answered by 53 or 54.
                    byte[] arrayTemp = mPackManager.mSpo2h.Spo2Segment;// 血氧
                    handShakeDevice(arrayTemp);// 握手
                    Logger.t(TAG, 1).d("握手数据" + ByteUtils.byteArrayToHexString(arrayTemp));

                    break;
                // The older path is done here: the data is checked and uploaded, and the device is
                // disconnected 3 s later.
                case -82: // 清除数据成功
                    Logger.t(TAG, 1).d("清除数据成功");
                    finishDeviceFragmentData();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            disconnectDeviceService();
                        }
                    }, 3000);
                    break;

                case -94:// 清除数据返回包失败
                    Logger.t(TAG, 6).d("清除数据失败");
                    // Allows up to three retries: at delTime 0, 1 and 2 the delete is retried and
                    // the count goes up. The fourth failure counted asks the user and resets the
                    // count, and the counter is shared with the fragment delete failures.
                    if (delTime < 3) {
                        Log.d("SSP-PLUS", "onDataReceived: 清除数据失败");
                        deleteData();
                        delTime++;
                    } else {
                        Log.d("SSP-PLUS", "onDataReceived: 不删数据上传");
                        noDelUploadData();
                        delTime = 0;
                    }
                    break;
                case 24: // 开始获取version
                    Logger.t(TAG, 1).d("开始获取version");
                    syncVersion();
                    break;
                case -119: // 获取到version
                    int version = mPackManager.mDeviceDataIW.Version;
                    Logger.t(TAG, 1).d("获取到version" + version);
                    Log.d("SSP-PLUS", "onDataReceived: " + version);
                    // Versions above 70 get the older handshake, built from the saved SpO2 value;
                    // other versions skip straight to deleting the data.
                    if (version > 70) {

                        byte[] arrayOfByte = DeviceCommand.device_Handshake_old(mPackManager.mSaveDeviceDataIW.getSpO2());
                        mBluetoothLeService.write(arrayOfByte);
                    } else {
                        deleteData();
                    }
                    break;
                case 32: // 握手成功
                    deleteData();
                    Logger.t(TAG, 1).d("握手成功...");
                    break;
                case 53: // 新一代设备握手成功
                    deleteData();
                    Logger.t(TAG, 1).d("新一代设备握手成功，开始同步时间...");
                    break;
                case -79: // 校对时间成功
                    Logger.t(TAG, 1).d("校对时间成功");
                    // The older time reply commits the session to the older path, and the data
                    // request follows.
                    mGradeOnePlus = false;
                    oneplues = false;
                    updateStatus(PROCESS_STATUS.PROCESSING_SYNC);
                    displayProgress(PROCESS_STATUS.PROCESSING_SPO2);
                    syncData();
                    break;
                case 33: // 校对时间失败
                    Logger.t(TAG, 6).e("校对时间失败");
                    // Date, time and data failures all go through SYNCERROR, which reconnects up
                    // to five times.
                    updateStatus(PROCESS_STATUS.PROCESSING_SYNCERROR, getString(R.string.adjust_time_error_tip));
                    break;

                case -78: // 校对日期成功
                    Logger.t(TAG, 1).d("校对日期成功");
                    syncTime();
                    break;
                case 34: // 校对日期失败
                    Logger.t(TAG, 6).e("校对日期失败");
                    updateStatus(PROCESS_STATUS.PROCESSING_SYNCERROR, getString(R.string.adjust_date_error_tip));
                    break;
                case 35: // 数据同步失败
                    Logger.t(TAG, 6).e("数据同步失败");
                    updateStatus(PROCESS_STATUS.PROCESSING_SYNCERROR, getString(R.string.sync_data_error_tip));
                    break;

                case 54: // 新一代设备握手失败
                    // A failed new handshake is only logged; nothing further is sent.
                    Logger.t(TAG, 1).d("尝试新一代设备握手失败...");
                    break;
                case 118: // 血氧有数据
                    Logger.t(TAG, 1).d("血氧有数据...");
                    displayProgress(PROCESS_STATUS.PROCESSING_SPO2);
                    syncFragmentData(FRAGMENT_TYPE.SPO2, OPERATE_TYPE.START);
                    break;
                case 102: // 血氧无数据
                    Logger.t(TAG, 1).d("血氧无数据...");
                    // With no SpO2 data, the flow skips straight to deleting.
                    deleteData();
                    break;
                case 99: // 新一代设备同步时间成功
                    Logger.t(TAG, 1).d("新一代设备同步时间成功...");
                    // From here on the fragment path runs: the pulse size is queried first, then
                    // SpO2.
                    mGradeOnePlus = true;
                    syncFragmentSize(FRAGMENT_TYPE.PULSE);
                    break;
                case 100: // 新一代设备同步时间失败
                    Logger.t(TAG, 1).d("新一代设备同步时间失败...");
                    updateStatus(PROCESS_STATUS.PROCESSING_SYNCERROR);
                    break;
                case 117: // 脉率有数据
                    Logger.t(TAG, 1).d("脉率有数据...");
                    displayProgress(PROCESS_STATUS.PROCESSING_PULSE);
                    syncFragmentData(FRAGMENT_TYPE.PULSE, OPERATE_TYPE.START);
                    break;
                case 101: // 脉率无数据
                    Logger.t(TAG, 1).d("脉率无数据, 开始获取血氧存储信息...");
                    syncFragmentSize(FRAGMENT_TYPE.SPO2);
                    break;
                case -64: // 连续脉率删除成功
                    Logger.t(TAG, 1).i("连续脉率删除成功");
                    // Pulse has been deleted, so SpO2 is deleted next.
                    delFragmentData(FRAGMENT_TYPE.SPO2);
                    break;
                case -63: // 连续血氧删除成功
                    Logger.t(TAG, 1).i("连续血氧删除成功");
                    // With both fragments deleted, the data is checked and uploaded.
                    finishDeviceFragmentData();
                    break;
                case -62: // 连续脉率删除失败
                    Logger.t(TAG, 1).i("连续脉率删除失败");
                    if (delTime < 3) {
                        Log.d("SSP-PLUS", "onDataReceived: 删除脉率失败");
                        deleteData();
                        delTime++;
                    } else {
                        Log.d("SSP-PLUS", "onDataReceived: 不删脉率数据上传");
                        noDelUploadData();
                        delTime = 0;
                    }
                    break;
                case -61: // 连续血氧删除失败
                    Logger.t(TAG, 1).i("连续血氧删除失败");
                    if (delTime < 3) {
                        Log.d("SSP-PLUS", "onDataReceived: 删除血氧失败");
                        deleteData();
                        delTime++;
                    } else {
                        Log.d("SSP-PLUS", "onDataReceived: 不删血氧数据上传");
                        noDelUploadData();
                        delTime = 0;
                    }
                    break;

            }

        } catch (Exception e) {
            // Any exception in parsing or in a step ends in the ERROR status, which resets retries
            // and disconnects unless the session has already ended.
            Logger.t(TAG, 6).e(e, "SDK 处理数据错误");
            finishDeviceDataCollect(PROCESS_STATUS.PROCESSING_ERROR);
        }
    }

    /**
     * Time of the last Back press that showed the warning toast; onKeyDown compares it against
     * 2000 ms.
     */
    private long exitTime = 0;

    /**
     * 不删血氧,脉率上传数据
     */
    private void noDelUploadData() {
        // Shown after repeated delete failures. The positive button resets the count and tries the
        // delete again. The negative button leaves the data on the device and goes on to check and
        // upload it. Cancelling the dialog sends nothing further.
        AlertDialog.Builder delDialog = new AlertDialog.Builder(this);
        delDialog.setTitle("是否继续删除");
        delDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                delTime = 0;
                deleteData();

            }
        });
        delDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishDeviceFragmentData();
            }
        });
        delDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        delDialog.create().show();
    }

    @Override
    public void onServiceStateChanged(int state) {
        Logger.t(TAG, 1).d("onServiceStateChanged: " + state);
        // State 0 is handled as disconnected, 2 as connecting and 3 as connected. The connected
        // case also arms the double-Back guard and starts a sync.
        if (state == 0) {
            canreturn = false;
            updateStatus(PROCESS_STATUS.PROCESSING_DISCONNECTED);
        }
        if (state == 2) {
            updateStatus(PROCESS_STATUS.PROCESSING_CONNECTING);
        }
        if (state == 3 && FirstConnect == 0) {
            canreturn = true;
            updateStatus(PROCESS_STATUS.PROCESSING_CONNECTED);
            startSyncDeviceData();
        }
    }

    /**
     * 服务器返回数据后显示脉率、血氧、血压
     *
     * @param responseDeviceData 服务器返回的数据
     */
    private void fillResult(final ResponseDeviceData responseDeviceData) {
        // A null response is ignored; otherwise the three values are set on the UI thread.
        if (responseDeviceData == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPulseRate.setText(responseDeviceData.pulse.value);
                mSpo2.setText(responseDeviceData.spo2.value);
                mBloodPressure.setText(responseDeviceData.bp.value);
            }
        });
    }

    /**
     * 在UI线程设置文本
     *
     * @param arg
     */
    private void setTime(final TextView text, final String arg) {
        // Lets code running off the UI thread set a label safely.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                text.setText(arg);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a live transfer Back closes the screen at once. During one, Back must be pressed
        // twice within 2 s; for example, presses at 0 s and 1.5 s exit, while 0 s and 2.5 s show
        // the toast again.
        if (!canreturn && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再次点击将退出影响传输", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private NewDeviceSpo2Data genSpo2UploadData() {
        // Both segments must be present and non-empty. Otherwise this returns null, which
        // processAllData turns into a record with no spo2, so the upload ends as no data.
        if (mPackManager.mSpo2h == null || mPackManager.mSpo2h.Spo2Segment == null
                || mPackManager.mSpo2h.Spo2Segment.length <= 0 || mPackManager.mSpo2h.PulseSegment == null
                || mPackManager.mSpo2h.PulseSegment.length <= 0) {
            Logger.t(TAG, 1).d("spo2 data is empty");
            return null;
        }

        String verify = "";
        if (mPackManager.mSpo2h.mCodedata != null) {
            verify = ByteUtils.byteArrayToSimpleHexString(mPackManager.mSpo2h.mCodedata).toString();
        }
        Calendar spo2Time = Calendar.getInstance();
        int maxSpo2Length = mPackManager.mSpo2h.Spo2Segment.length;
        int maxPulseLength = mPackManager.mSpo2h.PulseSegment.length;
        int year = mPackManager.mSpo2h.Spo2Time[0];
        // Device years may be two-digit: any value below 100 has 2000 added.
        if (year < 100) {
            year = year + 2000;
        }
        int month = mPackManager.mSpo2h.Spo2Time[1];
        // Device months count from 1 and Calendar months from 0, so 1 becomes 0, and 0 or less is
        // clamped to 0.
        if (month >= 1) {
            month = month - 1;
        } else {
            month = 0;
        }
        spo2Time.set(year, month, mPackManager.mSpo2h.Spo2Time[2], mPackManager.mSpo2h.Spo2Time[3],
                mPackManager.mSpo2h.Spo2Time[4], mPackManager.mSpo2h.Spo2Time[5]);

        Logger.t(TAG, 1).i("SPO2 Data verify code: " + verify);
        Logger.t(TAG, 1).i("SPO2 Data time: " + spo2Time.getTime());
        Logger.t(TAG, 1).i("SPO2 Data Length: %d - %d", maxSpo2Length, maxPulseLength);

        StringBuilder spo2String = new StringBuilder();

        // Equals the shorter of the two lengths: with 5 SpO2 and 3 pulse samples, 3 pairs are
        // used.
        int maxCount = Math.min(Math.min(maxSpo2Length, maxPulseLength), maxSpo2Length);
        short spo2 = 0;
        short pulse = 0;

        String spo2Output = "--";
        String prOutput = "--";
        boolean bFirst = true;
        // Builds one list of spo2,pulse pairs; pairs (97,72) and (98,255) give 97,72,98,255, the
        // layout that element_num 2 describes.
        for (int i = 0; i < maxCount; i++) {
            spo2 = (short) (mPackManager.mSpo2h.Spo2Segment[i] & 0xff);
            pulse = (short) (mPackManager.mSpo2h.PulseSegment[i] & 0xff);
            if (!bFirst) {
                spo2String.append(",");
            }

            spo2String.append(spo2);
            spo2String.append(",");
            spo2String.append(pulse);

            // The dashboard shows the last pair whose pulse is between 1 and 254, and shows its
            // SpO2 only if below 100. With the pairs above it shows 97 and 72; if no pair is valid
            // it shows dashes.
            if (pulse < 255 && pulse > 0) {
                spo2Output = (spo2 < 100) ? ("" + spo2) : "--";
                prOutput = "" + pulse;
            }

            bFirst = false;
        }
        setDashboardData(spo2Output, prOutput);

        NewDeviceSpo2Data result = new NewDeviceSpo2Data();
        // Parsing turns the text back into integers; every token is a number here, because each
        // pair is appended whole.
        String[] tmps = spo2String.toString().split(",");
        result.Data = new ArrayList<>();
        for (int i = 0; i < tmps.length; i++) {
            result.Data.add(Integer.parseInt(tmps[i]));
        }

        result.element_num = 2;
        // Seconds since the epoch, taken from the device's start time read in the phone's default
        // time zone.
        result.start_time = spo2Time.getTimeInMillis() / 1000;
        result.verify = "0a4a0a00257d0c00";
        this.device_version = 999;
        result.version = "" + device_version;
        return result;
    }

    private NewDeviceAllData processAllData(String serialNumber) {
        NewDeviceSpo2Data spo2Data = new NewDeviceSpo2Data();
        // The fragment path uses the segments, and the older path uses the saved value list, with
        // one byte array per sample.
        if (mGradeOnePlus) {
            spo2Data = genSpo2UploadData();
            if (spo2Data == null) {
                // This empty record has no spo2, which uploadDeviceData reports as no data.
                return new NewDeviceAllData();
            }
        } else {
            // On this path finishDeviceDataCollect has already checked that mSaveDeviceDataIW and
            // its valueList exist.
            DeviceDataIW mSaveDeviceData = mPackManager.mSaveDeviceDataIW;

            Calendar spo2Time = Calendar.getInstance();
            Calendar spo2EndTime = Calendar.getInstance();
            int year = mSaveDeviceData._Year;
            if (year < 100) {
                year = year + 2000;
            }
            int month = mSaveDeviceData._Month;
            if (month >= 1) {
                month = month - 1;
            } else {
                month = 0;
            }
            spo2Time.set(year, month, mSaveDeviceData._Day, mSaveDeviceData._Hour, mSaveDeviceData._Min,
                    mSaveDeviceData._Sec);
            spo2EndTime.set(year, month, mSaveDeviceData._Day, mSaveDeviceData._Hour, mSaveDeviceData._Min,
                    mSaveDeviceData._Sec);

            // The end time counts one entry per second, so 600 entries end ten minutes after the
            // start; the end time is only logged.
            spo2EndTime.add(Calendar.SECOND, mSaveDeviceData.valueList.size());
            Logger.t(TAG, 1)
                    .d("Device time: " + spo2Time.getTime() + ", " + spo2EndTime.getTime() + ", current time: " + System.currentTimeMillis());

            Logger.t(TAG, 1).d("upload data length " + mSaveDeviceData.valueList.size());

            StringBuilder spo2String = new StringBuilder();// 血氧数据
            String spo2Output = "--";
            String prOutput = "--";
            short spo2, pulse;
            boolean bFirst = true;
            // An entry shorter than two bytes adds only a separator: entries [97,72], [5] and
            // [98,70] give 97,72,,98,70, and the empty token is skipped when parsing below. Longer
            // entries use just their first two bytes.
            for (byte[] dayValue : mSaveDeviceData.valueList) {
                if (!bFirst) {
                    spo2String.append(",");
                }
                if (dayValue.length >= 2) {
                    spo2 = (short) (dayValue[0] & 0xff);
                    spo2String.append(spo2);
                    spo2String.append(",");

                    pulse = (short) (dayValue[1] & 0xff);

                    spo2String.append(pulse);

                    if (pulse < 255 && pulse > 0) {
                        spo2Output = (spo2 < 100) ? ("" + spo2) : "--";
                        prOutput = "" + pulse;
                    }
                }
                bFirst = false;
            }

            String verify = "";
            if (mPackManager.mSpo2h != null && mPackManager.mSpo2h.mCodedata != null) {
                verify = ByteUtils.byteArrayToSimpleHexString(mPackManager.mSpo2h.mCodedata).toString();
            }
            setDashboardData(spo2Output, prOutput);
            String[] tmps = spo2String.toString().split(",");
            spo2Data.Data = new ArrayList<>();
            for (int i = 0; i < tmps.length; i++) {
                if (!tmps[i].isEmpty()) {
                    spo2Data.Data.add(Integer.parseInt(tmps[i]));
                }
            }

            spo2Data.element_num = 2;
            spo2Data.start_time = spo2Time.getTimeInMillis() / 1000;
            spo2Data.verify = "0a4a0a00257d0c00";
            this.device_version = 999;
            spo2Data.version = "" + device_version;
        }
        // These fields are common to both paths. The patient info gets placeholder values, which
        // the PaientMes result later replaces.
        spo2Data.associate = 0;
        spo2Data.spo2check = 0;
        spo2Data.pulsecheck = 0;
        spo2Data.calibration_mpr = "0";
        spo2Data.mStartCollectTime = mStartCollectTime;
        spo2Data.mEndCollectTime = mEndCollectTime;
        spo2Data.did = mDeviceData.did;
        spo2Data.sn_name = mDeviceData.name;
        spo2Data.deviceType = mDeviceData.deviceType;
        this.allData = new NewDeviceAllData();
        allData.spo2 = spo2Data;
        allData.spo2.PatientInfo = new NewPatientInfo();// 设置默认
        allData.spo2.PatientInfo.Gender = "0";
        allData.spo2.PatientInfo.Age = 0;
        allData.spo2.PatientInfo.Height = "0";
        allData.spo2.PatientInfo.Weight = "0";

        // Before any upload, the record is saved as JSON in a SharedPreferences file named by the
        // user id and keyed by start_time; UploadResult removes it on success.
        user = Preferences.getUserInfo();
        datasp = getSharedPreferences(user.uid, MODE_PRIVATE);
        datasp.edit().putString(allData.spo2.start_time + "", JsonUtils.toJson(allData).toString()).commit();

        return allData;
    }

    //是否保存数据
    private void uploadDeviceData(NewDeviceAllData AllResult, String serialNumber) {
        // Runs on the UI thread from onPostExecute.
        if (AllResult.spo2 == null) {
            updateStatus(PROCESS_STATUS.PROCESSING_NODATA);
        } else {
            displayProgress(PROCESS_STATUS.PROCESSING_UPLOADING);
            // SUCCESS here ends the session and schedules the disconnect before the patient screen
            // opens. As a result, the RETRY and ERROR statuses that UploadResult sends later find
            // bSuccess already set.
            updateStatus(PROCESS_STATUS.PROCESSING_SUCCESS);
            Intent intent = new Intent(this, PaientMes.class);
            intent.putExtra("info", AllResult.spo2.PatientInfo);
            intent.putExtra("where", "1");
            // The sn extra is the device name shown in mDeviceSN.
            intent.putExtra("sn", mDeviceSN.getText().toString());
            intent.putExtra("start_time", AllResult.spo2.start_time);
            // Request code 0; onActivityResult does not check the code and acts on any RESULT_OK.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK uploads; any other result leaves the saved record in place.
        if (resultCode == RESULT_OK) {// 如果点击的是保存
            mStartUploadTime = System.currentTimeMillis();
            // The uid extra is passed on to the upload as the record id.
            String start_time = data.getStringExtra("uid");// 获取数据id
            // Replaces the placeholder patient info with what PaientMes returned, before the
            // record is packed.
            allData.spo2.PatientInfo = (NewPatientInfo) data.getExtras().getSerializable("user");//获取基本信息
            UploadResult listener = new UploadResult();
            allssp = new DeviceTestData();
            try {
                // Compressed JSON of allData, Base64-encoded. If this throws, the trace is printed
                // and the upload below still runs with allssp as created.
                allssp.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(allData).getBytes()));// 打包成base64
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Uses the user and allData set by processAllData; the collect duration is sent in
            // milliseconds.
            mApi.NewuploadSP10String(start_time, user.uid, "" + device_version, mDeviceData.did, mDeviceData.name, "1", user.name,
                    (mEndCollectTime - mStartCollectTime), "4", 1, mStartUploadTime, allssp, listener);
            showProgressNotify(R.string.loading);
        }
    }

    /**
     * 上传数据
     * 重连上传
     */
    private void uploadDeviceData(String serialNumber) {// 保存
        displayProgress(PROCESS_STATUS.PROCESSING_DATAGEN);
        new MyAsyncTask().execute(serialNumber);

    }

    /**
     * 上次设备采集的数据
     */
    private MyDeviceData getLastSaveDeviceData() {
        // Missing keys fall back to "0", or "0.0" for calories.
        MyDeviceData lastData = new MyDeviceData();
        SharedPreferences sp = getSharedPreferences(SP_NAME_DEVICE_DATA, MODE_PRIVATE);
        lastData.bloodPressure = sp.getString(SP_KEY_BLOOD_PRESSURE, "0");
        lastData.calories = sp.getString(SP_KEY_CALORIES, "0.0");
        lastData.pulseRate = sp.getString(SP_KEY_PULSE_RATE, "0");
        lastData.spo2 = sp.getString(SP_KEY_SPO2, "0");
        return lastData;
    }

    /**
     * Holder for the four last-collected values read from the device_data preferences.
     */
    private class MyDeviceData {
        private String pulseRate = "0", spo2 = "0", bloodPressure = "0", calories = "0.0";
    }

    /**
     * Builds the upload record off the UI thread and hands it to uploadDeviceData on the UI
     * thread; serialnum carries the argument between the two steps.
     */
    public class MyAsyncTask extends AsyncTask<String, Integer, NewDeviceAllData> {
        String serialnum = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected NewDeviceAllData doInBackground(String... params) { // 数据处理
            // Only the first argument is used.
            serialnum = params[0];
            return processAllData(serialnum);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(NewDeviceAllData result) {
            uploadDeviceData(result, serialnum);
        }
    }

    /**
     * 同步类型
     */
    public enum SEGMENT_TYPE {

        SPO2(0X00),
        STEP_DAY(0X01),
        STEP_MIN(0X02),
        ECG(0X03),
        PULSE(0X04),
        STEP_MIN_DATA(0X0C),
        ECG_DATA(0X0D);

        private int value = 0;

        SEGMENT_TYPE(int value) {
            this.value = value;
        }

        /**
         * Maps a wire value back to its constant. An unknown value gives null instead of the
         * exception that the String valueOf throws.
         */
        public static SEGMENT_TYPE valueOf(int value) {
            switch (value) {
                case 0X00:
                    return SPO2;
                case 0X01:
                    return STEP_DAY;
                case 0X02:
                    return STEP_MIN;
                case 0X03:
                    return ECG;
                case 0X04:
                    return PULSE;
                case 0X0C:
                    return STEP_MIN_DATA;
                case 0X0D:
                    return ECG_DATA;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * 持续同步类型
     */
    public enum FRAGMENT_TYPE {

        /**
         * The value is the byte passed to the fragment size, fetch and delete commands.
         */
        PULSE(0X00),
        SPO2(0X01),
        MOVE(0X02);

        private int value = 0;

        FRAGMENT_TYPE(int value) {
            this.value = value;
        }

        public static FRAGMENT_TYPE valueOf(int value) {
            switch (value) {
                case 0X00:
                    return PULSE;
                case 0X01:
                    return SPO2;
                case 0X02:
                    return MOVE;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * 操作类型
     */
    public enum OPERATE_TYPE {

        /**
         * Only START is used here, to begin a fragment transfer.
         */
        START(0X00),
        NEXT(0X01),
        RETRY(0X02),
        END(0X7F);

        private int value = 0;

        OPERATE_TYPE(int value) {
            this.value = value;
        }

        public static OPERATE_TYPE valueOf(int value) {
            switch (value) {
                case 0X00:
                    return START;
                case 0X01:
                    return NEXT;
                case 0X02:
                    return RETRY;
                case 0X7F:
                    return END;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * 处理状态
     */
    public enum PROCESS_STATUS {
        /**
         * Each status drives both displayProgress, which shows the notice, and updateStatus, which
         * sets flags and labels.
         */
        PROCESSING_CONNECTING,
        PROCESSING_CONNECTED,
        PROCESSING_DISCONNECTED,
        PROCESSING_SYNC,
        PROCESSING_SYNCERROR,
        PROCESSING_ONLINE,
        PROCESSING_OFFLINE,
        PROCESSING_ERROR,
        PROCESSING_RETRY,
        PROCESSING_NODATA,
        PROCESSING_SUCCESS,
        PROCESSING_SPO2,
        PROCESSING_PULSE,
        PROCESSING_DATAGEN,
        PROCESSING_UPLOADING,
        PROCESSING_OLDDATA,
        PROCESSING_HASOLDDATA,
        PROCESSING_OLDDATASUCESS,
        PROCESSING_BONDDEVICE
    }

    /**
     * Upload callbacks; both end the double-Back guard and stop the upload timer.
     */
    private class UploadResult implements BaseVolley.ResponseListener<NewResponseDeviceData> {
        //拿到返回的数据

        @Override
        public void onResponse(Result<NewResponseDeviceData> result) {
            canreturn = false;
            mEndUploadTime = System.currentTimeMillis();
            // A missing or failed result sets bHasOldData, which then blocks new syncs. With
            // bSuccess already set, the ERROR status only shows its notice.
            if (result == null || !result.isSuccess()) {
                bHasOldData = true;
                updateStatus(PROCESS_STATUS.PROCESSING_ERROR, getString(R.string.upload_data_error_tip));
            } else {
                // On success the upload duration is shown, the saved copy is removed and the
                // device is disconnected.
                ll_inittime.setVisibility(View.VISIBLE);
                uploadtime.setText(Utils.getTimeDifference(mStartUploadTime, mEndUploadTime));//设置时间
                showSuccessNotify(getString(R.string.device_upload_success) + "...");
                datasp.edit().remove(allData.spo2.start_time + "").commit();
                disconnectDeviceService();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            canreturn = false;
            showFailureNotify(getString(R.string.device_upload_fail) + "...");
            mEndUploadTime = System.currentTimeMillis();
            // Once bSuccess is set this status reconnects nothing; it acts only if the session had
            // not ended.
            updateStatus(PROCESS_STATUS.PROCESSING_RETRY);

            // Only errors that carry a network response set bHasOldData; other errors leave new
            // syncs allowed.
            if (error != null && error.networkResponse != null) {
                bHasOldData = true;
                updateStatus(PROCESS_STATUS.PROCESSING_ERROR, getString(R.string.upload_data_error_tip));
            }
        }
    }
}
