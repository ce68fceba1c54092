/*
 * Pairs a valid flag with a code, both as strings, whereas SMSCode keeps valid as an int.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class verifycodeData implements Serializable{
	
	public String valid;
	public String code;
}
