/*
 * Runs a LeGattService that tags every broadcast with devicetype "chest". Its local binder hands
 * bound clients the service instance itself, so they call connect and write on it directly.
 */
package com.dratator.dratator.bluetooth;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DuoCan2BluetoothLeService extends LeGattService {
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public DuoCan2BluetoothLeService getService() {
            return DuoCan2BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    protected String deviceType() {
        return "chest";
    }
}
