/*
 * Serializable summary row of strings. Gson maps the JSON key "6bpm" to bpm6, because a Java field
 * name cannot start with a digit.
 */
package com.dratator.dratator.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CMS50SDeailData implements Serializable {
    public String uid;
    public String start_time;
    public String min;
    public String odi_3;
    public String odi_4;
    @SerializedName("6bpm")
    public String bpm6;
    public String crit_90;
    public String crit_92;
}
