// Device stand-in for the Contec SpO2 watch (CMS50 type, BLE, newer "continuous data" protocol of the
// cms50ew SDK): a GATT service with a write and a notify characteristic through ShadowBluetoothGatt.
// It answers the newer flow (time, pulse and SpO2 segments, handshake, delete) from its stored session;
// the older flow's commands it does not know and leaves unanswered. Replies go out as 20-byte notifications.
package com.dratator.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.UUID;

public class Spo2Watch extends ContecDevice {
    /** The stored session: start yy MM dd hh mm ss, then one SpO2 and one pulse value a second. */
    public static final byte[] START = {25, 12, 14, 22, 30, 0};
    public static final byte[] SPO2 = {97, 96, 98, 95, 94, 96, 97};
    public static final byte[] PULSE = {72, 75, 71, 70, 68, 69, 73};
    /** The device's code data, answered to the handshake. */
    private static final byte[] CODE = {0x0a, 0x4a, 0x0a, 0, 0x25, 0x7d, 0x0c, 0};
    private static final UUID SERVICE = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb"),
            WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"),
            NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"),
            CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Handler main = new Handler(Looper.getMainLooper());
    private byte[] spo2 = SPO2, pulse = PULSE;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public Spo2Watch(String address, String name) {
        super(address, name);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(notify);
            app = shadowOf(g).getGattCallback();
            shadowOf(g).setGattCallback(new Link());
            main.post(() -> shadowOf(g).notifyConnection(device.getAddress()));
        });
    }

    /** Sees each write the app makes, then passes every event on to the app's callback. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            main.post(() -> received(written));
        }
    }

    @Override
    protected void answer(int op, byte[] p) {
        switch (op) {
            case 0x11: reply(99); break;
            case 0x12:
                if (p[0] == 0) reply(pulse.length > 0 ? 117 : 101);
                else if (spo2.length > 0) reply(118, START);
                else reply(102);
                break;
            case 0x13: segment(pulse, -126, -125); break;
            case 0x14: segment(spo2, -110, -109); break;
            case 0x15: reply(53, CODE); break;
            case 0x16:
                if (p[0] == 0) pulse = new byte[0];
                else spo2 = new byte[0];
                reply(p[0] == 0 ? -64 : -63);
                break;
            default:
        }
    }

    /** A segment in frames of up to 4 values; the last frame carries the end code. */
    private void segment(byte[] values, int more, int last) {
        for (int i = 0; i < values.length; i += 4) {
            reply(i + 4 < values.length ? more : last, Arrays.copyOfRange(values, i, Math.min(i + 4, values.length)));
        }
    }

    @Override
    protected void send(byte[] frame) {
        for (int i = 0; i < frame.length; i += 20) {
            byte[] chunk = Arrays.copyOfRange(frame, i, Math.min(i + 20, frame.length));
            main.post(() -> app.onCharacteristicChanged(gatt, notify, chunk));
        }
    }
}
