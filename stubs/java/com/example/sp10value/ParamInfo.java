// Stand-in for the Contec SP10 SDK's test results: flows in L and L/s, times in s.
package com.example.sp10value;

public class ParamInfo {
    public double mFVC, mFEV1, mPEF, mFEF25, mFEF75, mFEF2575, mFEF50;
    public double mFET, mEV, mEOTV, mPEFT;
    public int mLength;
}
