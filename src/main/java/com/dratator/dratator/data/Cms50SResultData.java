/*
 * Serializable root of a result report: start date and times, analysis duration, and nested SpO2,
 * pulse, event and hypoxemia sections.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class Cms50SResultData implements Serializable {
    public String start_d;
    public String start_t;
    public String end_t;
    public String analy_dur;
    public Cms50SResultSpo2 spo2;
    public Cms50SResultPulse pulse;
    public Cms50SResultEvent event;
    public Hypoxemia hypoxemia;

}
