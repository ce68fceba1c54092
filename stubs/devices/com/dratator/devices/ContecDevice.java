// Device stand-in base for the Contec devices (SpO2 watch, SP10 spirometer): one device known to
// Robolectric's Bluetooth shadows by address and name, already bonded, advertising its name to running
// BLE scans and answering the Contec SDK frames (com.contec.jar.cms50ew.Frame) the app writes to it.
package com.dratator.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.contec.jar.cms50ew.Frame;

import java.util.Arrays;

public abstract class ContecDevice {
    public final BluetoothDevice device;
    private final Frame in = new Frame();

    protected ContecDevice(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
    }

    /** One advertisement to every running LE scan, as the BLE stand-ins send it. */
    public void advertise() {
        WriteNotifyPeripheral.advertise(device);
    }

    /** Bytes the app wrote; each whole command frame is answered. */
    protected void received(byte[] data) {
        for (byte[] m : in.feed(data, data.length)) answer(m[0], Arrays.copyOfRange(m, 1, m.length));
    }

    protected abstract void answer(int op, byte[] payload);

    /** Sends one reply frame to the app. */
    protected abstract void send(byte[] frame);

    protected void reply(int op, byte... payload) {
        send(Frame.build(op, payload));
    }
}
