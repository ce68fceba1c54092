/*
 * Wraps a single FollowUserData in a private field.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class FollowUser implements Serializable{
	 private FollowUserData  followUserData;
}
