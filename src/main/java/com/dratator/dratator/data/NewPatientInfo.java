/*
 * Serializable patient record. Its public fields have getter and setter pairs, while the private
 * fields are set through setters, and only PatCode also has a getter. Java serialization writes
 * the private fields too, so values given only through setters still travel with a serialized
 * copy.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class NewPatientInfo implements Serializable {

    public String UserName;
    /**
     * Age is an int, while Birthday, Height and Weight are held as strings, so any arithmetic on
     * them needs parsing by the caller.
     */
    public int Age;
    public String Gender;
    public String Birthday;
    public String Height;
    public String Weight;
    private String Mobile;
    private String PatCode;
    private String Idnumber;
    private String BDT;
    private String IsSmoke;
    private String Scaler;
    private String Standard;
    private String DeviceCode;
    private String DeviceName;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        this.Age = age;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        this.Gender = gender;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        this.Birthday = birthday;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        this.Height = height;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {
        this.Weight = weight;
    }

    public void setMobile(String mobile) {
        this.Mobile = mobile;
    }

    public String getPatCode() {
        return PatCode;
    }

    public void setPatCode(String patCode) {
        this.PatCode = patCode;
    }

    public void setIdnumber(String idnumber) {
        this.Idnumber = idnumber;
    }

    public void setBDT(String bDT) {
        this.BDT = bDT;
    }

    public void setIsSmoke(String isSmoke) {
        this.IsSmoke = isSmoke;
    }

    public void setScaler(String scaler) {
        this.Scaler = scaler;
    }

    public void setStandard(String standard) {
        this.Standard = standard;
    }

    public void setDeviceCode(String deviceCode) {
        this.DeviceCode = deviceCode;
    }

    public void setDeviceName(String deviceName) {
        this.DeviceName = deviceName;
    }
}
