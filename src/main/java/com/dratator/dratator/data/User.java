/*
 * Holds a user's profile, lists and credentials for login, messaging and OAuth, plus AccountData
 * and Part3Conf. isEmpty checks only the two ids.
 */
package com.dratator.dratator.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {

	public String uid;
	public String uuid;
	public int status;
	public int type;
	public int validtime;
	/**
	 * careerList, department and certificationList are lists of strings, unlike the single
	 * careerList string in TrendDetailData.
	 */
	public ArrayList<String> careerList;
	public ArrayList<String> department;
	public ArrayList<String> certificationList;
	public String oid;
	public String username;
	public String name;
	public String password;
	public String grade;
	public String speciality;
	public String worktime;
	public String mobile;
	public String email;
	public String sex;
	public String avatar;
	public String is_confirmed;
	public String is_verified;
	public String comment;
	public ArrayList<ListItemData> addressList;
	public ArrayList<ListItemData> contactList;
	public ArrayList<String> prizeList;
	public ArrayList<String> statistics;

	public String im_nickname;
	public String im_username;
	public String im_password;

	public String oauth_token;
	public String oauth_token_secret;
	
	public AccountData account;
	
	public Part3Conf part3conf;

	/**
	 * TextUtils.isEmpty is true for null or zero length. So a uid of "5" with a null uuid still
	 * counts as empty, and the result is false only when both ids are non-empty.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(uid) || TextUtils.isEmpty(uuid);
	}
}
