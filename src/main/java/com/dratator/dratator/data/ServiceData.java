/*
 * Pairs one service's details with a string-keyed map of ServiceInfoData.
 */
package com.dratator.dratator.data;

import java.io.Serializable;
import java.util.HashMap;

public class ServiceData implements Serializable{
	public ServicesDetailsData details;
	public HashMap<String,ServiceInfoData> list;
	
}
