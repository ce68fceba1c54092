// Stand-in for alt236 Bluetooth-LE-Library's IBeaconDevice: distance estimate from TX power and RSSI.
package uk.co.alt236.bluetoothlelib.device.beacon.ibeacon;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class IBeaconDevice {
    private final BluetoothLeDevice device;

    public IBeaconDevice(BluetoothLeDevice device) {
        this.device = device;
    }

    /** Metres, from the calibrated TX power (last byte of the iBeacon data) and the average RSSI. */
    public double getAccuracy() {
        byte[] m = device.adRecord(0xFF);
        int txPower = m[24];
        return Math.pow(10d, (txPower - device.getRunningAverageRssi()) / 20d);
    }
}
