/*
 * Scan results collected in mDeviceMap, keyed by address when present and otherwise by sn. The
 * first entry for a key is kept, and later ones are ignored.
 */
package com.dratator.dratator.data;

import com.dratator.dratator.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceSearchDataList {
    public Map<String, DeviceSearchData> mDeviceMap = new HashMap<>();

    /**
     * Requires a name. Address is the key when present, sn is used only when address is blank, and
     * entries with neither are dropped. An existing key is never replaced, so updated scan fields
     * are lost.
     */
    public void addDevice(DeviceSearchData device) {
        if (StringUtils.isNotEmptyWithTrim(device.address) && StringUtils.isNotEmptyWithTrim(device.name)) {
            if (!mDeviceMap.containsKey(device.getAddress())) {
                mDeviceMap.put(device.getAddress(), device);
            }
        } else if (StringUtils.isNotEmptyWithTrim(device.sn) && StringUtils.isNotEmptyWithTrim(device.name)) {
            if (!mDeviceMap.containsKey(device.sn)) {
                mDeviceMap.put(device.sn, device);
            }
        }


    }

    /**
     * Looks up by the same key addDevice would use, but without requiring a name.
     */
    public boolean hasDevice(DeviceSearchData result) {
        if (StringUtils.isNotEmptyWithTrim(result.getAddress())) {
            if (mDeviceMap.containsKey(result.getAddress())) {
                return true;
            }
        } else if (StringUtils.isNotEmptyWithTrim(result.sn)) {
            if (mDeviceMap.containsKey(result.sn)) {
                return true;
            }
        }
        return false;
    }

    public void removeDevice(DeviceSearchData result) {
        if (StringUtils.isNotEmptyWithTrim(result.getAddress())) {
            if (mDeviceMap.containsKey(result.getAddress())) {
                mDeviceMap.remove(result.getAddress());
            }
        } else if (mDeviceMap.containsKey(result.sn)) {
            mDeviceMap.remove(result.sn);
        }
    }

    /**
     * Removes by the separate head and chest addresses; an entry keyed by the combined "&" address
     * is left in place.
     */
    public void removeDuocanDevice(DeviceSearchData result) {
        if (StringUtils.isNotEmptyWithTrim(result.getHeadaddress())) {
            mDeviceMap.remove(result.getHeadaddress());
        }
        if (StringUtils.isNotEmptyWithTrim(result.getChestaddress())) {
            mDeviceMap.remove(result.getChestaddress());
        }
    }

    public void Clear() {
        mDeviceMap.clear();
    }
}
