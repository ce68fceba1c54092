/*
 * Serializable pulse section: average and sd strings, min and max reusing Cms50SResultSpo2MinData,
 * and three range blocks reusing Cms50SResultSpo2CritData.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class Cms50SResultPulse implements Serializable {
    public String avg;
    public String sd;
    public Cms50SResultSpo2MinData min;
    public Cms50SResultSpo2MinData max;
    public Cms50SResultSpo2CritData pu40;
    public Cms50SResultSpo2CritData pu40_90;
    public Cms50SResultSpo2CritData pu90;
}
