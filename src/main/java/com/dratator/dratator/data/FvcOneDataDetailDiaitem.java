/*
 * Pairs two FvcOneDataDetailDiaitemR fields, named p and r, with a level String.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class FvcOneDataDetailDiaitem implements Serializable{
	
	public FvcOneDataDetailDiaitemR p;
	public FvcOneDataDetailDiaitemR r;
	public String level;

}
