// Device stand-in base (the BLE devices): one named peripheral played through Robolectric's ShadowBluetoothGatt.
// It advertises its name to running LE scans, answers connectGatt for its address with a service holding
// a write and a notify characteristic, sees every command the app writes and notifies its replies back.
package com.dratator.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public abstract class WriteNotifyPeripheral {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final String address;
    public final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    protected WriteNotifyPeripheral(String address, String name) {
        this.address = address;
        BluetoothManager m = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        device = m.getAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    public void advertise() {
        advertise(device);
    }

    /** One advertisement of d (flags, complete local name) to every running LE scan. */
    static void advertise(BluetoothDevice d) {
        byte[] name = d.getName().getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[5 + name.length];
        record[0] = 2; record[1] = 1; record[2] = 6;
        record[3] = (byte) (name.length + 1); record[4] = 9;
        System.arraycopy(name, 0, record, 5, name.length);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            scan.onLeScan(d, -60, record);
        }
    }

    /** One command as the app wrote it. */
    protected abstract void received(byte[] command);

    /** A new link from the app. */
    protected void linked() {
    }

    private void attach(BluetoothGatt g) {
        ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(notify);
        s.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        sg.addDiscoverableService(s);
        gatt = g;
        app = sg.getGattCallback();
        sg.setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
            public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] v = c.getValue();
                app.onCharacteristicWrite(g, c, status);
                received(v);
            }
        });
        linked();
        main.post(() -> sg.notifyConnection(address));
    }

    /** Notifies one packet to the app, after what is already queued. */
    protected void notifyApp(byte[] value) {
        main.post(() -> {
            if (!shadowOf(gatt).isClosed()) app.onCharacteristicChanged(gatt, notify, value);
        });
    }
}
