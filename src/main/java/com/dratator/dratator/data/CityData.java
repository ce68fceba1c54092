/*
 * City entry whose Gson key "code" fills the int id. toString returns only the name, so string
 * conversion shows the name alone.
 */
package com.dratator.dratator.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CityData implements Serializable {
    @SerializedName("code")
    public int id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
