/*
 * Groups patient info, device data and a start time for one recording.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class NewDeviceDuoCanAllData implements Serializable
{
	//患者信息
	// @brief Head_SP10x2_RESPx2|head
    //
    //  @brief RRCounx2_x3_RespWavex4
	public NewPatientInfo PatientInfo;
    public NewDeviceDuoCanData Data;
    
    public long start_time;//记录开始时间

    /**
     * Creates both nested objects, so a new instance never has null PatientInfo or Data;
     * start_time starts at 0.
     */
    public NewDeviceDuoCanAllData()
    {
    	PatientInfo=new NewPatientInfo();
		Data = new NewDeviceDuoCanData();
	}

}
