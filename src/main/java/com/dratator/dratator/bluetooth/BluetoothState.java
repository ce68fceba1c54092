/*
 * Service state codes used by BluetoothSPP, and the intent extra key from which its
 * connect(Intent) reads the address.
 */
package com.dratator.dratator.bluetooth;

public class BluetoothState {
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
