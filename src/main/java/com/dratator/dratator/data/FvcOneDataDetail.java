/*
 * Wraps a single FvcOneDataDetailDia under the field name diagnosis.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class FvcOneDataDetail implements Serializable{
	
	public FvcOneDataDetailDia diagnosis; 

}
