/*
 * Collects readings from fixed-layout byte records into eight parallel Integer lists, with count
 * tracking how many records have been appended. Each call to FromByteArray or GetData adds one
 * value to every list, so index i in all eight lists belongs to the same record. Clear empties the
 * lists and resets the header fields so the object can be filled again.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewDeviceDuoCanHeadData implements Serializable {
	public long start_time;
	public String DeviceCode;
	public String DeviceVersion;
	public ArrayList<Integer>spo2 = new ArrayList();
	public ArrayList<Integer>pr = new ArrayList();
	public ArrayList<Integer>rr = new ArrayList();
	public ArrayList<Integer>sp = new ArrayList();
	public ArrayList<Integer>pi = new ArrayList();
	public ArrayList<Integer>temp = new ArrayList();
	public ArrayList<Integer>sd = new ArrayList();
	public ArrayList<Integer>vi = new ArrayList();

	/**
	 * Rises by one per parsed record, before its bytes are read.
	 */
	public int count;
	
    /**
     * Sets DeviceCode and DeviceVersion to empty strings rather than null.
     */
    public void Clear(){
        this.start_time=0;
        this.DeviceCode="";
        this.DeviceVersion="";
        this.spo2.clear();
        this.pr.clear();
        this.rr.clear();
        this.sp.clear();
        this.pi.clear();
        this.temp.clear();
        this.sd.clear();
        this.vi.clear();
        this.count=0;
    }
	
	/**
	 * Reads one 13-byte record starting at pos: bytes pos+4 through pos+12, each read as unsigned
	 * 0..255.
	 */
	public void FromByteArray(byte[] data, int pos){
		// Skips a 4-byte prefix that is not stored.
		pos=pos+4;
		count++;
		spo2.add(data[pos++]&0xFF);
		pr.add(data[pos++]&0xFF);
		// rr is the only two-byte value, read high byte first: bytes 0x01, 0x2C give 1*256+44 =
		// 300.
		rr.add(((data[pos++]&0xFF)*256)+(data[pos++]&0xFF));
		sp.add(data[pos++]&0xFF);
		pi.add(data[pos++]&0xFF);
		temp.add(data[pos++]&0xFF);
		sd.add(data[pos++]&0xFF);
		vi.add(data[pos++]&0xFF);
	}
	/**
	 * Same layout as FromByteArray, with the record fixed at offset 0 of data.
	 */
	public void GetData(byte[] data){
		int pos=4;
		count++;
		spo2.add(data[pos++]&0xFF);
		pr.add(data[pos++]&0xFF);
		rr.add(((data[pos++]&0xFF)*256)+(data[pos++]&0xFF));
		sp.add(data[pos++]&0xFF);
		pi.add(data[pos++]&0xFF);
		temp.add(data[pos++]&0xFF);
		sd.add(data[pos++]&0xFF);
		vi.add(data[pos++]&0xFF);
	}
}
