/*
 * Holds image location, size and key strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class RealNameAuthImgData implements Serializable {
	public String fullpicurl;
	public String picurl;
	public String picwidth;
	public String picheight;
	public String key;
}
