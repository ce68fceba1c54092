/*
 * Holds the four risk summary strings that RiskMessage and SpoReportData nest.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class RiskMessageData implements Serializable {

	public String pause_maxtime;
	public String pulse_summary;
	public String spo2_min;
	public String severity;
}
