// Stand-in for alt236 Bluetooth-LE-Library's BluetoothLeDevice: one scanned device with its scan record and RSSI.
package uk.co.alt236.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;

public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private int rssi;
    private long timestamp;
    private double rssiSum;
    private int rssiCount;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.scanRecord = scanRecord;
        updateRssiReading(timestamp, rssi);
    }

    public void updateRssiReading(long timestamp, int rssi) {
        this.timestamp = timestamp;
        this.rssi = rssi;
        rssiSum += rssi;
        rssiCount++;
    }

    public BluetoothDevice getDevice() { return device; }
    public String getAddress() { return device.getAddress(); }
    public String getName() { return device.getName(); }
    public int getRssi() { return rssi; }
    public long getTimestamp() { return timestamp; }
    public byte[] getScanRecord() { return scanRecord; }
    public double getRunningAverageRssi() { return rssiCount == 0 ? 0 : rssiSum / rssiCount; }

    /** The local name advertised in the scan record (AD types 0x08/0x09), or null. */
    public String getDeviceName() {
        byte[] ad = adRecord(0x09);
        if (ad == null) ad = adRecord(0x08);
        return ad == null ? null : new String(ad, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Payload of the first AD structure of the given type in the scan record, or null. */
    public byte[] adRecord(int type) {
        if (scanRecord == null) return null;
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xff;
            if (len == 0 || i + len >= scanRecord.length) break;
            if ((scanRecord[i + 1] & 0xff) == type) return java.util.Arrays.copyOfRange(scanRecord, i + 2, i + 1 + len);
            i += len + 1;
        }
        return null;
    }
}
