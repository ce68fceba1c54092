/*
 * Holds eleven measurement values, fev1 through eotv, each as a String, so numeric use needs
 * parsing first.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class FvcOneDataDetailDiaitemR implements Serializable{
	public String	fev1;
	public String 	fvc;
	public String	fef25;
	public String	fef50;
	public String	fef75;
	public String	fef2575;
	public String	fet;
	public String	peft;
	public String	pef;
	public String	ev;
	public String	eotv;



}
