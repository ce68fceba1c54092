/*
 * Holds "userinfo" as a shared constant naming the user info file.
 */
package com.dratator.dratator.activity.mypaient;

public class GlobalField {
	public static final String USERINFO_FILENAME = "userinfo";
}
