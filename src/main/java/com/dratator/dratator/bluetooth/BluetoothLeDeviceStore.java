/*
 * Collects BLE scan results keyed by device address, so each address appears once. It hands out
 * snapshots as a list or a cursor for display. Whether repeat sightings refresh the stored
 * device's RSSI is fixed when the store is built.
 */
package com.dratator.dratator.bluetooth;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.easycursor.objectcursor.EasyObjectCursor;

/** Scanned devices by address, in the order found; a device seen again only updates its RSSI. */
public class BluetoothLeDeviceStore {
    /**
     * LinkedHashMap keeps first-seen order, which getDeviceList and the cursor follow.
     */
    private final Map<String, BluetoothLeDevice> mDeviceMap = new LinkedHashMap<>();
    private final boolean mUpdateRssi;

    public BluetoothLeDeviceStore(boolean updateRssi) {
        mUpdateRssi = updateRssi;
    }

    public boolean hasDevice(BluetoothLeDevice device) {
        return mDeviceMap.containsKey(device.getAddress());
    }

    public void addDevice(BluetoothLeDevice device) {
        BluetoothLeDevice known = mDeviceMap.get(device.getAddress());
        if (known == null) {
            mDeviceMap.put(device.getAddress(), device);
        } else if (mUpdateRssi) {
            // The stored object is kept and updated, so the first instance seen for an address
            // stays in the map.
            known.updateRssiReading(device.getTimestamp(), device.getRssi());
        }
    }

    public void clear() {
        mDeviceMap.clear();
    }

    public List<BluetoothLeDevice> getDeviceList() {
        // A new list on each call; later scans don't change its membership, though the device
        // objects are shared.
        return new ArrayList<>(mDeviceMap.values());
    }

    public EasyObjectCursor<BluetoothLeDevice> getDeviceCursor() {
        return new EasyObjectCursor<>(getDeviceList());
    }
}
