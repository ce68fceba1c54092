/*
 * Serializable record of one device, either bound to a patient or built from a scan.
 * SetDeviceDataInfo copies a DeviceSearchData into it and picks deviceType from the name prefix,
 * and isEmpty treats a record without did as empty. Gson maps the JSON key register_time to
 * registerTime. The string and int constants at the top are the name prefixes and type ids that
 * SetDeviceDataInfo compares and assigns.
 */
package com.dratator.dratator.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceData implements Serializable {
    public static final String DEVICE_NAME_PREFIX = "SpO2";//设备
    public static final String DEVICE_NAME_XIAOFEI = "PULM";//设备
    public static final String DEVICE_BPW = "";//浦建
    public static final String DEVICE_1_NAME_PREFIX = "SpO202";//老的肯泰500
    public static final String DEVICE_2_NAME_PREFIX = "SpO209";//新的2.0标准的设备名
    public static final String DEVICE_3_NAME_PREFIX = "SpO211";//新的3.0标准的设备名
    public static final String DEVICE_NAME_PHILIPS = "";//飞利浦心电盒

    public static final String NEW_DEVICE_3_NAME_PREFIX = "";//新的设备名称
    public static final String DEVICE_DUOCANHEAD = "";//多参校正头
    public static final String DEVICE_DUOCANCHEST = "";//多参校正chest
    public static final String DEVICE_DUOCAN = "";//多参校正
    public static final int TYPE_KT_1 = 1;
    public static final int TYPE_KT_2 = 2;
    public static final int TYPE_KT_3 = 17;//肯泰3.0
    public static final int TYPE_SP10 = 3;//菲利浦sp10 head4.0
    //3.0的数据不一样 需要区别对待

    public String did;
    public String sn;
    public String name;
    public String macAddress; //实际为蓝牙通信协议连接的蓝牙地址
    public String deviceBrand; //设备品牌 对应怕t_type_brand表中id 肯泰的设备id为1
    public int deviceType; //设备类型id 对应device_type表
    public String address; //实际为蓝牙通信协议连接的蓝牙地址

    public String headaddress; //头部多参设备新加
    public String headName; //头部多参设备新加
    public String chestaddress; //手臂多参设备新加
    public String chestname; //手臂多参设备新加
    //自己加进去的otheraddress为所有的地址，可以为空，为空就是分别的地址，我们算的时候把头部地址跟手臂地址连接一下就可以了作为自己的地址
    public String otheraddress; //多参设备新加
    public String otherName; //多参设备新加
    public int ismatchDevices; //多参设备新加 是否是多参0测单 1测多

    @SerializedName("register_time")
    public long registerTime;

    public DeviceType type; //设备类型名称
    public DeviceState state; //设备状态名称
    public int status; //设备状态id 对应device_state表
    public long startTime;
    public long endtTime;
    public byte[] data;

    /**
     * True when did is null or "", regardless of whether name or address are set.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(did);
    }

    /**
     * Copies the name and the scan address, setting both sn and address from the address, and
     * fixes deviceBrand to "1". The branches are tested top to bottom, and the first name prefix
     * that matches sets deviceType, so reordering them changes results. A name that matches no
     * prefix falls through to TYPE_KT_2. Only the DEVICE_DUOCAN branch copies the head, chest and
     * other fields; every other branch leaves those fields unchanged. A null name throws
     * NullPointerException.
     */
    public void SetDeviceDataInfo(DeviceSearchData deviceData) {
        name = deviceData.getName();
        sn = deviceData.getAddress();
        address = deviceData.getAddress();
        deviceBrand = "1";
        String deviceName = deviceData.getName();
        if (deviceName.startsWith(DEVICE_NAME_XIAOFEI)) {
            deviceType = 11;
        } else if (deviceName.startsWith(DEVICE_DUOCANHEAD)) {
            deviceType = 15;
        } else if (deviceName.startsWith(DEVICE_DUOCANCHEST)) {
            deviceType = 16;
        } else if (deviceName.startsWith(DEVICE_3_NAME_PREFIX)) {
            deviceType = TYPE_KT_3;
        } else if (deviceName.startsWith(DEVICE_DUOCAN)) {
            deviceType = 18;
            otheraddress = deviceData.otheraddress;
            otherName = deviceData.otherName;
            chestaddress = deviceData.chestaddress;
            chestname = deviceData.chestname;
            headaddress = deviceData.headaddress;
            headName = deviceData.headName;
            ismatchDevices = deviceData.ismatchDevices;
        } else if (deviceName.startsWith(DEVICE_1_NAME_PREFIX)) {
            deviceType = TYPE_KT_1;
        } else {
            deviceType = TYPE_KT_2;
        }
    }
}
