/*
 * Holds a status string and one image result.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class RealNameAuthBackData implements Serializable {
	public String status;
	public RealNameAuthImgData data;
}
