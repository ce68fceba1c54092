/*
 * Holds vital-sign readings decoded from device frames as unsigned 0 to 255 ints. Both parsers
 * write RRH, RRL and SP, so the last call wins, and Clear zeroes all ten fields.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class DuoCanData implements Serializable
{
	/*
	 *  @brief icheck_sp10x4    spo2,pi,sp,sd
	 * 
	 *  @brief Head_SP10x2_RESPx2|head
	 * 
	 *   @brief RRCounx2_x3_RespWavex4
	 */
	
	public int HR;
	public int RESP;
	public int RRH;
	public int RRL;
	public int SP;
	
	//指夹
	public int SPO2;
	public int PR;
	public int PI;
	public int TEMP;
	public int SD;
	
	public void Clear()
	{
		HR=0;
		RESP=0;
		RRH=0;
		RRL=0;
		SP=0;
		SPO2=0;
		PR=0;
		PI=0;
		TEMP=0;
		SD=0;
	}
	
	public void FromByteArray(byte[] data,int index)
	{
		// Reads eight consecutive bytes, index+4 to index+11, so data needs at least index+12
		// bytes. Masking with 0xFF makes 0xC8 give 200 rather than -56.
		index=index+4;
		SPO2=data[index]&0xFF;
		index=index+1;
		PR=data[index]&0xFF;
		index=index+1;
		RRH=data[index]&0xFF;
		index=index+1;
		RRL=data[index]&0xFF;
		index=index+1;
		SP=data[index]&0xFF;
		index=index+1;
		PI=data[index]&0xFF;
		TEMP=data[index+1]&0xFF;
		SD=data[index+2]&0xFF;
	}
	
	/**
	 * 胸贴实时计算结果
	 * @param data
	 * @param index
	 */
	public void ChestRealDataFromByteArray(byte[] data, int index)
	{
		// Reads five bytes, index+4 to index+8, so data needs at least index+9 bytes; the other
		// five fields keep their earlier values.
		index = index + 4;
		HR = data[index] & 0xFF;
		index = index + 1;
		RESP = data[index] & 0xFF;
		index = index + 1;
		RRH = data[index] & 0xFF;
		index = index + 1;
		RRL = data[index] & 0xFF;
		index = index + 1;
		SP = data[index] & 0xFF;
	}
	
	
}
