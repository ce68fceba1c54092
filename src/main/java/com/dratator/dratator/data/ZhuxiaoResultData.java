/*
 * Carries a single boolean state, which is false unless it is set.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class ZhuxiaoResultData implements Serializable{

	public boolean state;

}
