/*
 * Serializable statistics block reused for each event group, with all six values held as strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class Cms50SResultEventOdi implements Serializable {
    public String num;
    public String timebl;
    public String total_time;
    public String pjtime;
    public String zctime;
    public String i;
}
