/*
 * Builds the app's user and report requests against a fixed API host and passes them to the
 * request helpers inherited from BaseApi, which hand a reply parsed into the given class to the
 * ResponseListener. Every call except register, getSmsCode, resetPassWord and the two cancel
 * methods first loads the stored User from Preferences. If validateUser rejects that user, the
 * call reports an error with code 401 to the listener and sends nothing. Authenticated calls put
 * the user's uid, oauth_token and oauth_token_secret into the URL or into form fields, and updates
 * are sent as a POST carrying _method=PUT with a JSON string in a form field named body.
 */
package com.dratator.dratator.net;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dratator.dratator.Const;
import com.dratator.dratator.data.ProfileUpdateData;
import com.dratator.dratator.data.ReportDownloadData;
import com.dratator.dratator.data.ReportMonthData;
import com.dratator.dratator.data.ReportResult;
import com.dratator.dratator.data.SMSCode;
import com.dratator.dratator.data.User;
import com.dratator.dratator.data.UserDetailData;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.Preferences;

import java.io.File;
import java.util.HashMap;

public class UserApi extends BaseApi {
	public UserApi() {
	}

	public UserApi(Context context) {
		super(context);
	}

	/**
	 * Needs no stored session, so it sends the username, password and name straight from the given
	 * User and parses the reply as a User.
	 */
	public void register(User user, ResponseListener<User> listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", user.username);
		params.put("password", user.password);
		params.put("name",user.name);
		performPostRequest("http://api.example:8110/api/doctors/register", params, listener, User.class);
	}

	public void getSmsCode(String mobile, int type, ResponseListener<SMSCode> listener){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		// type goes out as its decimal string, so 2 becomes "2".
		params.put("type", String.valueOf(type));
		performPostRequest("http://api.example:8110/api/users/verifycode", params, listener, SMSCode.class);
	}

	public void resetPassWord(String username, String password, String verifycode, ResponseListener<SMSCode> listener){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("verifycode", verifycode);
		// The reset reply is parsed into SMSCode, the same class getSmsCode uses.
		performPostRequest("http://api.example:8110/api/users/resetpasswd", params, listener, SMSCode.class);
	}

	public void getMyReport(final ResponseListener<ReportResult> listener) {
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}
		// uid fills both the path segment and the uid query parameter.
		String url = String.format("http://api.example:8110/api/users/dashboard/%s?oauth_token=%s&oauth_token_secret=%s&uid=%s",
				user.uid,
				user.oauth_token,
				user.oauth_token_secret,
				user.uid);
		performGetRequest(url, listener, ReportResult.class);
	}

	public void getReportDownloadList(String uid, final ResponseListener<ReportDownloadData[]> listener) {
		// Passes 0 for both time bounds, which reach the query as the string "0".
		getReportDownloadList(uid, 0, 0, listener);
	}

	public void getReportDownloadList(String uid, long start_time, long end_time, final ResponseListener<ReportDownloadData[]> listener) {
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}
		// A null or empty uid falls back to the logged-in user's uid, which is how the
		// single-argument overload fetches the caller's own reports.
		String url = String.format("http://api.example:8110/api/users/report/%s?oauth_token=%s&oauth_token_secret=%s&start_time=%s&end_time=%s",
				TextUtils.isEmpty(uid) ? user.uid : uid,
				user.oauth_token,
				user.oauth_token_secret,
				start_time+"",
				end_time+"");
		// The empty array's getClass() supplies the array type ReportDownloadData[], so the reply
		// is parsed as a JSON array.
		performGetRequest(url, listener, new ReportDownloadData[0].getClass());
	}

	public void getReportDownloadList(final ResponseListener<ReportDownloadData[]> listener) {
		getReportDownloadList(null, listener);
	}

	public void getReportMonthList(String uid, String month, final ResponseListener<ReportMonthData[]> listener) {
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}
		// Uses the same uid fallback as the report list; month is inserted exactly as given,
		// without URL encoding.
		String url = String.format("http://api.example:8110/api/users/monthreport/%s?oauth_token=%s&oauth_token_secret=%s&month=%s",
				TextUtils.isEmpty(uid) ? user.uid : uid,
				user.oauth_token,
				user.oauth_token_secret,
				month);
		performGetRequest(url, listener, new ReportMonthData[0].getClass());
	}

	public void getReportMonthList(String month, final ResponseListener<ReportMonthData[]> listener) {
		getReportMonthList(null, month, listener);
	}

	public void uploadAvatar(String avatarPath, final ResponseListener<User> listener) {
		// A null or empty path is reported as 404 before the session is checked, so no upload
		// starts.
		if (TextUtils.isEmpty(avatarPath)) {
			listener.onErrorResponse(new VolleyError(404));
			return;
		}
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}
		String url = String.format("http://api.example:8110/api/users/avatar/%s",
				user.uid);
		HashMap<String, String> commonParams = new HashMap<String, String>();
		commonParams.put("uid", user.uid);
		commonParams.put("oauth_token", user.oauth_token);
		commonParams.put("oauth_token_secret", user.oauth_token_secret);

		// The MIME type comes from the path's extension, e.g. "/x/a.png" gives "png" and then
		// "image/png"; an unknown extension yields null, which is passed on unchanged.
		String ext = MimeTypeMap.getFileExtensionFromUrl(avatarPath);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Request.UploadParam uploadParam = new Request.UploadParam();
		uploadParam.fileKey = "avatar";
		uploadParam.mime = type;
		uploadParam.uploadFile = new File(avatarPath);
		// The file goes out under the form key avatar, with uid and both tokens sent as ordinary
		// fields beside it.
		performUploadRequest(url, uploadParam, commonParams, listener, User.class);
	}

	public void updateProfile(User user, String district_city, ResponseListener<User> listener) {
		User myself = Preferences.getUserInfo();
		if (!validateUser(myself)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}
		// A null user is also reported as 401, even though the stored session passed the check.
		if (user == null) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}
		String url = String.format("http://api.example:8110/api/users/profile/%s?oauth_token=%s&oauth_token_secret=%s&_method=PUT",
				myself.uid,
				myself.oauth_token,
				myself.oauth_token_secret);
		// Only the city and the user's name, sent as nickname, reach the server; other User fields
		// are not used.
		ProfileUpdateData data = new ProfileUpdateData();
		data.district_city = district_city;
		data.nickname = user.name;
		String body = JsonUtils.toJson(data);
		HashMap<String, String> params = new HashMap<String, String>();
		// The JSON travels as the string value of the body field, and _method=PUT is repeated in
		// the form to match the query string.
		params.put("body", body);
		params.put("_method", "PUT");
		performPostRequest(url, params, listener, User.class);
	}

	public void getProfile(final ResponseListener<User> listener) {
		User myself = Preferences.getUserInfo();

		if (!validateUser(myself)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}

		String url = String.format("http://api.example:8110/api/doctors/getdetails",
				myself.uid,
				myself.oauth_token,
				myself.oauth_token_secret,
				myself.uid);
		performGetRequest(url, listener, User.class);
	}

	public void cancelLogin() {
		cancel("http://api.example:8110/api/doctors/login2");
	}

	public void cancelRegister() {
		// Passes the same URL that register posts to.
		cancel("http://api.example:8110/api/doctors/register");
	}

	public void changePassword(String password, String newpassword, ResponseListener<UserDetailData> listener) {
		User myself = Preferences.getUserInfo();

		if (!validateUser(myself)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}

		String url = String.format("http://api.example:8110/api/users/detail/%s?oauth_token=%s&oauth_token_secret=%s&_method=PUT",
				myself.uid,
				myself.oauth_token,
				myself.oauth_token_secret);
		// The old and new passwords go into the JSON body, and the reply is parsed as
		// UserDetailData.
		UserDetailData data = new UserDetailData();
		data.password = password;
		data.newpassword = newpassword;
		String body = JsonUtils.toJson(data);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("body", body);
		params.put("_method", "PUT");
		performPostRequest(url, params, listener, UserDetailData.class);
	}

	public void feedback(String content, int level, ResponseListener<Void> listener) {
		User myself = Preferences.getUserInfo();
		if (!validateUser(myself)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}

		HashMap<String , String> params = new HashMap<String, String>();
		// Unlike the other authenticated calls, no uid is sent: content and both tokens go as form
		// fields to the FEEDBACK address from Const.
		params.put("content", content);
		params.put("oauth_token", myself.oauth_token);
		params.put("oauth_token_secret", myself.oauth_token_secret);
		performPostRequest(Const.ServerUrl.FEEDBACK, params, listener, Void.class);
	}

	//预约
	public void appointment(String cid, ResponseListener<Void> listener) {
		User myself = Preferences.getUserInfo();
		if (!validateUser(myself)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}

		String url = String.format("http://api.example:8110/api/users/appointment/%s",
				myself.uid);
		HashMap<String , String> params = new HashMap<String, String>();
		params.put("oauth_token", myself.oauth_token);
		params.put("oauth_token_secret", myself.oauth_token_secret);
		// uid appears both in the path and in the form fields, and cid is sent as given.
		params.put("uid",myself.uid);
		params.put("cid", cid);
		performPostRequest(url, params, listener, Void.class);
	}
}
