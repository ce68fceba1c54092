/*
 * Serializable SpO2 section with an average, a single minimum and a list of minima, each a value
 * and t pair. It also holds nine threshold blocks, crit_60 to crit_95 plus crit_x, that share the
 * dur and pct shape of Cms50SResultSpo2CritData.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Cms50SResultSpo2 implements Serializable {
    public String avg;
    public Cms50SResultSpo2MinData min;
    public ArrayList<Cms50SResultSpo2MinData> min_list;
    public Cms50SResultSpo2CritData crit_60;
    public Cms50SResultSpo2CritData crit_70;
    public Cms50SResultSpo2CritData crit_80;
    public Cms50SResultSpo2CritData crit_85;
    public Cms50SResultSpo2CritData crit_88;
    public Cms50SResultSpo2CritData crit_90;
    public Cms50SResultSpo2CritData crit_92;
    public Cms50SResultSpo2CritData crit_95;
    public Cms50SResultSpo2CritData crit_x;
}
