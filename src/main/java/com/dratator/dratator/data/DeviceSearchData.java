/*
 * Describes one device seen during a Bluetooth LE scan. SetDeviceInfo fills name and address from
 * a single BluetoothLeDevice. SetMtachDeviceInfo is called for each unit of a head-and-chest pair
 * and rebuilds a combined name and address joined by "&". DeviceData.SetDeviceDataInfo and
 * DeviceSearchDataList read these fields, and the list keys its entries by address or sn.
 */
package com.dratator.dratator.data;

import com.dratator.dratator.utils.StringUtils;

import java.io.Serializable;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/**
 * 搜索的设备数据
 */
public class DeviceSearchData implements Serializable {
    public String address;
    public String name;
    public String sn;
    public String deviceBrand;
    public int deviceType;

    public String headaddress; //头部多参设备新加
    public String headName; //头部多参设备新加
    public String otheraddress; //多参设备新加
    public String otherName; //多参设备新加
    public String chestaddress; //手臂多参设备新加
    public String chestname; //手臂多参设备新加
    public int ismatchDevices; //多参设备新加 是否是多参0测单 1测多

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getHeadaddress() {
        return headaddress;
    }

    public void setHeadaddress(String headaddress) {
        this.headaddress = headaddress;
    }

    public String getHeadName() {
        return headName;
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    public String getChestaddress() {
        return chestaddress;
    }

    public void setChestaddress(String chestaddress) {
        this.chestaddress = chestaddress;
    }

    public String getChestname() {
        return chestname;
    }

    public void setChestname(String chestname) {
        this.chestname = chestname;
    }

    public String getOtheraddress() {
        return otheraddress;
    }

    public void setOtheraddress(String otheraddress) {
        this.otheraddress = otheraddress;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    /**
     * Compares against this.address, so a null argument returns false, but a null own address
     * throws NullPointerException.
     */
    public boolean hasDevice(String address) {
        if (this.address.equals(address)) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites name and address only when StringUtils.isNotEmptyWithTrim accepts the scanned
     * value; otherwise the earlier value stays.
     */
    public void SetDeviceInfo(BluetoothLeDevice device) {
        if (StringUtils.isNotEmptyWithTrim(device.getName())) {
            name = device.getName();
        }
        if (StringUtils.isNotEmptyWithTrim(device.getAddress())) {
            address = device.getAddress();
        }
    }

    /**
     * A name containing "Head" (case-sensitive) fills the head fields, and any other name fills
     * both the chest and other fields. The combined name and address are rebuilt from both halves
     * on each call, so after only one unit the missing half reads "null". For example, a head
     * "X-Head" at "AA" gives address "AA&null" until a chest "Y" at "BB" makes it "AA&BB" and the
     * name "X-Head&Y". A null device name throws NullPointerException.
     */
    public void SetMtachDeviceInfo(BluetoothLeDevice device) {
        if (device.getName().contains("Head")) {
            headaddress = device.getAddress();
            headName = device.getName();
        } else {
            otheraddress = device.getAddress();
            otherName = device.getName();
            chestname = device.getName();
            chestaddress = device.getAddress();
        }
        name = headName + "&" + chestname;
        address = headaddress + "&" + chestaddress;
        ismatchDevices = 1;
    }
}
