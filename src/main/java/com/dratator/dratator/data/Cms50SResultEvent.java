/*
 * Serializable event section holding an average drop plus Cms50SResultEventOdi blocks for odi_2 to
 * odi_5. One more block takes the JSON key "6bpm" and maps it to bpm6, since identifiers cannot
 * begin with a digit.
 */
package com.dratator.dratator.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cms50SResultEvent implements Serializable {
    public String avg_drop;
    public Cms50SResultEventOdi odi_2;
    public Cms50SResultEventOdi odi_3;
    public Cms50SResultEventOdi odi_4;
    public Cms50SResultEventOdi odi_5;
    @SerializedName("6bpm")
    public Cms50SResultEventOdi bpm6;
}
