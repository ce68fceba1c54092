package com.dratator.dratator.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.orhanobut.logger.Logger;

/**
 * BluetoothLeScanner is a class used for scanning for DeviceBLE (Bluetooth Low Energy) devices
 */
public class BluetoothLeScanner {

    /**
     * Bound to the looper of the thread that creates this object, so timeout stops run on that
     * thread.
     */
    private final Handler mHandler = new Handler();
    private final BluetoothAdapter.LeScanCallback mLeScanCallback;
    private final BluetoothUtils mBluetoothUtils;
    /**
     * One flag covers both BLE and classic discovery, so while either is running the other cannot
     * start.
     */
    private boolean mScanning;

    public BluetoothLeScanner(BluetoothAdapter.LeScanCallback callback, BluetoothUtils bluetoothUtils) {
        mLeScanCallback = callback;
        mBluetoothUtils = bluetoothUtils;
    }

    /**
     * Returns if the device is currently scanning or not.
     *
     * @return true is currently scanning, false else
     */
    public boolean isScanning() {
        return mScanning;
    }

    /**
     * Scan for DeviceBLE (Bluetooth Low Energy) peripherals.
     *
     * @param scanDurationMills The duration over which the scan should take place, or 0 to scan indefinitely.
     * @param enable            true to start scanning, false to stop scanning
     */
    @TargetApi(18)
    public void scanLeDevice(
            final int scanDurationMills,
            final boolean enable) {

        if (enable) {

            // A start request while already scanning is ignored, and its duration is not applied.
            if (mScanning) return;

            Logger.t("BLEScan",1).d("~ Starting Scan");

            // A duration of 0 or less skips the timer, and the scan runs until it is stopped
            // explicitly.
            if (scanDurationMills > 0)
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.t("BLEScan",1).d("~ Stopping Scan (timeout)");

                        mScanning = false;
                        mBluetoothUtils.getBluetoothAdapter().stopLeScan(mLeScanCallback);
                    }
                }, scanDurationMills);

            mScanning = true;
            mBluetoothUtils.getBluetoothAdapter().startLeScan(mLeScanCallback);

        } else {

            Logger.t("BLEScan",1).d("~ Stopping Scan");

            mHandler.removeCallbacksAndMessages(null);

            mScanning = false;
            mBluetoothUtils.getBluetoothAdapter().stopLeScan(mLeScanCallback);
        }
    }


    /**
     * Scan for classic Bluetooth devices using adapter discovery.
     *
     * @param scanDurationMills The duration over which the scan should take place, or 0 to scan indefinitely.
     * @param enable            true to start scanning, false to stop scanning
     */
    public void scanSspDevice(final int scanDurationMills,
                              final boolean enable) {

        if (enable) {

            if (mScanning) return;

            Logger.t("BLEScan",1).d("~ Starting SSP Scan");

            if (scanDurationMills > 0)
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.t("BLEScan",1).d("~ Stopping SSP Scan (timeout)");

                        mScanning = false;
                        mBluetoothUtils.getBluetoothAdapter().cancelDiscovery();
                    }
                }, scanDurationMills);

            mScanning = true;
            // Classic discovery reports devices through system broadcasts, not through
            // mLeScanCallback.
            mBluetoothUtils.getBluetoothAdapter().startDiscovery();

        } else {

            Logger.t("BLEScan",1).d("~ Stopping SSP Scan");

            mHandler.removeCallbacksAndMessages(null);

            mScanning = false;
            mBluetoothUtils.getBluetoothAdapter().cancelDiscovery();
        }
    }

}
