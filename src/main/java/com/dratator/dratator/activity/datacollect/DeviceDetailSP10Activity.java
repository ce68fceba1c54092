/*
 * Runs one data-collection session with a Bluetooth serial device. It bonds to the device passed
 * in the intent, opens a BluetoothSPP connection, and then steps through a command and reply
 * exchange: each reply code from DevicePackManager.arrangeMessage decides which command is sent
 * next. When the exchange ends, an AsyncTask turns the parsed records into a NewDeviceAllData tree
 * and saves it as JSON in a per-user SharedPreferences file, keyed by the first record's start
 * time; DataList is then opened with that key and this activity finishes. updateStatus is the hub
 * for connection state: it shows a notice, sets the status label and updates shared flags, and
 * bSuccess and bNoData act as a latch that freezes most later changes. onActivityResult and
 * UploadResult form a separate upload path that sends the compressed tree through DeviceApi and
 * removes the stored entry when the server reports success.
 */
package com.dratator.dratator.activity.datacollect;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import cn.com.contec.jar.cases.Sp10PatientInfo;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.bluetooth.BluetoothSPP;
import com.dratator.dratator.bluetooth.BluetoothState;
import com.dratator.dratator.data.DeviceData;
import com.dratator.dratator.data.DeviceTestData;
import com.dratator.dratator.data.NewDeviceAllData;
import com.dratator.dratator.data.NewDeviceSP10Data;
import com.dratator.dratator.data.NewDeviceSP10Detail;
import com.dratator.dratator.data.NewPatientInfo;
import com.dratator.dratator.data.NewResponseDeviceData;
import com.dratator.dratator.data.NewSP10ParamInfo;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.net.DeviceApi;
import com.dratator.dratator.utils.Base64;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.Utils;
import com.example.sp10value.DeviceCommand;
import com.example.sp10value.DevicePackManager;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the three BluetoothSPP listener interfaces so one object receives connection,
 * service-state and data callbacks. onCreate registers all three before any connection is
 * attempted, so no early callback is missed.
 */
public class DeviceDetailSP10Activity extends BaseActivity implements BluetoothSPP.BluetoothConnectionListener, BluetoothSPP.BluetoothStateListener, BluetoothSPP.OnDataReceivedListener {
    private final static String TAG = "SP10";
    /**
     * Used only as CONNECT_TIMEOUT_SECONDS * 3 in the bond-polling loop of autoBondDevice, giving
     * a bond wait of up to 180 seconds.
     */
    private static final int CONNECT_TIMEOUT_SECONDS = 60;
    private static final int SYNC_TIMEOUT_SECONDS = 300;
    private static final int DISCONNECT_DELAY_SECONDS = 5;
    /**
     * Steps passed to updateStatus and displayProgress. Each of the two switches handles its own
     * subset of values, and a value missing from a switch falls to its default branch and does
     * nothing there. For example, PROCESSING_CONNECTED changes the label but shows no notice.
     */
    public enum PROCESS_STATUS {PROCESSING_CONNECTING, PROCESSING_CONNECTED, PROCESSING_DISCONNECTED, PROCESSING_SYNC, PROCESSING_SYNCERROR, PROCESSING_ONLINE, PROCESSING_OFFLINE, PROCESSING_ERROR, PROCESSING_RETRY, PROCESSING_NODATA, PROCESSING_SUCCESS, PROCESSING_DATAGEN, PROCESSING_UPLOADING, PROCESSING_OLDDATA, PROCESSING_HASOLDDATA, PROCESSING_OLDDATASUCESS, PROCESSING_BONDDEVICE}
    /**
     * Per-user preferences file, assigned in processAllData. Until that method has run it is null,
     * and UploadResult uses it to delete the saved entry after a successful upload.
     */
    private SharedPreferences datasp10;

    /**
     * A new screen-bright wake lock is created and acquired in every onResume and released in
     * onPause, so the screen stays on only while the activity is in the foreground.
     */
    private PowerManager.WakeLock mWakeLock;

    private BluetoothSPP mBluetoothSPP;
    private BluetoothAdapter mBtAdapter;
    /**
     * Target device taken from the intent extras; onCreate finishes the activity when the extra is
     * absent.
     */
    private BluetoothDevice mCurrentDevice;

    /**
     * Holds the device name, its Bluetooth address (did) and deviceType. deviceType is set to 3
     * only for names starting with "PULM", and initWidgets uses it to choose the title and image.
     */
    private DeviceData mDeviceData = new DeviceData();

    private TextView mDeviceStatus;
    private TextView mDeviceName;
    private ImageView mDeviceImage;
    private TextView mDeviceSN;


    private TextView mSync;

    private TextView FVC;
    private TextView FEV1;
    private TextView PEF;
    private TextView collecttime;
    private TextView uploadtime;

    private LinearLayout ll_sp10;
    private LinearLayout ll_spo;
    private LinearLayout ll_inittime;

    /**
     * Network client for the upload in onActivityResult, built with this activity as its context.
     */
    private DeviceApi mApi = new DeviceApi(this);
    DeviceTestData allsp10;
    /**
     * Root object that is serialized to JSON; processAllData points its plum field at
     * newDeviceSP10Data, so later changes to newDeviceSP10Data appear in the JSON.
     */
    NewDeviceAllData newDeviceAllData = new NewDeviceAllData();
    NewDeviceSP10Data newDeviceSP10Data = new NewDeviceSP10Data();

    private String mDeviceID;

    /**
     * Controls the back key in onKeyDown. It becomes true only when the service reaches state 3
     * while FirstConnect is 0, and it becomes false on state 0 and on either upload response.
     */
    private boolean canreturn = false;
    /**
     * Read by the sync button. It is set in updateStatus and cleared on disconnect, on connection
     * failure and 500 ms after disconnectDeviceService is called.
     */
    private boolean bDeviceConnected = false;
    private boolean bDeviceTransfer = false;
    /**
     * Set when an upload fails. While it is true, startSyncData and connectDeviceService refuse to
     * connect and only show the notice asking for old data to be uploaded first.
     */
    private boolean bHasOldData = false;

    private boolean bCanceled = false;
    /**
     * bSuccess and bNoData latch the session outcome. Once either is true, updateStatus skips the
     * flag, label and retry changes in every branch and only updates the status text.
     */
    private boolean bSuccess = false;
    private boolean bNoData = false;

    private User user = new User();
    private NewPatientInfo newPatientInfo = new NewPatientInfo();


    Thread mBindThread = null;
    /**
     * Reconnect counter shared by the PROCESSING_SYNCERROR and PROCESSING_RETRY branches. It is
     * reset to 0 after the sixth attempt and on PROCESSING_ERROR.
     */
    private int mRetry = 0;

    /**
     * Wall-clock times in milliseconds. The collect pair measures the device exchange and the
     * upload pair measures the server round trip.
     */
    private long mEndCollectTime = 0;
    private long mStartCollectTime = 0;
    private long mStartUploadTime = 0;
    private long mEndUploadTime = 0;
    /**
     * Parser for incoming packets. It also holds mDeviceDataJarsList, the parsed records that
     * every later step reads.
     */
    private DevicePackManager mPackManager;
    /**
     * Checked together with state 3 in onServiceStateChanged; while it is 0, every connected state
     * starts a sync.
     */
    private int FirstConnect = 0;
    /**
     * Counts how many times the delete command has been resent after reply code 6.
     */
    private int delTime = 0;
    /**
     * Key of the saved JSON entry, built in processAllData and passed to DataList.
     */
    private String m_key;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread. Message 21 posted from the bond thread therefore runs connectDeviceService on
     * the UI thread. Any other message value only reaches super.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 21:
                    connectDeviceService();
                    break;

            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.device_detail);
        mPackManager = new DevicePackManager();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothSPP = new BluetoothSPP(this);
        mBluetoothSPP.setOnDataReceivedListener(this);
        mBluetoothSPP.setBluetoothStateListener(this);
        mBluetoothSPP.setBluetoothConnectionListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The device must arrive as the standard BluetoothDevice extra; without it there is
            // nothing to bond to and the screen closes at once.
            mCurrentDevice = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);
            if (mCurrentDevice == null) {
                finish();
                return;
            }
            String sn_name = mCurrentDevice.getName();
            // Unbonded or uncached devices can report an empty name, so the name the scanner
            // passed along is used as a fallback. If both are empty the user is asked to rescan.
            if (TextUtils.isEmpty(sn_name)) {
                sn_name = bundle.getString("EXTRA_device_name");
            }
            if (TextUtils.isEmpty(sn_name)) {
                showInfoNotify(R.string.rescan_device_collect);
                finish();
                return;
            } else {
                mDeviceData.name = sn_name;
                mDeviceData.did = mCurrentDevice.getAddress();
                if (sn_name.startsWith("PULM")) {
                    mDeviceData.deviceType = 3;
                }

            }
        }
        // initWidgets must run before startSyncData, because updateStatus writes to mDeviceStatus
        // and mSync, which are only looked up there.
        initWidgets();
        startSyncData();
    }

    private void initWidgets() {
        // Created once per activity; processAllData only appends to this list and never recreates
        // it.
        newDeviceSP10Data.PatientInfoArray = new ArrayList<NewPatientInfo>();
        user = Preferences.getUserInfo();
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.device_bt_id)).setText(mDeviceData.did);
        mDeviceName = (TextView) findViewById(R.id.device_name);
        mDeviceImage = (ImageView) findViewById(R.id.device_img);
        mDeviceSN = (TextView) findViewById(R.id.device_id);
        mDeviceSN.setText(mDeviceData.name);

        FVC = (TextView) findViewById(R.id.device_FVC);
        FEV1 = (TextView) findViewById(R.id.device_FEV1);
        PEF = (TextView) findViewById(R.id.device_PEF);
        collecttime = (TextView) findViewById(R.id.collecttime);

        uploadtime = (TextView) findViewById(R.id.uploadtime);
        ll_inittime = (LinearLayout) findViewById(R.id.ll_inittime);
        ll_spo = (LinearLayout) findViewById(R.id.ll_spo);
        ll_sp10 = (LinearLayout) findViewById(R.id.ll_sp10);

        // Shows the panel for this device's readings and hides the other device panel from the
        // shared layout.
        ll_sp10.setVisibility(View.VISIBLE);
        ll_spo.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.sync_data);
        ((TextView) findViewById(R.id.device_bt_id)).setText(mDeviceData.did);

        if (mDeviceData.deviceType == 3) {
            mDeviceName.setText(R.string.device_3);
            mDeviceImage.setImageResource(R.drawable.plum);
        }
        mDeviceStatus = (TextView) findViewById(R.id.device_status);
        mSync = (TextView) findViewById(R.id.device_sync);

        // The button is refused while no connection exists or while a transfer is running. It is
        // disabled after a tap so a second tap cannot send another date command, and the
        // PROCESSING_CONNECTED branch enables it again.
        mSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bDeviceConnected || bDeviceTransfer) {
                    showInfoNotify(R.string.sync_data_waiting);
                    return;
                }
                v.setEnabled(false);
                startSyncDeviceData();
            }
        });
        // The initial status also clears bDeviceConnected and bDeviceTransfer and shows the
        // progress label before any Bluetooth work starts.
        updateStatus(PROCESS_STATUS.PROCESSING_CONNECTING);
    }

    /**
     * The collection start time is stamped even when the latch skips the send, so collect times
     * measured later start from the most recent trigger.
     */
    private void startSyncDeviceData() {
        mStartCollectTime = System.currentTimeMillis();
        if (!bSuccess && !bNoData)
            syncDate();
    }

    /**
     * The date command opens the exchange. Every further command is chosen in onDataReceived from
     * the reply codes, starting with code 7, which leads to the time command.
     */
    private void syncDate() {
        byte[] com_date = DeviceCommand.command_Date();
        mBluetoothSPP.send(com_date, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null)
            mWakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        mWakeLock.acquire();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * The bond thread is dropped and the serial service is stopped and disconnected only if it is
     * running with Bluetooth on. Stopping it on an unavailable service is avoided.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mBindThread != null) {
            mBindThread.interrupt();
            mBindThread = null;
        }
        if (mBluetoothSPP != null) {
            if (mBluetoothSPP.isServiceAvailable() && mBluetoothSPP.isBluetoothEnabled()) {
                mBluetoothSPP.stopService();
                mBluetoothSPP.disconnect();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delTime = 0;
    }

    /**
     * Returns false when old data blocks the session or when bonding is still in progress. In the
     * bonding case, the bond thread later posts message 21, which resumes at connectDeviceService.
     */
    private boolean startSyncData() {
        if (bHasOldData) {
            displayProgress(PROCESS_STATUS.PROCESSING_HASOLDDATA);
            return false;
        } else {
            displayProgress(PROCESS_STATUS.PROCESSING_BONDDEVICE);
            if (!autoBondDevice(mCurrentDevice, true))
                return false;
            bCanceled = false;
            connectDeviceService();
        }
        return true;
    }

    /**
     * Disconnect is delayed 500 ms on the main looper, so bDeviceConnected stays true until the
     * posted runnable runs. The return value only tells whether that runnable was scheduled.
     */
    private boolean disconnectDeviceService() {
        if (mBluetoothSPP != null && mBluetoothSPP.isServiceAvailable()) {
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothSPP.disconnect();
                    bDeviceConnected = false;
                }
            }, 500);
            Logger.t(TAG, 1).d("DisConnect device service");
            return true;
        }
        return false;
    }

    private void displayProgress(PROCESS_STATUS process) {
        displayProgress(process, "");
    }

    /**
     * Returns at once if the activity is finishing, so late callbacks do not show dialogs over a
     * closing screen. rspDesc is inserted between the string resource and the "..." or "。" suffix;
     * for example PROCESSING_ERROR with ":上传数据出错" shows the error text, then that suffix, then
     * "...".
     */
    private void displayProgress(PROCESS_STATUS process, String rspDesc) {
        if (isFinishing()) return;
        switch (process) {
            case PROCESSING_CONNECTING:
                if (!bSuccess && !bNoData)
                    showProgressNotify(getString(R.string.device_connect_trying) + rspDesc + "...");
                break;
            case PROCESSING_BONDDEVICE:
                showProgressNotify(getString(R.string.device_autobond_trying) + rspDesc + "...");
                break;
            case PROCESSING_DISCONNECTED:
                if (!bSuccess && !bNoData)
                    hideProgressNotify();
                else
                    hideProgressNotify();

                break;
            case PROCESSING_NODATA:
                showInfoNotify(getString(R.string.device_collect_nodata) + rspDesc + "...");
                break;
            case PROCESSING_ERROR:
                showFailureNotify(getString(R.string.device_collect_error) + rspDesc + "...");
                break;
            case PROCESSING_SUCCESS:
                showSuccessNotify(getString(R.string.device_collect_success) + rspDesc + "...");
                break;
            case PROCESSING_DATAGEN:
                showProgressNotify(getString(R.string.process_collect_data) + rspDesc + "...");
                break;
            case PROCESSING_UPLOADING:
                showProgressNotify(getString(R.string.upload_collect_data) + rspDesc + "...");
                break;
            case PROCESSING_OLDDATA:
                showProgressNotify(getString(R.string.upload_old_data) + rspDesc + "...");
                break;
            case PROCESSING_OLDDATASUCESS:
                showSuccessNotify(getString(R.string.upload_old_data_success) + rspDesc + "。");
                break;
            case PROCESSING_HASOLDDATA:
                showInfoNotify(getString(R.string.upload_old_data_first) + rspDesc + "。");
                break;
            default:
                break;
        }
    }

    /**
     * Returns true immediately for an already bonded device. Otherwise it starts a bond thread and
     * returns false, so callers stop and wait for that thread's message 21 rather than connecting
     * to an unbonded device.
     */
    private boolean autoBondDevice(BluetoothDevice device, boolean connectDeviceAfterBonded) {
        if (device.getBondState() == BluetoothDevice.BOND_BONDED)
            return true;
        // Only one bond thread is kept; starting a new attempt interrupts and forgets the previous
        // one.
        if (mBindThread != null) {
            mBindThread.interrupt();
            mBindThread = null;
        }
        mBindThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        boolean triedBind = false;
                        // Times are kept in whole seconds, and the loop runs while the difference
                        // is at most 180, so the wait can reach just under 181 seconds. In
                        // BOND_BONDING the loop simply keeps polling.
                        long start = System.currentTimeMillis() / 1000;
                        long current = System.currentTimeMillis() / 1000;
                        while (current - start <= (CONNECT_TIMEOUT_SECONDS * 3)) {
                            Thread.yield();
                            int state = device.getBondState();
                            if (state == BluetoothDevice.BOND_BONDED) {
                                Logger.t(TAG, 1).d("bind device success: " + device.getName());
                                if (connectDeviceAfterBonded) {
                                    Message msg = new Message();
                                    msg.what = 21;
                                    // Passing the connect request through mHandler moves it from
                                    // this worker thread onto the main thread.
                                    mHandler.sendMessage(msg);
                                }
                                return;
                            } else if (state == BluetoothDevice.BOND_NONE) {
                                // The reflective PIN and bond calls are tried only once per
                                // thread. After that the loop only polls for the state to change.
                                if (!triedBind) {
                                    triedBind = true;

                                    try {
                                        Logger.t(TAG, 1).d("auto bind device " + device.getName());
                                        autoBond(device.getClass(), device);
                                        createBond(device.getClass(), device);
                                    } catch (Exception e) {
                                        Intent data = new Intent();
                                        data.putExtra(BluetoothState.EXTRA_DEVICE_ADDRESS, device.getAddress());
                                        BluetoothDevice bindDevice = mBluetoothSPP.connect(data);
                                        Logger.t(TAG, 6).e(e, "try system bind device, bondState: " + bindDevice.getBondState());
                                    }
                                }
                            }
                            current = System.currentTimeMillis() / 1000;
                        }
                        // Reached only after the time limit passes without BOND_BONDED. The status
                        // change is posted to the UI thread because updateStatus touches views.
                        showFailureNotify(R.string.device_autobond_error_retry);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateStatus(PROCESS_STATUS.PROCESSING_ERROR, getResources().getString(R.string.device_autobond_error));
                            }
                        });
                    }
                });
        mBindThread.setDaemon(true);
        mBindThread.start();
        return false;
    }

    /**
     * Calls BluetoothDevice.setPin(byte[]) through reflection with the bytes of "0000". It throws
     * if the method is missing or fails, which sends autoBondDevice to its fallback.
     */
    private boolean autoBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        Method autoBondMethod = btClass.getMethod("setPin", byte[].class);
        Object result = autoBondMethod.invoke(btDevice, new Object[]{"0000".getBytes()});
        return (boolean) result;
    }

    /**
     * Calls BluetoothDevice.createBond() through reflection and returns its boolean result. Any
     * failure is thrown to the caller's catch.
     */
    private boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        Object returnValue = createBondMethod.invoke(btDevice);
        return (boolean) returnValue;
    }

    /**
     * Repeats the old-data and bond checks, so the same entry point is safe from startSyncData,
     * from message 21 and from retry branches. Discovery is cancelled before connecting because an
     * ongoing scan slows Bluetooth connections. The service is set up and started only when it is
     * not already available.
     */
    private void connectDeviceService() {
        if (bHasOldData) {
            displayProgress(PROCESS_STATUS.PROCESSING_HASOLDDATA);
            return;
        } else {
            displayProgress(PROCESS_STATUS.PROCESSING_BONDDEVICE);
            if (!autoBondDevice(mCurrentDevice, true))
                return;
            updateStatus(PROCESS_STATUS.PROCESSING_CONNECTING);
            if (!mBluetoothSPP.isServiceAvailable()) {
                if (mBtAdapter.isDiscovering())
                    mBtAdapter.cancelDiscovery();
                mBluetoothSPP.setupService();
                mBluetoothSPP.startService(false);
                mBluetoothSPP.connect(mCurrentDevice.getAddress());
            } else {
                mBluetoothSPP.connect(mCurrentDevice.getAddress());
            }
        }
        Logger.t(TAG, 1).d("Connect device service ...");
    }

    private void updateStatus(PROCESS_STATUS process) {
        updateStatus(process, "");
    }

    /**
     * The notice is shown first through displayProgress, and then the label and flags are set.
     * Most branches are gated by the latch. For example, after PROCESSING_SUCCESS sets bSuccess, a
     * later PROCESSING_DISCONNECTED only changes the status text and colour.
     */
    private void updateStatus(PROCESS_STATUS process, String rspDesc) {
        if (isFinishing()) return;
        displayProgress(process, rspDesc);
        switch (process) {
            case PROCESSING_CONNECTING:
                mDeviceStatus.setText(R.string.device_connecting);
                mDeviceStatus.setTextColor(Color.parseColor("#88cb00"));
                if (!bSuccess && !bNoData) {
                    bDeviceConnected = false;
                    bDeviceTransfer = false;
                    showStatusLabel(R.id.device_sync_process);
                }
                break;
            case PROCESSING_DISCONNECTED:
                mDeviceStatus.setText(R.string.device_off_line);
                mDeviceStatus.setTextColor(Color.parseColor("#A8A8A8"));
                if (!bSuccess && !bNoData) {
                    bDeviceConnected = false;
                    bDeviceTransfer = false;
                    showStatusLabel(R.id.device_sync_retry);
                }
                break;
            case PROCESSING_CONNECTED:
                mDeviceStatus.setText(R.string.device_on_line);
                mDeviceStatus.setTextColor(Color.parseColor("#2995f7"));
                if (!bSuccess && !bNoData) {
                    bDeviceConnected = true;
                    showStatusLabel(R.id.device_sync_process);
                    mSync.setEnabled(true);
                }
                break;
            case PROCESSING_SYNC:
                if (!bSuccess && !bNoData) {
                    bDeviceTransfer = true;
                    showStatusLabel(R.id.device_sync_process);
                }
                break;
            case PROCESSING_SYNCERROR:
                if (!bSuccess && !bNoData) {
                    bDeviceTransfer = false;
                    // Allows five reconnects. Calls with mRetry 0 through 4 raise it to 5 and
                    // reconnect; the sixth call finds 5, resets it to 0, disconnects and shows the
                    // retry label.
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
            case PROCESSING_ONLINE:
                if (!bSuccess && !bNoData) {
                    showStatusLabel(R.id.device_sync_process);
                }
                break;
            case PROCESSING_OFFLINE:
                if (!bSuccess && !bNoData) {
                    disconnectDeviceService();
                    showStatusLabel(R.id.device_sync_retry);
                    disableView(R.id.device_sync);
                }
                break;

            // Resets the retry counter so a later retry sequence starts again from five attempts.
            case PROCESSING_ERROR:
                if (!bSuccess && !bNoData) {
                    mRetry = 0;
                    disconnectDeviceService();
                    showStatusLabel(R.id.device_sync_retry);
                }
                break;
            case PROCESSING_RETRY:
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
            case PROCESSING_NODATA:
                if (!bSuccess && !bNoData) {
                    // The latch is set inside the guard, so only the first PROCESSING_NODATA logs,
                    // changes the label and disconnects.
                    bNoData = true;
                    Logger.t(TAG, 1).d("no device data");
                    showStatusLabel(R.id.device_sync_nodata);
                    disconnectDeviceService();
                }
                break;
            case PROCESSING_SUCCESS:
                if (!bSuccess && !bNoData) {
                    bSuccess = true;
                    Logger.t(TAG, 1).d("upload device data successful ");
                    // A cancelled session ends on the retry label even though it counts as a
                    // success.
                    if (bCanceled)
                        showStatusLabel(R.id.device_sync_retry);
                    else
                        showStatusLabel(R.id.device_sync_status);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides all seven status views and then shows the requested one, so at most one of them is
     * visible at a time.
     */
    private void showStatusLabel(int viewId) {
        hideView(R.id.device_sync_process);
        hideView(R.id.device_sync_status);
        hideView(R.id.device_sync_retry);
        hideView(R.id.device_sync);
        hideView(R.id.device_sync_nodata);
        hideView(R.id.device_sync_point_data);
        hideView(R.id.device_sync_progress);
        showView(viewId);
    }

    /*
     * @see BluetoothSPP.OnDataReceivedListener#onDataReceived(byte[], int)
     */
    public void onDataReceived(byte[] rawData, int ret) {

        // Null packets are ignored. Any exception from the parser or a send is logged and
        // swallowed so one bad packet does not break the receive callback. arrangeMessage returns
        // a code, and the switch maps it to the next command: 7 to time, 3 to data request, 1 to
        // the code command, 70 and 6 to delete, and 5 and 2 to the end of collection.
        if (rawData != null) {
            try {
                int rspCode = mPackManager.arrangeMessage(rawData, ret);
                switch (rspCode) {
                    case 6: {
                        // 删除失败时最多重试三次，之后询问用户
                        if (delTime < 3) {
                            Log.d(TAG, "onDataReceived: 删除失败");
                            byte[] dataRdy = DeviceCommand.command_delData();
                            mBluetoothSPP.send(dataRdy, false);
                            delTime++;
                        } else {
                            Log.d(TAG, "onDataReceived: 直接上传");
                            noDelUploadData();
                            delTime = 0;
                        }
                    }
                    break;
                    case 5:
                        finishDeviceFragmentData();
                        break;
                    case 3: {
                        byte[] requestData = DeviceCommand.command_requestData();
                        mBluetoothSPP.send(requestData, false);
                    }
                    break;
                    // Shows the no-data label before finishing. finishDeviceFragmentData still
                    // checks the parsed list, so records parsed earlier in the session are not
                    // lost.
                    case 2:
                        showStatusLabel(R.id.device_sync_nodata);
                        hideProgressNotify();
                        finishDeviceFragmentData();
                        break;
                    case 1: {
                        Logger.t(TAG, 1).d("数据接收成功");
                        /**
                         * 下面第一个参数是解析后的健康数据（格式为List<DeviceDataJar>）
                         */
                        byte[] requestCode = DeviceCommand.command_Code(mPackManager.mDeviceDataJarsList);
                        mBluetoothSPP.send(requestCode, false);
                    }
                    break;
                    case 7: {
                        Logger.t(TAG, 1).d("校对日期成功");
                        byte[] requestCode = DeviceCommand.command_Time();
                        mBluetoothSPP.send(requestCode, false);
                    }
                    break;
                    // A reply of 70 leads straight to the delete command, the same command that
                    // code 6 repeats on failure.
                    case 70:
                        byte[] Code = DeviceCommand.command_delData();
                        mBluetoothSPP.send(Code, false);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.t(TAG, 6).e(e, "SDK 处理数据错误");
            }
        }
    }

    /**
     * 选择是否继续删除数据
     */

    private void noDelUploadData() {
        // "Yes" resets the counter and sends the delete again. "No" ends collection with the
        // records already parsed. Cancelling the dialog sends nothing and finishes nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否继续删除");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                delTime = 0;
                byte[] command_delData = DeviceCommand.command_delData();
                mBluetoothSPP.send(command_delData, false);
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishDeviceFragmentData();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.create().show();
    }


    /**
     * The end time is stamped here, and the label is set through setTime, which posts to the UI
     * thread. An empty record list ends as no data; otherwise the success path checks and converts
     * the records.
     */
    private void finishDeviceFragmentData() {
        mEndCollectTime = System.currentTimeMillis();
        setTime(collecttime, Utils.getTimeDifference(mStartCollectTime, mEndCollectTime));
        String process = "";
        boolean nodata = mPackManager.mDeviceDataJarsList.size() > 0 ? false : true;

        if (nodata) {
            updateStatus(PROCESS_STATUS.PROCESSING_NODATA, process);
            return;
        }
        finishDeviceDataCollect(PROCESS_STATUS.PROCESSING_SUCCESS);
    }

    private void finishDeviceDataCollect(PROCESS_STATUS status) {
        finishDeviceDataCollect(status, "");
    }

    /**
     * Only the first parsed record is checked. If its parameter or patient info is null, the whole
     * session is reported as no data. Any status other than success goes straight to updateStatus.
     */
    private void finishDeviceDataCollect(PROCESS_STATUS status, String rspDesc) {
        if (status == PROCESS_STATUS.PROCESSING_SUCCESS) {
            if (mPackManager.mDeviceDataJarsList.get(0).mParamInfo != null && mPackManager.mDeviceDataJarsList.get(0).mPatientInfo != null) {
                uploadDeviceData(rspDesc);
            } else
                updateStatus(PROCESS_STATUS.PROCESSING_NODATA, rspDesc);
        } else
            updateStatus(status, rspDesc);

    }

    /**
     * Conversion and the preferences write run off the main thread. The flow continues in
     * onPostExecute, which calls the two-argument uploadDeviceData on the main thread.
     */
    private void uploadDeviceData(final String rspDesc) {
        displayProgress(PROCESS_STATUS.PROCESSING_DATAGEN);
        new MyAsyncTask().execute(rspDesc);
    }

    /**
     * Non-static inner task that reads and writes the activity's fields, including
     * newDeviceSP10Data and mPackManager, from its background thread.
     */
    public class MyAsyncTask extends AsyncTask<String, Integer, NewDeviceAllData> {

        String message = "";

        @Override
        // 第一个执行方法
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        // 第二个执行方法,onPreExecute()执行完后执行
        protected NewDeviceAllData doInBackground(String... params) {
            // params[0] is the rspDesc passed to execute; it is kept in message so onPostExecute
            // can forward it.
            message = params[0];
            NewDeviceAllData re = processAllData(message);
            return re;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        // doInBackground执行完后触发，result就是doInBackground的返回值
        protected void onPostExecute(NewDeviceAllData result) {
            uploadDeviceData(result, message);
        }

    }


    /**
     * Builds one NewDeviceSP10Detail per parsed record and appends one NewPatientInfo per record
     * to PatientInfoArray. Data is replaced at each call, but PatientInfoArray keeps growing
     * across calls. The tree is then attached to newDeviceAllData and saved as JSON before it is
     * returned.
     */
    private NewDeviceAllData processAllData(String rspDesc) {
        newDeviceSP10Data.Data = new ArrayList<NewDeviceSP10Detail>();

        for (int i = 0; i < mPackManager.mDeviceDataJarsList.size(); i++) {
            // 子数据的数据实体类
            NewDeviceSP10Detail newDeviceSP10Detail = new NewDeviceSP10Detail();
            newDeviceSP10Detail.Data = new ArrayList<String>();
            Sp10PatientInfo patientInfo = mPackManager.mDeviceDataJarsList.get(i).mPatientInfo;
            Calendar sdate = Calendar.getInstance();
            Calendar sdate1 = Calendar.getInstance();
            int year = patientInfo.mYear;
            // Two-digit device years are taken as 2000 onward, so 23 becomes 2023; values of 100
            // or more are kept as they are.
            if (year < 100)
                year += 2000;

            int month = patientInfo.mMonth;
            // Calendar months are zero-based, so device month 3 becomes 2; a month of 0 or below
            // is clamped to 0.
            if (month >= 1) {
                month--;
            } else
                month = 0;

            sdate.set(year, month, patientInfo.mDay, patientInfo.mHour, patientInfo.mMin, patientInfo.mSecond);
            sdate1.set(year, month, patientInfo.mDay, patientInfo.mHour, patientInfo.mMin, patientInfo.mSecond);
            Logger.t(TAG, 1).d("Device time: " + sdate.getTime() + ", " + sdate1.getTime() + ", current time: " + System.currentTimeMillis());
            // set() leaves the millisecond field from the current time. Dividing by 1000 drops it,
            // giving whole seconds of the device time in the phone's local time zone.
            newDeviceSP10Detail.start_time = sdate.getTimeInMillis() / 1000;

            //这里存储的是PatientInfo
            newPatientInfo = new NewPatientInfo();
            newPatientInfo.setUserName("" + mPackManager.mDeviceDataJarsList.get(i).mPatientInfo.mCaseID);
            newPatientInfo.setAge(mPackManager.mDeviceDataJarsList.get(i).mPatientInfo.mAge);
            newPatientInfo.setHeight("" + mPackManager.mDeviceDataJarsList.get(i).mPatientInfo.mHeight);
            newPatientInfo.setWeight("" + mPackManager.mDeviceDataJarsList.get(i).mPatientInfo.mWeight);
            newPatientInfo.setScaler("" + mPackManager.mDeviceDataJarsList.get(i).mPatientInfo.mScaler);
            // Device gender 0 is sent as "1", and any other value as "0".
            if ((mPackManager.mDeviceDataJarsList.get(i).mPatientInfo.mGender) == 0) {
                newPatientInfo.setGender("1");
            } else {
                newPatientInfo.setGender("0");
            }
            // The medication flag sets BDT to the same "1" or "0" on both the patient info and the
            // detail record.
            if (mPackManager.mDeviceDataJarsList.get(i).mPatientInfo.mMedication) {
                newPatientInfo.setBDT("1");
                newDeviceSP10Detail.BDT = "1";
            } else {
                newPatientInfo.setBDT("0");
                newDeviceSP10Detail.BDT = "0";
            }
            if (mPackManager.mDeviceDataJarsList.get(i).mPatientInfo.mSmoke) {
                newPatientInfo.setIsSmoke("1");
            } else {
                newPatientInfo.setIsSmoke("0");
            }
            newPatientInfo.setDeviceCode(mDeviceData.did);
            newPatientInfo.setDeviceName(mDeviceData.name);
            newPatientInfo.setStandard("" + mPackManager.mDeviceDataJarsList.get(i).mPatientInfo.mStandard);
            newDeviceSP10Data.PatientInfoArray.add(newPatientInfo);
            newDeviceSP10Detail.pid = "" + mPackManager.mDeviceDataJarsList.get(i).mPatientInfo.mCaseID;
            newDeviceSP10Detail.Paraminfo = new NewSP10ParamInfo();
            // These seven values are multiplied by 1000.0 and written as double text, so 3.25
            // becomes "3250.0". FET, EVOL, EOTV, PEFT and DataLenth below are written unscaled.
            newDeviceSP10Detail.Paraminfo.setFVC("" + mPackManager.mDeviceDataJarsList.get(i).mParamInfo.mFVC * 1000.0);
            newDeviceSP10Detail.Paraminfo.setFEV1("" + mPackManager.mDeviceDataJarsList.get(i).mParamInfo.mFEV1 * 1000.0);
            newDeviceSP10Detail.Paraminfo.setPEF("" + mPackManager.mDeviceDataJarsList.get(i).mParamInfo.mPEF * 1000.0);
            newDeviceSP10Detail.Paraminfo.setFEF25("" + mPackManager.mDeviceDataJarsList.get(i).mParamInfo.mFEF25 * 1000.0);
            newDeviceSP10Detail.Paraminfo.setFEF75("" + mPackManager.mDeviceDataJarsList.get(i).mParamInfo.mFEF75 * 1000.0);
            newDeviceSP10Detail.Paraminfo.setFEF2575("" + mPackManager.mDeviceDataJarsList.get(i).mParamInfo.mFEF2575 * 1000.0);
            newDeviceSP10Detail.Paraminfo.setFEF50("" + mPackManager.mDeviceDataJarsList.get(i).mParamInfo.mFEF50 * 1000.0);
            newDeviceSP10Detail.Paraminfo.setFET("" + mPackManager.mDeviceDataJarsList.get(i).mParamInfo.mFET);
            newDeviceSP10Detail.Paraminfo.setEVOL("" + mPackManager.mDeviceDataJarsList.get(i).mParamInfo.mEV);
            newDeviceSP10Detail.Paraminfo.setEOTV("" + mPackManager.mDeviceDataJarsList.get(i).mParamInfo.mEOTV);
            newDeviceSP10Detail.Paraminfo.setPEFT("" + mPackManager.mDeviceDataJarsList.get(i).mParamInfo.mPEFT);
            newDeviceSP10Detail.Paraminfo.setDataLenth("" + mPackManager.mDeviceDataJarsList.get(i).mParamInfo.mLength);
            double[] ptVolume = mPackManager.mDeviceDataJarsList.get(i).mPtVolume;
            double[] ptTime = mPackManager.mDeviceDataJarsList.get(i).mPtTime;
            double[] ptRate = mPackManager.mDeviceDataJarsList.get(i).mPtRate;
            // Only samples whose mData entry is above zero become a "volume:time:rate" string. For
            // mData {0, 5} only index 1 is kept, for example "1.2:0.1:2.0". The three point arrays
            // must be at least as long as mData.
            for (int j = 0; j < mPackManager.mDeviceDataJarsList.get(i).mData.length; j++) {
                if (mPackManager.mDeviceDataJarsList.get(i).mData[j] > 0) {
                    newDeviceSP10Detail.Data.add(ptVolume[j] + ":" + ptTime[j] + ":" + ptRate[j]);
                }
            }
            newDeviceSP10Data.Data.add(newDeviceSP10Detail);
        }
        newDeviceSP10Data.verify = "0a4a0a00257d0c00";
        // element_num is 1 however many records were added to Data.
        newDeviceSP10Data.element_num = 1;
        // These two are milliseconds, while each detail's start_time above is in seconds.
        newDeviceSP10Data.start_time = mStartCollectTime;
        newDeviceSP10Data.end_time = mEndCollectTime;
        newDeviceSP10Data.did = mDeviceData.did;
        newDeviceSP10Data.sn_name = mDeviceData.name;
        newDeviceSP10Data.deviceType = mDeviceData.deviceType;
        newDeviceAllData.plum = newDeviceSP10Data;
        // The key is the first record's start time in seconds as text. A later session whose first
        // record has the same timestamp overwrites this entry.
        m_key = newDeviceAllData.plum.Data.get(0).start_time + "";
        // The file name is the logged-in user's uid. commit() writes synchronously, which is
        // acceptable here because this method runs on the AsyncTask thread.
        datasp10 = getSharedPreferences(Preferences.getUserInfo().uid, MODE_PRIVATE);
        datasp10.edit().putString(m_key,
                JsonUtils.toJson(newDeviceAllData).toString()).commit();
        return newDeviceAllData;
    }

    /**
     * Returns null for null or empty input. Otherwise each byte is masked to 0–255 and written as
     * two lowercase hex digits, so {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * A null result reports no data. Otherwise the screen shows the first record, a disconnect is
     * scheduled 500 ms out, and success is latched before DataList is started and this activity
     * finishes. When the delayed disconnect fires, isFinishing() makes updateStatus return at
     * once. s_time is the collection duration in milliseconds.
     */
    private void uploadDeviceData(NewDeviceAllData rspDesc, String re) {
        if (rspDesc == null) {
            updateStatus(PROCESS_STATUS.PROCESSING_NODATA);
            return;
        } else {
            fillresult();
            disconnectDeviceService();
            displayProgress(PROCESS_STATUS.PROCESSING_UPLOADING);
            updateStatus(PROCESS_STATUS.PROCESSING_SUCCESS);
            Intent intent = new Intent();
            intent.setClass(DeviceDetailSP10Activity.this, DataList.class);
            Bundle bundle = new Bundle();
            bundle.putString("did", mDeviceData.did);
            bundle.putString("sn_name", mDeviceData.name);
            long s_time = mEndCollectTime - mStartCollectTime;
            bundle.putLong("s_time", s_time);
            bundle.putString("m_key", m_key);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Callback for the upload started in onActivityResult. Both outcomes clear canreturn so the
     * back key closes the screen immediately afterward.
     */
    private class UploadResult implements BaseVolley.ResponseListener<NewResponseDeviceData> {
        @Override
        public void onResponse(Result<NewResponseDeviceData> result) {
            canreturn = false;
            if (result != null && result.isSuccess()) {
                showSuccessNotify(getString(R.string.device_upload_success) + "...");
                mEndUploadTime = System.currentTimeMillis();
                uploadtime.setText(Utils.getTimeDifference(mStartUploadTime, mEndUploadTime));
                // This key is rebuilt the same way as m_key in processAllData, so a successful
                // upload removes the entry saved there.
                datasp10.edit().remove(newDeviceAllData.plum.Data.get(0).start_time + "")
                        .commit();
            } else {
                // A response that is not a success marks old data as pending, which blocks new
                // connections until it is dealt with, and reports an error that disconnects.
                bHasOldData = true;
                updateStatus(PROCESS_STATUS.PROCESSING_ERROR, getString(R.string.upload_data_error_tip));
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            canreturn = false;
            showFailureNotify(getString(R.string.device_upload_fail) + "...");
            Logger.t(TAG, 1).e(error.toString());
            mEndUploadTime = System.currentTimeMillis();
            // RETRY runs first, while bHasOldData may still be false, so a reconnect can start. If
            // the server answered with an HTTP response, old data is then marked and ERROR resets
            // the counter and disconnects.
            updateStatus(PROCESS_STATUS.PROCESSING_RETRY);
            if (error != null && error.networkResponse != null) {
                bHasOldData = true;
                updateStatus(PROCESS_STATUS.PROCESSING_ERROR, ":上传数据出错");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs an OK result carrying a "uid" string and a serializable "user".
        // newDeviceAllData.plum refers to newDeviceSP10Data, so the PatientInfo set here is
        // included in the JSON that is compressed and Base64-encoded. If encoding throws, the
        // request is still sent with base64 left unassigned.
        if (resultCode == RESULT_OK) {
            String uid = data.getStringExtra("uid");
            mStartUploadTime = System.currentTimeMillis();
            newPatientInfo = (NewPatientInfo) data.getExtras().getSerializable("user");
            newDeviceSP10Data.PatientInfo = newPatientInfo;
            allsp10 = new DeviceTestData();
            try {
                allsp10.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(newDeviceAllData).getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mApi.NewuploadSP10String(uid, user.uid, null, mDeviceData.did, mDeviceData.name, "11",
                    user.name, mEndCollectTime - mStartCollectTime,
                    "2", 1, mStartUploadTime, allsp10, new UploadResult());
            showProgressNotify(R.string.loading);
        }
    }


    protected void processInitTask() {


    }

    /**
     * Shows the first record's raw values without the ×1000 scaling used for upload. It touches
     * views, so it must run on the UI thread; it is called from onPostExecute.
     */
    private void fillresult() {

        PEF.setText(mPackManager.mDeviceDataJarsList.get(0).mParamInfo.mPEF + "");
        FEV1.setText(mPackManager.mDeviceDataJarsList.get(0).mParamInfo.mFEV1 + "");
        FVC.setText(mPackManager.mDeviceDataJarsList.get(0).mParamInfo.mFVC + "");
        ll_inittime.setVisibility(View.VISIBLE);
        collecttime.setText(Utils.getTimeDifference(mStartCollectTime, mEndCollectTime));
    }

    /**
     * ************** for BluetoothSPP.setBluetoothConnectionListener ********
     */
    @Override
    public void onDeviceConnected(String name, String address) {
        // Only logs. The connected state is handled through onServiceStateChanged with state 3.
        Logger.t(TAG, 1).d("onDeviceConnected");

        Logger.t(TAG, 1).d("onDeviceDisconnected");
    }

    @Override
    public void onDeviceDisconnected() {
        // The flag is cleared here directly, because once the latch is set updateStatus no longer
        // touches bDeviceConnected.
        bDeviceConnected = false;
        updateStatus(PROCESS_STATUS.PROCESSING_DISCONNECTED);
    }

    @Override
    public void onDeviceConnectionFailed() {
        bDeviceConnected = false;
        updateStatus(PROCESS_STATUS.PROCESSING_DISCONNECTED);
        Logger.t(TAG, 1).e("onDeviceConnectionFailed");
    }


    /**
     * ************** for BluetoothSPP.setBluetoothStateListener ********
     */
    public void onServiceStateChanged(int state) {
        Logger.t(TAG, 1).d("onServiceStateChanged: " + state);
        // 0: 未连接, 2: 连接中, 3: 已连接
        if (state == 0) {
            canreturn = false;
            updateStatus(PROCESS_STATUS.PROCESSING_DISCONNECTED);
        }
        if (state == 2) {
            updateStatus(PROCESS_STATUS.PROCESSING_CONNECTING);
        }
        // A connected service enables the guarded back key, marks the device online and
        // immediately sends the date command through startSyncDeviceData.
        if (state == 3 && FirstConnect == 0) {
            canreturn = true;

            updateStatus(PROCESS_STATUS.PROCESSING_CONNECTED);
            startSyncDeviceData();
        }
    }

    /**
     * Posts the text change to the UI thread, so callers on any thread can use it.
     */
    private void setTime(final TextView text, final String time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                text.setText(time);
            }
        });

    }


    /**
     * 返回键：传输中需在两秒内连按两次才退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While canreturn is false, the back key finishes the activity at once.
        if (!canreturn && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            // When canreturn is true, the first back press shows a warning and records exitTime,
            // and a second press within 2000 ms finishes. With exitTime 0, a press at 10000 warns;
            // one at 11500 finishes, while one at 12500 instead would warn again.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再次点击将退出影响传输", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
                return true;
            }
        }
        // All other keys, and a back press while canreturn is false, also reach the default
        // handling after the branch above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Registered in initWidgets; only the action-bar back button is handled here.
        if (v.getId() == R.id.actionbar_back) {
            finish();
        }
    }

    // exit double
    private long exitTime = 0;

    /**
     * These BaseActivity hooks are left empty; layout, views and listeners are set up in onCreate
     * and initWidgets instead.
     */
    @Override
    public void setContentView() {

    }

    @Override
    public void findIDs() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {

    }

    /**
     * The String overload does nothing; all packet handling goes through the byte-array and int
     * overload above.
     */
    @Override
    public void onDataReceived(byte[] arg0, String arg1) {

    }

}
