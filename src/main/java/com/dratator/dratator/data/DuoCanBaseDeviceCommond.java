/*
 * Builds byte commands for a device and decodes some of its reply frames. Every builder passes a
 * payload to BaseCMD, which puts the shared two-byte Basecmd header in front. Each builder except
 * SetDeviceTime passes an empty payload and so returns a fresh copy of the header alone.
 * SetDeviceTime fills its payload from the phone's current local time plus a checksum byte. The
 * reply readers skip bytes 0 to 3 of a frame and read from index 4 onward.
 */
package com.dratator.dratator.data;

import com.dratator.dratator.utils.Utils;

import java.util.Calendar;

public class DuoCanBaseDeviceCommond
{
	/**
	 * The header is public and mutable: changing its bytes changes every command built afterwards.
	 * Editing a returned array leaves it untouched, because BaseCMD copies it.
	 */
	public static byte[] Basecmd=new byte[] { (byte) 0x55, (byte) 0xaa };
	
	public static byte[] GetStartRecordtime()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static byte[] GetEndRecordtime()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static byte[] GetECGOn()
	{
		
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static byte[] GetECGOff()
	{
		
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static byte[] GetBreathOn()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static byte[] GetBreathOff()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static byte[] GetSPOOn()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static byte[] GetSPOOff()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static byte[] GetEEGOn()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static  byte[] GetEEGOff()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static  byte[] GetJianHuCanShuOn()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static  byte[] GetJianHuCanShuOff()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static  byte[] GetRecord()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static  byte[] GetBattery()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static  byte[] GetDeviceTime()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static  byte[] GetRecordStatues()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static  byte[] GetRecordAllCount()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static  byte[] GetDeviceName()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static  byte[] StartRecord()
	{
		byte[] _mBuffer = new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static byte[] FinishRecord()
	{
		byte[] _mBuffer= new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static byte[] SetDeviceTime()
	{
		
		
		
		// Calendar.getInstance uses the default time zone, so the device receives the phone's
		// local wall-clock time.
		Calendar mCalendar=Calendar.getInstance();
		String year=""+mCalendar.get(Calendar.YEAR);
		// Keeps the last two digits of a four-digit year, e.g. "2024" gives "24" and then 24.
		int xxyear=Integer.parseInt(year.substring(2, 4));
		// Calendar.MONTH is zero-based, so March, which is 2 here, is sent as 3.
		int month=mCalendar.get(Calendar.MONTH)+1;
		int day=mCalendar.get(Calendar.DAY_OF_MONTH);
		int hour=mCalendar.get(Calendar.HOUR_OF_DAY);
		int min=mCalendar.get(Calendar.
				MINUTE);
		int second=mCalendar.get(Calendar.SECOND);
		
		// Two fixed leading bytes are followed by year, month, day, hour, minute and second. Each
		// of these stays below 128, so the byte casts keep them unchanged.
		byte[] _mBuffer=new byte[8];
		_mBuffer[0]=0x09;
		_mBuffer[1] = 0x22;
		_mBuffer[2]=(byte) xxyear;
		_mBuffer[3]=(byte) month;
		_mBuffer[4]=(byte) day;
		_mBuffer[5]=(byte) hour;
		_mBuffer[6]=(byte) min;
		_mBuffer[7]=(byte) second;
		
		//校验和
		int sum=Utils.CalcSum(_mBuffer);
		// The value Utils.CalcSum returns for the eight bytes is bit-inverted, and only its low
		// eight bits survive the byte cast below.
		sum=~sum;
		
		byte[] Data;
		
		// Appends the checksum as a ninth byte, so after BaseCMD the command is 11 bytes. For
		// 2024-03-05 14:07:09 it is 0x55, 0xAA, 0x09, 0x22, 24, 3, 5, 14, 7, 9, then the checksum.
		Data=new byte[]{(byte) 0x09, (byte) 0x22,_mBuffer[2],_mBuffer[3],_mBuffer[4],_mBuffer[5],_mBuffer[6],_mBuffer[7],(byte)sum};
		
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static  byte[] DeleteRecordData()
	{
		byte[] _mBuffer =new byte[0];
		byte[] Data;
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static  byte[] GetSoftVersion()
	{
		byte[] Data;
		byte[] _mBuffer = new byte[0];
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static byte[] GetHardVersion()
	{
		byte[] Data;
		byte[] _mBuffer = new byte[0];
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static  byte[] GetMemorySize()
	{
		byte[] Data;
		byte[] _mBuffer = new byte[0];
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	public static  byte[] GetDeviceType()
	{
		byte[] Data;
		byte[] _mBuffer = new byte[0];
		Data = _mBuffer;
		Data = BaseCMD(Basecmd,Data);
		return Data;
	}
	
	/**
	 * Copies a and then b into a new array of length a.length + b.length, e.g. 2 header bytes plus
	 * a 9-byte payload gives 11. Neither input is modified, and a null argument throws
	 * NullPointerException.
	 */
	public static byte[] BaseCMD(byte[] a,byte[] b)
	{
		byte[] data = new byte[a.length+b.length];   
		System.arraycopy(a, 0, data, 0, a.length);   
		System.arraycopy(b, 0, data, a.length, b.length);   
		return data;
	}
	
	/**
	 * The frame needs at least ten bytes. Byte 4 is printed as a signed decimal after "20" with no
	 * zero padding, so 24 gives "2024" but 5 gives "205". "/", "/", " ", ":" and ":" then follow,
	 * each with the String.format result for bytes 5 to 9.
	 */
	public static String StartTime(byte[] data)
	{
		String xx=""+data[4];
		xx="20"+xx;
		String yy=String.format("", data[5]);
		xx=xx+"/"+yy;
		yy=String.format("", data[6]);
		xx=xx+"/"+yy;
		yy=String.format("", data[7]);
		xx=xx+" "+yy;
		yy=String.format("", data[8]);
		xx=xx+":"+yy;
		yy=String.format("", data[9]);
		xx=xx+":"+yy;
		
		return xx;
		
	}
	
	/**
	 * Builds its text exactly as StartTime does, with the same index 4 to 9 layout and length
	 * requirement.
	 */
	public static String ReadSYStime(byte[] data)
	{
		String xx=""+data[4];
		xx="20"+xx;
		String yy=String.format("", data[5]);
		xx=xx+"/"+yy;
		yy=String.format("", data[6]);
		xx=xx+"/"+yy;
		yy=String.format("", data[7]);
		xx=xx+" "+yy;
		yy=String.format("", data[8]);
		xx=xx+":"+yy;
		yy=String.format("", data[9]);
		xx=xx+":"+yy;
		
		return xx;
	}
	
	/**
	 * Turns each byte from index 4 to the end into one char, so a frame of four or fewer bytes
	 * gives an empty string. A byte above 0x7F is sign-extended into the U+FF80 to U+FFFF range.
	 */
	public static String ReadDeciveName(byte[] data)
	{
		String Name="";
		for(int i=4;i<data.length;i++)
		{
			Name+=new StringBuffer().append((char)data[i]).toString();
		}
		return Name;
	}
}
