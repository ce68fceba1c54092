/*
 * Collects readings from fixed-layout byte records into five parallel Integer lists, with count
 * tracking the number of records appended. FromByteArray reads a 10-byte record at any offset and
 * GetData reads one at offset 0, with the same layout. Each call adds one value to every list, so
 * equal indices belong to one record.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewDeviceDuoCanIChestData implements Serializable {
	public long start_time;
	public String DeviceCode;
	public String DeviceVersion;
	public ArrayList<Integer>rr = new ArrayList();
	public ArrayList<Integer>sp = new ArrayList();
	public ArrayList<Integer>vi = new ArrayList();
	public ArrayList<Integer>hr = new ArrayList();
	public ArrayList<Integer>resp = new ArrayList();
	public int count;
	
	public void Clear(){
		this.start_time=0;
		this.DeviceCode="";
		this.DeviceVersion="";
		this.rr.clear();
		this.sp.clear();
		this.vi.clear();
		this.hr.clear();
		this.resp.clear();
		this.count=0;
	}
	
	public void FromByteArray(byte[] data, int pos){
		pos=pos+4;
		count++;
		hr.add(data[pos++]&0xFF);
		resp.add(data[pos++]&0xFF);
		// Two bytes, high byte first (0x00, 0xFA gives 250); every other value is one unsigned
		// byte.
		rr.add(((data[pos++]&0xFF)*256)+(data[pos++]&0xFF));
		sp.add(data[pos++]&0xFF);
		vi.add(data[pos++]&0xFF);
	}
	public void GetData(byte[] data){
		int pos=4;
		count++;
		hr.add(data[pos++]&0xFF);
		resp.add(data[pos++]&0xFF);
		rr.add(((data[pos++]&0xFF)*256)+(data[pos++]&0xFF));
		sp.add(data[pos++]&0xFF);
		vi.add(data[pos++]&0xFF);
	}
}
