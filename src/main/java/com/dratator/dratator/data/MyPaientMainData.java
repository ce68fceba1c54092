/*
 * Holds uid, nickname, avatar, family_uid and account Strings; unlike most types here, it is not
 * Serializable.
 */
package com.dratator.dratator.data;

public class MyPaientMainData {

	public String uid;
	public String nickname;
	public String avatar;
	public String family_uid;
	public String account;
}
