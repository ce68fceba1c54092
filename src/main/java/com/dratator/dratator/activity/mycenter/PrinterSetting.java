/*
 * Screen where the user picks either the system printer or a Bluetooth printer, with the choice
 * saved in SharedPreferences as the id of the checked radio button. In Bluetooth mode, mReceiver
 * collects discovery results into printerDevices, which PrinterDeviceAdapter shows; tapping a row
 * calls back into click(), which hands the device to the shared PrinterBluetoothService.
 * Connection progress comes back as custom broadcasts that broadcastReceiver turns into status
 * text, and it also updates the current printer held by the Oranger singleton. initData uses the
 * views looked up in findIDs, so findIDs must run first.
 */
package com.dratator.dratator.activity.mycenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.printer.PrinterDeviceAdapter;
import com.dratator.dratator.bluetooth.PrinterBluetoothService;
import com.dratator.dratator.data.PrinterDevice;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;

public class PrinterSetting extends BaseActivity implements RadioGroup.OnCheckedChangeListener, PrinterDeviceAdapter.Callback {
    private static final String TAG = "PrinterSetting";

    /**
     * Built in initData over printerDevices, with this activity as its Callback, so a tapped row
     * reaches click(View) with its position in the view tag.
     */
    private PrinterDeviceAdapter printerDeviceAdapter;

    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;    //蓝牙已断开连接
    public static final int MESSAGE_UNABLE_CONNECT = 7;     //无法连接设备

    public static final int CHOOSE_PHOTO = 5;

    /**
     * Extra key that holds the device name in the MESSAGE_DEVICE_NAME broadcast.
     */
    public static final String DEVICE_NAME = "device_name";
    /**
     * PRINTER_INFO names the preferences file; PRINTER_ID is the key under which the checked radio
     * button id is stored.
     */
    public static final String PRINTER_INFO = "printer_info";
    public static final String PRINTER_ID = "printer_id";

    public static final String TOAST = "toast";

    private static final int REQUEST_CAMER = 4;

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOSE_BMP = 3;
    /**
     * Both are taken from Oranger when the activity is constructed; mService may still be null,
     * and initBlueTooth then fetches it again through KeyListenerInit.
     */
    private PrinterBluetoothService mService = Oranger.getPrinterBluetoothService();
    private BluetoothAdapter mBluetoothAdapter = Oranger.getmBluetoothAdapter();

    // Name of the connected device
    private String mConnectedDeviceName = null;

    private RadioGroup radioGroup;
    private TextView printerStatus;
    private TextView disConnectBtn;
    private TextView nameText;
    private TextView noDeviceText;
    private TextView noDeviceTextTip;
    private TextView printerText;
    private View printerNameLayout;
    private View printerLayout;

    private TextView title;
    private ImageView barLeftImage;
    private ListView deviceList;


    private SharedPreferences printerInfo;
    private ArrayList<PrinterDevice> printerDevices = new ArrayList<>();

    /**
     * Entry with empty address and name, set in initData, that is stored into Oranger whenever the
     * connection ends, fails or the system printer is chosen.
     */
    private PrinterDevice nomalPrinterDevice = new PrinterDevice();
    private ProgressBar searchProgressBar;

    @Override
    public void setContentView() {
        setContentView(R.layout.printer_setting);
    }

    @Override
    public void findIDs() {
        // Runs first so the title bar is set up with its back button, which finishes the activity.
        initActionBar();
        radioGroup = (RadioGroup) findViewById(R.id.printer_type);
        printerStatus = (TextView) findViewById(R.id.printer_status);
        disConnectBtn = (TextView) findViewById(R.id.disconnect_id);

        nameText = (TextView) findViewById(R.id.printer_name);

        deviceList = findViewById(R.id.device_listview);
        noDeviceText = findViewById(R.id.no_search_device);
        noDeviceTextTip = findViewById(R.id.no_device_tip);

        printerNameLayout = findViewById(R.id.printer_name_layout);
        printerLayout = findViewById(R.id.printer_layout);
        printerText = findViewById(R.id.printer_text);
        searchProgressBar = findViewById(R.id.search_progress);
    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText("打印设置");
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.VISIBLE);
        barLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // A single receiver handles seven custom actions; registering it once per filter adds each
        // action, and the single unregisterReceiver in onDestroy removes them all.
        IntentFilter filter1 = new IntentFilter("connected_action");
        registerReceiver(broadcastReceiver, filter1);

        IntentFilter filter2 = new IntentFilter("connecting_action");
        registerReceiver(broadcastReceiver, filter2);

        IntentFilter filter3 = new IntentFilter("connect_none_action");
        registerReceiver(broadcastReceiver, filter3);


        IntentFilter filter4 = new IntentFilter("MESSAGE_DEVICE_NAME");
        registerReceiver(broadcastReceiver, filter4);

        IntentFilter filter5 = new IntentFilter("MESSAGE_TOAST");
        registerReceiver(broadcastReceiver, filter5);

        IntentFilter filter6 = new IntentFilter("MESSAGE_CONNECTION_LOST");
        registerReceiver(broadcastReceiver, filter6);

        IntentFilter filter7 = new IntentFilter("MESSAGE_UNABLE_CONNECT");
        registerReceiver(broadcastReceiver, filter7);

        nomalPrinterDevice.address = "";
        nomalPrinterDevice.printerName = "";

        printerDeviceAdapter = new PrinterDeviceAdapter(this, printerDevices, this);
        deviceList.setAdapter(printerDeviceAdapter);

        printerInfo = getSharedPreferences(PRINTER_INFO, MODE_PRIVATE);

        // With nothing saved yet, the system printer is the default.
        int checkId = printerInfo.getInt(PRINTER_ID, R.id.system_printer);
        radioGroup.check(checkId);
        noDeviceTextTip.setVisibility(View.GONE);
        noDeviceText.setVisibility(View.GONE);
        // Bluetooth mode registers mReceiver here, and onDestroy unregisters it under the same
        // saved-mode check. No search starts here because onStart runs getDeivces afterwards.
        if (checkId == R.id.remin_printer) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // 注册Receiver来获取蓝牙设备相关的结果
            registerReceiver(mReceiver, filter);
            IntentFilter filterCancel = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(mReceiver, filterCancel);

            deviceList.setVisibility(View.VISIBLE);
            printerLayout.setVisibility(View.VISIBLE);
            printerText.setVisibility(View.VISIBLE);
            // 蓝牙未开启则请求开启，否则初始化蓝牙服务
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                // 初始化蓝牙模块服务器
                initBlueTooth();
                //当前连接状态（3 为已连接）
                if (mService != null && mService.getState() == 3) {
                    printerStatus.setText("已连接");
                    printerNameLayout.setVisibility(View.VISIBLE);
                    nameText.setText(Oranger.getInstance().getPrinterDevice().printerName);
                }
            }
        } else {
            // System printer mode hides the device list, the search area and the progress bar.
            deviceList.setVisibility(View.GONE);
            printerLayout.setVisibility(View.GONE);
            printerText.setVisibility(View.INVISIBLE);
            searchProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the search each time the screen becomes visible in Bluetooth mode, which pairs
        // with onStop cancelling discovery.
        if (printerInfo.getInt(PRINTER_ID, R.id.system_printer) == R.id.remin_printer) {
            getDeivces();
        }
    }

    /**
     * Maps the service's broadcasts to the status text and the current printer in Oranger.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "connected_action":    //连接成功
                    Log.e(TAG, "handleMessage: 连接成功");
                    printerStatus.setText("已连接");
                    Log.e(TAG, "handleMessage: 3" + Thread.currentThread().getName());
                    nameText.setText(Oranger.getInstance().getPrinterDevice().printerName);
                    printerNameLayout.setVisibility(View.VISIBLE);
                    // Searching again after a connection drops the connected printer from the
                    // list, because mReceiver skips the address stored in Oranger.
                    getDeivces();
                    break;
                case "connecting_action":   //连接中
                    printerStatus.setText("连接中...");
                    break;
                case "connect_none_action":   //断开连接
                    Log.e(TAG, "handleMessage: 断开连接");
                    // Clearing the stored printer before searching again lets the device that was
                    // connected show up in the list once more.
                    Oranger.getInstance().setPrinterDevice(nomalPrinterDevice);
                    printerStatus.setText("未连接");
                    nameText.setText("");
                    Log.e(TAG, "handleMessage: 0" + Thread.currentThread().getName());
                    printerNameLayout.setVisibility(View.GONE);
                    getDeivces();
                    break;
                case "MESSAGE_DEVICE_NAME":   //接受设备名信号
                    mConnectedDeviceName = intent.getExtras().getString(DEVICE_NAME);
                    Toast.makeText(getApplicationContext(), "连接到"
                            + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case "MESSAGE_TOAST":   //接受toast信号
                    String msg = intent.getExtras().getString("msg_toast");
                    Log.e(TAG, "handleMessage: " + msg);
                    Toast.makeText(getApplicationContext(), msg,
                            Toast.LENGTH_SHORT).show();
                    // Only these two message texts reset the status and the stored printer; any
                    // other toast text is only shown.
                    if (msg.equals("Device connection was lost") || msg.equals("Unable to connect device")) {
                        printerStatus.setText("未连接");
                        Oranger.getInstance().setPrinterDevice(nomalPrinterDevice);
                    }
                    break;
                case "MESSAGE_CONNECTION_LOST":   //断开连接
                    Toast.makeText(getApplicationContext(), "已断开连接",
                            Toast.LENGTH_SHORT).show();
                    printerStatus.setText("未连接");
                    Oranger.getInstance().setPrinterDevice(nomalPrinterDevice);
                    break;
                case "MESSAGE_UNABLE_CONNECT":   //无法连接设备
                    Toast.makeText(getApplicationContext(), "无法连接设备",
                            Toast.LENGTH_SHORT).show();
                    printerStatus.setText("未连接");
                    Oranger.getInstance().setPrinterDevice(nomalPrinterDevice);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Discovery is not left running while the screen is hidden; onStart starts a new search.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }


    /**
     * Fills printerDevices while discovery runs and sets up the empty or filled list view when
     * discovery finishes.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                searchProgressBar.setVisibility(View.VISIBLE);
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.e(TAG, "onReceive: " + device.getName());
                // Keeps only named devices whose name starts with "BlueTooth Printer" and whose
                // address differs from the printer stored in Oranger. For example, a device named
                // "BlueTooth Printer 1" is listed with a two-line label: its name, then its
                // address.
                if (device.getName() != null && device.getName().startsWith("BlueTooth Printer") &&
                        !device.getAddress().equals(Oranger.getInstance().getPrinterDevice().address)) {
                    PrinterDevice printerDevice = new PrinterDevice();
                    printerDevice.printerName = device.getName() + "\n"
                            + device.getAddress();
                    printerDevice.address = device.getAddress();
                    if (!printerDevices.contains(printerDevice)) {
                        printerDevices.add(printerDevice);
                    }
                    printerDeviceAdapter.notifyDataSetChanged();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                Log.e(TAG, "MESSAGE_STATE_CHANGE:onReceive: " + printerDevices.size());
                // Discovery can report the same device more than once, so entries with the same
                // address are removed before the list is redrawn.
                printerDevices = removeDuplicate_1(printerDevices);
                printerDeviceAdapter.notifyDataSetChanged();
                // An empty result hides the list and shows the no-device text and its tip.
                if (printerDevices.size() <= 0) {
                    deviceList.setVisibility(View.GONE);
                    noDeviceText.setVisibility(View.VISIBLE);
                    noDeviceTextTip.setVisibility(View.VISIBLE);
                } else {
                    deviceList.setVisibility(View.VISIBLE);
                    noDeviceText.setVisibility(View.GONE);
                    noDeviceTextTip.setVisibility(View.GONE);
                }
                searchProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Adapter callback for a tapped row. Discovery is cancelled before connecting.
     */
    @Override
    public void click(View v) {
        mBluetoothAdapter.cancelDiscovery();
        // 准备连接设备，关闭服务查找
        int position = (Integer) v.getTag();
        PrinterDevice printerDevice = printerDevices.get(position);
        String address = printerDevice.address;
        // The device is stored before the connection is attempted. It is reset below when
        // Bluetooth is off, and the earlier one is put back when a printer is already connected.
        PrinterDevice previousDevice = Oranger.getInstance().getPrinterDevice();
        Oranger.getInstance().setPrinterDevice(printerDevice);
        // 得到蓝牙设备句柄
        if (BluetoothAdapter.checkBluetoothAddress(address)) {

            // Get the BluetoohDevice object
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            // Attempt to connect to the device
            if (mService.getState() == 3) {
                Oranger.getInstance().setPrinterDevice(previousDevice);
                Toast.makeText(this, "请先断开已连接的设备", Toast.LENGTH_SHORT).show();
            } else {
                // 蓝牙未开启则请求开启
                if (!mBluetoothAdapter.isEnabled()) {
                    Oranger.getInstance().setPrinterDevice(nomalPrinterDevice);
                    Intent enableIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                } else {
                    // The result of the attempt arrives later through the broadcasts handled by
                    // broadcastReceiver.
                    mService.connect(device);
                }
            }
        }
    }

    /**
     * Only fetches the service from Oranger again.
     */
    private void KeyListenerInit() {
        // 获取BluetoothService实例
        mService = Oranger.getPrinterBluetoothService();

    }

    @Override
    public void setListener() {
        radioGroup.setOnCheckedChangeListener(this);
        // The disconnect button is handled by onClick below.
        disConnectBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Bluetooth enable request is handled. If the user refuses, the screen closes,
        // because Bluetooth mode cannot work without Bluetooth.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    // Bluetooth is now enabled, so set up a session
                    initBlueTooth();
                    getDeivces();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(this, "请打开蓝牙再试", Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.disconnect_id:    //断开连接

                // Stops the service and any search still running.
                if (mService != null) {
                    mService.stop();
                }
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mReceiver is only registered in Bluetooth mode, so it is only unregistered when the
        // saved mode is Bluetooth.
        if (printerInfo.getInt(PRINTER_ID, R.id.system_printer) == R.id.remin_printer) {
            unregisterReceiver(mReceiver);
        }
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.printer_type:

                // Switching to the system printer unregisters discovery results, stops the
                // service, empties the list, saves the mode and clears the stored printer.
                if (checkedId == R.id.system_printer) {
                    unregisterReceiver(mReceiver);
                    // 断开连接
                    if (mService != null) {
                        mService.stop();
                    }
                    if (mBluetoothAdapter.isDiscovering()) {
                        mBluetoothAdapter.cancelDiscovery();
                    }
                    printerDevices.clear();
                    printerDeviceAdapter.notifyDataSetChanged();

                    deviceList.setVisibility(View.GONE);
                    noDeviceTextTip.setVisibility(View.GONE);
                    noDeviceText.setVisibility(View.GONE);
                    printerLayout.setVisibility(View.GONE);
                    printerText.setVisibility(View.INVISIBLE);
                    searchProgressBar.setVisibility(View.INVISIBLE);

                    // commit writes the mode synchronously, so onStart and onDestroy read the new
                    // value.
                    printerInfo.edit().putInt(PRINTER_ID, R.id.system_printer).commit();
                    printerStatus.setText("未连接");
                    Oranger.getInstance().setPrinterDevice(nomalPrinterDevice);
                } else if (checkedId == R.id.remin_printer) {
                    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                    // 注册Receiver来获取蓝牙设备相关的结果
                    registerReceiver(mReceiver, filter);
                    IntentFilter filterCancel = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    registerReceiver(mReceiver, filterCancel);

                    deviceList.setVisibility(View.VISIBLE);
                    printerLayout.setVisibility(View.VISIBLE);
                    printerText.setVisibility(View.VISIBLE);
                    noDeviceTextTip.setVisibility(View.GONE);
                    noDeviceText.setVisibility(View.GONE);

                    printerInfo.edit().putInt(PRINTER_ID, R.id.remin_printer).commit();
                    // 蓝牙未开启则请求开启，否则初始化蓝牙服务并查找设备
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                    } else {
                        // 初始化蓝牙模块服务器
                        initBlueTooth();
                        getDeivces();
                    }
                }
                break;
        }
    }

    /**
     * 初始化蓝牙模块服务器
     */
    private void initBlueTooth() {
        // 本地设备蓝牙模块检查
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
        }
        // 如果BluetoothService类未初始化，则重新初始化
        if (mService == null) {
            KeyListenerInit();
        }
        // 服务处于空闲状态（0）时启动
        if (mService != null && mService.getState() == 0) {
            mService.start();
        }
    }

    /**
     * 查找蓝牙的操作
     */
    private void getDeivces() {
        // When Utils.BleCanBeUse reports false, fine location permission is requested and
        // onRequestPermissionsResult retries the search.
        if (!Utils.BleCanBeUse(PrinterSetting.this)) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
            return;
        }
        // The list is emptied first, so it only shows devices found by this search.
        printerDevices.clear();
        printerDeviceAdapter.notifyDataSetChanged();

        // Cancelling a discovery that is already running and starting a new one restarts the
        // search from the beginning.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks again whatever the request code was. It searches if the check now passes, and
        // otherwise only shows a toast, without asking again.
        if (Utils.BleCanBeUse(PrinterSetting.this)) {
            getDeivces();
        } else {
            Toast.makeText(this, "需要获得位置权限", Toast.LENGTH_SHORT).show();
        }
    }

    //按地址删除ArrayList中重复元素，保持顺序
    public ArrayList<PrinterDevice> removeDuplicate_1(ArrayList<PrinterDevice> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(i).address.equals(list.get(j).address)) {
                    list.remove(j);
                }
            }
        }
        return list;
    }
}
