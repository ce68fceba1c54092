/*
 * Serializable record whose string id Gson fills from the JSON key "code". Status is an int, and
 * the other details are strings.
 */
package com.dratator.dratator.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 科室
 */
public class DepartmentData implements Serializable {

    @SerializedName("code")
    public String id;
    public String name;
    public int status;
    public String grade;
    public String content;
    public String phone;
    public String address;
}
