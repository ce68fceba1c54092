/*
 * Carries a user's ids, nickname, status, type and contact details, with password and newpassword
 * side by side.
 */
package com.dratator.dratator.data;

import java.io.Serializable;

public class UserDetailData implements Serializable{

	public String uid;
	public String im_username;
	public String im_nickname;
	public String nickname;
	public int status;
	public int type;
	public String oid;
	public String mobile;
	public String email;
	public String avatar;
	public String password;
	public String newpassword;
}
