// Stand-in for alt236 Bluetooth-LE-Library's BeaconUtils: tells an iBeacon advertisement apart.
package uk.co.alt236.bluetoothlelib.device.beacon;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class BeaconUtils {
    /** iBeacon: manufacturer data (0xFF) of Apple (0x004C) starting with 0x02 0x15. */
    public static BeaconType getBeaconType(BluetoothLeDevice device) {
        byte[] m = device.adRecord(0xFF);
        if (m != null && m.length >= 25 && m[0] == 0x4C && m[1] == 0x00 && m[2] == 0x02 && m[3] == 0x15) {
            return BeaconType.IBEACON;
        }
        return BeaconType.NOT_A_BEACON;
    }
}
