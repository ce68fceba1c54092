/*
 * Bundles a Cms50SResultData result with a diagnosis title, text, operator and severity;
 * mcgillscore starts at 0.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class Diagnosis implements Serializable
{
	public Cms50SResultData result;
	public int mcgillscore = 0;
	public int severity;//病症
	public String operator; // 操做者
	public String title;
	public String content;
	
}
