// Stand-in for the Contec cases SDK's Sp10PatientInfo: the patient and time stored with a spirometry test.
package cn.com.contec.jar.cases;

public class Sp10PatientInfo {
    public int mYear, mMonth, mDay, mHour, mMin, mSecond;
    public int mCaseID, mAge, mHeight, mWeight, mScaler, mGender, mStandard;
    public boolean mMedication, mSmoke;
}
