/*
 * Pairs a group id with a group name, both as Strings.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class GroupInfo implements Serializable {
	public String groupid;
	public String groupname;
	
}
