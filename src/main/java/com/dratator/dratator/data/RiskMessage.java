/*
 * Carries four risk summary strings plus a nested RiskMessageData that repeats the same four keys.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class RiskMessage implements Serializable {
	
	public String pause_maxtime;
	public String pulse_summary;
	public String spo2_min;
	public String severity;
	public RiskMessageData risk_message;
}
