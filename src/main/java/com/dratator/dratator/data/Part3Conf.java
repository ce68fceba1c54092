/*
 * Holds an id and value pair as two strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class Part3Conf implements Serializable {
	public String id;
	public String value;
}
