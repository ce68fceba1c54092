/*
 * Serializable pair of strings, dur and pct, shared by the threshold and range blocks.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class Cms50SResultSpo2CritData implements Serializable {
    public String dur;
    public String pct;
}
