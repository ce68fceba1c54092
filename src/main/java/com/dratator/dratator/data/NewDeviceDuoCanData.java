/*
 * Pairs a NewDeviceDuoCanHeadData with a NewDeviceDuoCanIChestData. The constructor creates both,
 * so neither is null on a new instance.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class NewDeviceDuoCanData implements Serializable
{
	/*
     * @brief icheck_sp10x4    spo2,pi,sp,sd
    */
    public NewDeviceDuoCanHeadData Head;
    public NewDeviceDuoCanIChestData Chest;
    
    public NewDeviceDuoCanData()
    {
    	Head=new NewDeviceDuoCanHeadData();
    	Chest=new NewDeviceDuoCanIChestData();
	}
}
