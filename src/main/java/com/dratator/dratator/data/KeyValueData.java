/*
 * Holds one option as a name and value pair of Strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

/**
 * 选项
 */
public class KeyValueData implements Serializable {
	public String name;
	public String value;
}
