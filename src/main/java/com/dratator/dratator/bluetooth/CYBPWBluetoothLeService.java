/*
 * Exposes its own LeGattService subclass to local clients: a bound client gets this instance
 * through LocalBinder.getService.
 */
package com.dratator.dratator.bluetooth;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class CYBPWBluetoothLeService extends LeGattService {
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public CYBPWBluetoothLeService getService() {
            return CYBPWBluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
