/*
 * Runs a single GATT client inside a bound Service: callers use initialize, then connect, and
 * write only once services are discovered, while all progress is reported as package-local
 * broadcasts. A connected state starts service discovery, and discovery picks the write target,
 * enables notifications and fills mQueue. next() drains that queue one operation at a time, and
 * each write callback calls done() to start the following one. mQueue and mBusy are shared between
 * caller threads and GATT callback threads, and they are only changed under the mQueue lock.
 */
package com.dratator.dratator.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayDeque;
import java.util.UUID;

/**
 * One GATT link. Notifications are switched on for every notifying characteristic and each
 * notification is broadcast as ACTION_DATA_AVAILABLE; write() goes to the first writable
 * characteristic. GATT operations are queued, one at a time.
 */
public abstract class LeGattService extends Service {
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_CONNECTING = "com.example.bluetooth.le.ACTION_GATT_CONNECTING";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_UUID_CHAR = "com.example.bluetooth.le.EXTRA_UUID_CHAR";
    public static final String EXTRA_DATA_RAW = "com.example.bluetooth.le.EXTRA_DATA_RAW";
    /**
     * Each notifying characteristic's enable value is written to the descriptor with this UUID; a
     * characteristic without that descriptor only gets notifications enabled locally.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null until connect creates a link, and null again after close; next() copies it into a local
     * before using it.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * First characteristic with a write property found by the latest discovery; while it is null,
     * queued byte[] writes are dropped.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Holds three kinds of pending operation: a descriptor to write, a byte[] for the write
     * characteristic, or a String action to broadcast once everything queued before it has
     * finished.
     */
    private final ArrayDeque<Object> mQueue = new ArrayDeque<>();
    /**
     * True while an operation started by next() waits for its GATT callback; next() starts nothing
     * while it is set.
     */
    private boolean mBusy;

    /** Value of the "devicetype" extra added to every broadcast, or null for none. */
    protected String deviceType() {
        return null;
    }

    /**
     * setPackage limits delivery to receivers in this app, and the devicetype extra lets receivers
     * tell links apart, e.g. "head" versus "chest".
     */
    private void broadcast(Intent intent) {
        if (deviceType() != null) intent.putExtra("devicetype", deviceType());
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The status is not checked; a connected state broadcasts and starts discovery, whose
            // result arrives in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(new Intent(ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Pending operations end with the link; clearing mBusy as well keeps a callback
                // that will never come from blocking the queue after a reconnect.
                synchronized (mQueue) {
                    mQueue.clear();
                    mBusy = false;
                }
                broadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Reset so that a rediscovery picks its write target afresh from the new service list.
            mWriteCharacteristic = null;
            synchronized (mQueue) {
                for (BluetoothGattService service : gatt.getServices()) {
                    for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                        int p = c.getProperties();
                        // Only the first match wins, in service order and then characteristic
                        // order.
                        if (mWriteCharacteristic == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                            mWriteCharacteristic = c;
                        }
                        if ((p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                            // The local enable routes changes to onCharacteristicChanged; the
                            // descriptor write queued below turns them on at the device.
                            gatt.setCharacteristicNotification(c, true);
                            BluetoothGattDescriptor d = c.getDescriptor(CCC);
                            if (d != null) {
                                // A characteristic that supports both gets notifications, not
                                // indications.
                                d.setValue((p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                mQueue.add(d);
                            }
                        }
                    }
                }
                // Queued after every descriptor, so the discovered broadcast goes out only after
                // every enable has been attempted; for example, two notifying characteristics give
                // the queue [d1, d2, action].
                mQueue.add(ACTION_GATT_SERVICES_DISCOVERED);
            }
            // Called outside the lock, because next() takes the lock itself.
            next();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            dataAvailable(c, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            dataAvailable(c, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // Ends the pending operation whatever its status, so a failed write does not stall the
            // queue.
            done();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            done();
        }
    };

    /**
     * Passes the raw bytes and the characteristic UUID as a string; no parsing happens here.
     */
    private void dataAvailable(BluetoothGattCharacteristic c, byte[] value) {
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra(EXTRA_UUID_CHAR, c.getUuid().toString());
        intent.putExtra(EXTRA_DATA_RAW, value);
        broadcast(intent);
    }

    private void done() {
        synchronized (mQueue) {
            mBusy = false;
        }
        next();
    }

    /** Runs the next queued operation unless one is still pending. */
    private void next() {
        Object op;
        synchronized (mQueue) {
            if (mBusy || mQueue.isEmpty()) return;
            op = mQueue.poll();
            mBusy = true;
        }
        // The operation runs outside the lock, so GATT calls and broadcasts do not hold it.
        BluetoothGatt gatt = mBluetoothGatt;
        boolean started = false;
        if (gatt != null && op instanceof BluetoothGattDescriptor) {
            started = gatt.writeDescriptor((BluetoothGattDescriptor) op);
        } else if (gatt != null && op instanceof byte[] && mWriteCharacteristic != null) {
            mWriteCharacteristic.setValue((byte[]) op);
            started = gatt.writeCharacteristic(mWriteCharacteristic);
        } else if (op instanceof String) {
            // A String is broadcast at once and counts as finished.
            broadcast(new Intent((String) op));
        }
        // Anything that did not start a GATT operation finishes immediately and recurses into the
        // following one, so n such operations in a row recurse n deep.
        if (!started) done();
    }

    /**
     * Fetches the adapter only once; connect refuses to run until this has returned true.
     */
    public boolean initialize() {
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) return false;
        // The same address as the existing link reconnects that link in place rather than opening
        // a new GATT client.
        if (mBluetoothGatt != null && address.equals(mBluetoothGatt.getDevice().getAddress())) {
            broadcast(new Intent(ACTION_GATT_CONNECTING));
            return mBluetoothGatt.connect();
        }
        // A different address first releases the old link and its queue.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        broadcast(new Intent(ACTION_GATT_CONNECTING));
        // True only means the attempt started; the outcome arrives later as ACTION_GATT_CONNECTED
        // or ACTION_GATT_DISCONNECTED.
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        // Keeps mBluetoothGatt, so connect with the same address can reuse it; the disconnected
        // callback clears the queue.
        if (mBluetoothGatt != null) mBluetoothGatt.disconnect();
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        synchronized (mQueue) {
            mQueue.clear();
            mBusy = false;
        }
    }

    /**
     * Each write waits for the previous operation's callback, and the data goes out only if
     * discovery has already set mWriteCharacteristic.
     */
    public void write(byte[] data) {
        if (data == null) return;
        synchronized (mQueue) {
            mQueue.add(data);
        }
        next();
    }

    public void requestMtu(int mtu) {
        // Issued directly rather than through the queue, and its result callback is not handled in
        // this class.
        if (mBluetoothGatt != null) mBluetoothGatt.requestMtu(mtu);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding releases the GATT link, so a client that binds again must call connect again.
        close();
        return super.onUnbind(intent);
    }
}
