// Stand-in for the Contec CMS50EW SDK's continuous-data holder of the newer devices.
package com.contec.jar.cms50ew;

public class Spo2hData {
    public byte[] Spo2Segment;
    public byte[] PulseSegment;
    /** yy, MM (1-based), dd, hh, mm, ss of the SpO2 segment. */
    public int[] Spo2Time = new int[6];
    public byte[] mCodedata;
}
