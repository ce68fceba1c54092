package com.dratator.dratator.data;

import java.io.Serializable;

public class NewDeviceAllData implements Serializable {
	//PlumSetData 心康
	public NewDeviceSP10Data plum;
	//BteSpo2血氧瞳刺data
	public NewDeviceSpo2Data spo2;
	//BteSpoman血氧贴片data
	public NewDeviceSpo2Data spos;
	//BteMovingData 脉搏
	public DeviceDetailData pulse;
	//BteMovingGetPointData 脉搏点选
	public DeviceDetailData pulsePoint;
	//ECGMANData ECG
	public NewDeviceECGData ecg;
	//BteSpo2PointData 血氧指夹点选
	public DeviceDetailData spo2Point;
	//BteCheckEasydata 健身记录
	public DeviceDetailData move;
	//BteStepPointData 24小时
	public DeviceDetailData stepDay;
	//BteStepData BteEcgPlusData BteEcgPlusPointData BteIChestData
	public DeviceDetailData step;
	//BteStepData
	public DeviceDetailData ecgPlus;
	//柱状图数据新增	
	public NewDeviceFLPData flp;
	//BPW数据
	public NewDeviceBpwData BP;
	//DuoCan数据
	public NewDeviceDuoCanAllData dc;
}
