/*
 * Manages two Bluetooth LE links, a head band and a chest band, each through its own bound
 * service, and reports scan results, connection changes and received bytes to one StateListener.
 * Callers bind the services and register the receivers with a Context before connecting. The
 * service fields stay null until binding completes, and while they are null every connect,
 * disconnect and write is skipped. Both receivers hear the same broadcast actions and tell the
 * bands apart only by the "devicetype" extra. Once services are discovered on a band, it requests
 * a larger MTU, marks the band connected and queues a battery query and a clock set.
 */
package com.dratator.dratator.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.dratator.dratator.data.DeviceSearchData;
import com.dratator.dratator.data.DuoCanBaseDeviceCommond;
import com.dratator.dratator.utils.StringUtils;
import com.orhanobut.logger.Logger;

import java.io.Serializable;

public class BleController  implements Serializable {
    private final static String TAG = "DuoCan";
    /**
     * This is the shared instance handed out by getDefaultBleController; the public constructor
     * can still create separate ones.
     */
    private static BleController mBleController;
    private BluetoothAdapter mBtAdapter = null;

    /**
     * These are set to 1 when a data packet arrives from the head or chest band, and are never
     * reset here.
     */
    public int connecttimes = 0;
    public int chestconnecttimes = 0;

    /**
     * 1 means services were discovered on that band, 0 means it disconnected; the receivers write
     * these flags.
     */
    public int headconnectstautes = 0;
    public int chestconnectstautes = 0;

    /**
     * Both receivers overwrite this field with the "devicetype" extra of each broadcast they get.
     */
    private String device;

    /**
     * This holds the scan filter: 0 keeps only names containing "Head", 1 only "Chest", and any
     * other value keeps every name that starts with "DC".
     */
    private int searchtag;

    private DuoCanBluetoothLeService headBluetoothService;
    private DuoCan2BluetoothLeService chestBluetoothService;

    /**
     * When binding completes, this stores the head service and initializes it; the field is
     * cleared to null when the service disconnects.
     */
    private final ServiceConnection headServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            headBluetoothService = ((DuoCanBluetoothLeService.LocalBinder) service).getService();
            if (!headBluetoothService.initialize()) {
                Logger.t(TAG,1).e(  "onServiceConnected: Unable to initialize Bluetooth");
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.t(TAG,1).e(  "onServiceDisconnected：Bluetooth service disconnected.");
            headBluetoothService = null;
        }
    };


    private final ServiceConnection chestServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            chestBluetoothService = ((DuoCan2BluetoothLeService.LocalBinder) service).getService();
            if (!chestBluetoothService.initialize()) {
                Logger.t(TAG,1).e(  "onServiceConnected: Unable to initialize Bluetooth");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.t(TAG,1).e(  "onServiceDisconnected：Bluetooth service disconnected.");
            chestBluetoothService = null;
        }
    };

    public interface StateListener{
        /** 扫描设备回调 */
        void onFoundDevice(BluetoothDevice device);

        /** 获取连接状态 */
        void getDeviceInfo(boolean actionConnected ,int type);

        /** 停止扫描回调 */
        void onScanStop();

        /** 头带接收信息回调 */
        void onHeadDataReceived(byte[] Readdata, int length);

        /** 胸带接收信息回调 */
        void onChestDataReceived(byte[] Readdata, int length);

    }

    /**
     * This field is public and set once in the constructor; every callback goes to it.
     */
    public   StateListener mStateListener;

    public BleController(StateListener listener){
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mStateListener = listener;
    }

    /**
     * The listener passed on the first call is kept, and later calls return the same instance and
     * ignore their listener.
     */
    public static BleController getDefaultBleController(StateListener listener){
        if(mBleController == null){
            mBleController = new BleController(listener);
        }
        return mBleController;
    }

    private final BroadcastReceiver myDuocanHeadReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            device = intent.getStringExtra("devicetype");

            // Chest broadcasts also reach this receiver, since both filters match the same
            // actions, so anything not tagged "head" is dropped.
            if (!"head".equals(device)){
                return;
            }

            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // nothing to do on connect; wait for service discovery
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // The listener always receives true as the first argument on disconnect; the
                // second argument, 0 here, identifies the head band.
                headconnectstautes = 0;
                mStateListener.getDeviceInfo(true, 0);

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                if (headBluetoothService != null) {
                    // This asks the service for a 235-byte MTU. The step is skipped if the service
                    // is not bound yet, but the band is still marked connected.
                    headBluetoothService.requestMtu(235);
                }

                headconnectstautes = 1;
                    // Each Handler is created in onReceive and so runs on this receiver's thread.
                    // Both commands wait 1 second and are queued with the same delay, the battery
                    // query first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCMD(DuoCanBaseDeviceCommond.GetBattery());

                        }
                    }, 1000);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCMD( DuoCanBaseDeviceCommond.SetDeviceTime());

                        }
                    }, 1000);

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                connecttimes = 1;
                intent.getStringExtra("com.example.bluetooth.le.EXTRA_UUID_CHAR");

                byte[] Readdata = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA_RAW");

                if (Readdata != null) {
                    mStateListener.onHeadDataReceived(Readdata, Readdata.length);
                }
            }
        }
    };

    /**
     * This mirrors the head receiver for broadcasts tagged "chest", and forwards them through
     * send2CMD and onChestDataReceived with type 1.
     */
    private final BroadcastReceiver myDuocanChestRevicer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            device = intent.getStringExtra("devicetype");

            // A broadcast without the extra is dropped here; the "chest" comparison on the next
            // check would reject it anyway.
            if (device == null){
                return;
            }

            if (!"chest".equals(device)){
                return;
            }

            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // nothing to do on connect; wait for service discovery
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                chestconnectstautes = 0;
                mStateListener.getDeviceInfo(true, 1);

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                if (chestBluetoothService != null) {
                    chestBluetoothService.requestMtu(235);
                }
                chestconnectstautes = 1;
                // The chest band waits 2 seconds instead of the head band's 1 second before its
                // battery query and clock set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        send2CMD( DuoCanBaseDeviceCommond.GetBattery());

                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        send2CMD( DuoCanBaseDeviceCommond.SetDeviceTime());

                    }
                }, 2000);

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                chestconnecttimes = 1;
                device = intent.getStringExtra("devicetype");
                intent.getStringExtra("com.example.bluetooth.le.EXTRA_UUID_CHAR");
                byte[] Readdata = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA_RAW");

                if (Readdata != null) {
                        mStateListener.onChestDataReceived(Readdata, Readdata.length);
                }
            }
        }
    };

    /**
     * Each scan result must have a non-empty name starting with "DC", and then must also match the
     * band chosen by searchtag, before it reaches onFoundDevice.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {

            if (device == null){return;}
            if (TextUtils.isEmpty(device.getName())){return;}
            if (!IsNeedDevice(device.getName())){return;}

            if (searchtag == 0) {
                if (!device.getName().contains("Head")) {
                    return;
                }
            }

            if (searchtag == 1) {
                if (!device.getName().contains("Chest")) {
                    return;
                }
            }

            mStateListener.onFoundDevice(device);
        }
    };

    /**
     * Both services are bound at once; their connection callbacks fill the fields later, so a
     * connect call made right after this may do nothing.
     */
    public void bindService(Context context){
        Intent serviceIntent = new Intent(context, DuoCanBluetoothLeService.class);
        context.bindService(serviceIntent, headServiceConnection, Context.BIND_AUTO_CREATE);

        Intent serviceIntent2 = new Intent(context, DuoCan2BluetoothLeService.class);
        context.bindService(serviceIntent2, chestServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context){
        context.unbindService(headServiceConnection);
        context.unbindService(chestServiceConnection);
    }

    /**
     * This connects each band whose stored address is not blank, so a record with only a head
     * address connects only the head.
     */
    public void connectMatchDevice(DeviceSearchData device){
        if (StringUtils.isNotEmptyWithTrim(device.headaddress) && headBluetoothService != null) {
            headBluetoothService.connect(device.headaddress);
        }

        if (StringUtils.isNotEmptyWithTrim(device.chestaddress) && chestBluetoothService != null) {
            chestBluetoothService.connect(device.chestaddress);
        }
    }

    /**
     * This uses the record's generic address field, while the reconnect methods below use
     * headaddress or chestaddress.
     */
    public void connecHeadDevice(DeviceSearchData device){
        if (StringUtils.isNotEmptyWithTrim(device.address) && headBluetoothService != null) {
            headBluetoothService.connect(device.address);
        }
    }

    public void connecChestDevice(DeviceSearchData device){
        if (StringUtils.isNotEmptyWithTrim(device.address) && chestBluetoothService != null) {
            chestBluetoothService.connect(device.address);
        }
    }

    public void reconnecHeadDevice(DeviceSearchData device){
        if (StringUtils.isNotEmptyWithTrim(device.headaddress) && headBluetoothService != null) {
            headBluetoothService.connect(device.headaddress);
        }
    }

    public void reconnecChestDevice(DeviceSearchData device){
        if (StringUtils.isNotEmptyWithTrim(device.chestaddress) && chestBluetoothService != null) {
            chestBluetoothService.connect(device.chestaddress);
        }
    }

    public void disconnectMatchDevice(){
        if (headBluetoothService != null){
            headBluetoothService.disconnect();
        }

        if (chestBluetoothService != null){
            chestBluetoothService.disconnect();
        }
    }

    public void disconnectHead(){
        if (headBluetoothService != null){
            headBluetoothService.disconnect();
        }
    }

    public void disconnectChest(){
        if (chestBluetoothService != null){
            chestBluetoothService.disconnect();
        }
    }
    /**
     * 注册接收器
     * */

    public void registerBtReceiver(Context context){
        // Each receiver gets its own filter instance, but both filters list the same actions.
        // CONNECTING is registered, yet no branch in either receiver handles it.
        registerAppReceiver(context, myDuocanHeadReciver, makeGattUpdateIntentFilter());
        registerAppReceiver(context, myDuocanChestRevicer, make2GattUpdateIntentFilter());
    }

    /**
     * On API 33 and later the receiver is registered as not exported, so only broadcasts sent from
     * inside the app reach it.
     */
    private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * This must be paired with registerBtReceiver on the same Context, because unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    public void unregisterBtReceiver(Context context){
        context.unregisterReceiver(myDuocanHeadReciver);
        context.unregisterReceiver(myDuocanChestRevicer);
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTING");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    private static IntentFilter make2GattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTING");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     send cmd to specify services by deviceType,Synchronous send !
     */
    public void sendCMD(byte[] bytes ,int deviceType) {
//        deviceType：0, headaddress;1: chestaddress
        if (deviceType == 0) {
            // After each write the calling thread sleeps 10 ms, which spaces out back-to-back
            // commands. The sleep happens even when the service is null. A deviceType other than 0
            // or 1 does nothing.
            if (headBluetoothService != null) {
                headBluetoothService.write(bytes);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (deviceType == 1) {
            if (chestBluetoothService != null) {
                chestBluetoothService.write(bytes);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * This writes to the head band with no delay and skips the write if the head service is not
     * bound. It is used by the head receiver's delayed commands.
     */
    public void sendCMD(byte[] bytes) {
     if (headBluetoothService != null) {
            headBluetoothService.write(bytes);
        }
    }

    public void send2CMD(byte[] bytes) {
        if (chestBluetoothService != null) {
            chestBluetoothService.write(bytes);
        }
    }

    /**
     * Starting a scan records the filter before startLeScan so the callback sees it. Stopping
     * always notifies onScanStop, even if no scan was running.
     */
    public void scanLeDevice(boolean is_scan,int searchtag){
        if (is_scan) {
            this.searchtag = searchtag;
            mBtAdapter.startLeScan(mLeScanCallback);
        } else {
            mBtAdapter.stopLeScan(mLeScanCallback);
            mStateListener.onScanStop();
        }
    }

    /**
     * Blank names are rejected first; for example "DC-Head" passes and "XDC" fails.
     */
    public boolean IsNeedDevice(String device_name){
        if(StringUtils.isNotEmptyWithTrim(device_name) && device_name.startsWith("DC")){
            return true;
        } else {
            return false;
        }

    }
}
