/*
 * Builds the app's device-related server calls: registering and unbinding devices, uploading
 * oximeter and SP10 measurement payloads, listing the user's devices and querying one device's
 * status. Every path that sends a request first loads the logged-in user from Preferences and
 * passes it to validateUser. If the user is rejected, the listener gets an error at once and
 * nothing is sent. Otherwise the method fills a HashMap of string form fields, usually including
 * the user's oauth_token and oauth_token_secret, and hands it with a result class to
 * performPostRequest or performGetRequest from BaseVolley. The parsed reply then arrives through
 * the ResponseListener, and the short overloads only delegate with zero timestamps.
 */
package com.dratator.dratator.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.dratator.dratator.Const;
import com.dratator.dratator.data.Device.DeviceStatus;
import com.dratator.dratator.data.DeviceAllData;
import com.dratator.dratator.data.DeviceData;
import com.dratator.dratator.data.DeviceSP10AllData;
import com.dratator.dratator.data.DeviceTestData;
import com.dratator.dratator.data.KeyValueData;
import com.dratator.dratator.data.NewResponseDeviceData;
import com.dratator.dratator.data.ResponseDeviceData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * The Context is only forwarded to BaseVolley and the class declares no fields, so instances share
 * nothing except the user stored in Preferences.
 */
public class DeviceApi extends BaseVolley{
	// 创建构造函数
	public DeviceApi(Context context) {
		super(context);
	}

	/**
	 * 注册设备
	 * 
	 * @param device
	 *            {@link DeviceData 设备信息}
	 * @param listener
	 *            数据监听
	 */
	public void registerDevice(DeviceData device,
			ResponseListener<DeviceData> listener) {
		User user = Preferences.getUserInfo();
		// On rejection the listener receives a VolleyError carrying 401 and the method returns
		// before any request is built or queued.
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}

		// 封装post参数
		HashMap<String, String> params = new HashMap<String, String>();
		// 添加基础信息
		params.put("oauth_token", user.oauth_token);
		// The token pair travels as ordinary POST form fields, not as headers.
		params.put("oauth_token_secret", user.oauth_token_secret);
		// 添加注册的设备信息
		params.put("sn", device.sn);
		params.put("name", device.name);
		params.put("brand_id", device.deviceBrand);
		// deviceType is concatenated onto "" because the parameter map holds only strings.
		params.put("type_id", "" + device.deviceType);

		// 执行post请求
		performPostRequest("http://dev.health-platform.example:8110/api/device/register", params, listener,
				DeviceData.class);
	}

	/**
	 * 解绑设备
	 * 
	 * @param did
	 *            设备Id
	 * @param listener
	 *            数据监听
	 */
	public void unBindDevice(String did, ResponseListener<Result> listener) {
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_token", user.oauth_token);
		params.put("oauth_token_secret", user.oauth_token_secret);
		params.put("api_type", "1");
		// did is sent twice: as this form field and as the last segment of the URL path.
		params.put("did", did);

		// 执行post请求
		String url = String.format("http://dev.health-platform.example:8110/api/device/detail/%s", did);
		// The request stays a POST, but it carries _method=DELETE, the form-field convention for
		// tunnelling a DELETE through a POST.
		params.put("_method", "DELETE");
		performPostRequest(url, params, listener, Result.class);
	}

	/**
	 * 上传血氧数据
	 * 
	 * @param did
	 *            设备的Id
	 * @param alData
	 *            设备上传的数据
	 * @param listener
	 *            监听，返回数据
	 * 
	 */
	public void uploadSpo2(String did, DeviceAllData alData,
			ResponseListener<KeyValueData[]> listener) {
		// Delegates with collectTime and uploadTime both 0, so the request carries collect_time
		// "0" and upload_time "0".
		uploadSpo2(did, 0, 0, alData, listener);
	}

	/**
	 * 上传血氧数据
	 * 
	 * @param did
	 *            设备的Id
	 * @param collectTime
	 *            设备手环的采集时间
	 * @param uploadTime
	 *            手机上传数据时间
	 * @param alData
	 *            设备上传的数据
	 * @param listener
	 *            监听，返回数据
	 * 
	 */
	public void uploadSpo2(String did, long collectTime, long uploadTime,
			DeviceAllData alData, ResponseListener<KeyValueData[]> listener) {
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		// 添加基础信息
		params.put("oauth_token", user.oauth_token);
		params.put("oauth_token_secret", user.oauth_token_secret);
		params.put("api_type", "1");
		// The whole DeviceAllData object is serialized by JsonUtils into the single data field;
		// none of its values are sent as separate fields.
		String jsonStr = JsonUtils.toJson(alData);
		params.put("data", jsonStr);
		params.put("did", did);
		// collect_time is sent exactly as given, while upload_time is integer-divided by 1000
		// first: an uploadTime of 1999 is sent as "1", and 0 as "0".
		params.put("collect_time", collectTime + "");
		params.put("upload_time", (uploadTime / 1000) + "");

		// 执行post请求
		performPostRequest(
				String.format("http://dev.health-platform.example:8110/api/device/alldata2", did),
				params, listener, new KeyValueData[] {}.getClass());
	}

	/**
	 * 上传全部数据方法
	 * 
	 * @param did
	 *            血氧仪的Id
	 * @param alData
	 *            待传递的数据
	 * @param listener
	 *            监听返回
	 * */
	public void uploadSpo2Le(String did, DeviceAllData alData,
			ResponseListener<KeyValueData[]> listener) {
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}
		// 封装post参数
		HashMap<String, String> params = new HashMap<String, String>();
		String jsonStr = JsonUtils.toJson(alData);
		params.put("data", jsonStr);
		// Unlike uploadSpo2, the body holds only data and api_type. The did and both tokens are
		// formatted into the URL path and query string instead of being added as form fields.
		params.put("api_type", "1");

		// 执行post请求
		performPostRequest(String.format("http://dev.health-platform.example:8110/api/device/alldata2"
				+ "/%s?oauth_token=%s&oauth_token_secret=%s", did,
				user.oauth_token, user.oauth_token_secret), params, listener,
				new KeyValueData[] {}.getClass());
	}

	/**
	 * 上传全部数据方法
	 * 
	 * @param did
	 *            sp10的Id
	 * @param collector
	 *            采集者
	 * @param test
	 *            sp10的测量数据
	 */
	public void uploadSp10(String did, String collector, DeviceTestData test,
			ResponseListener<ResponseDeviceData> listener) {
		// Delegates to uploadSP10String with both timestamps 0, so collect_time and upload_time
		// are both "0". The collector argument ends up in the uid field there.
		uploadSP10String(did, collector, (long) 0, (long) 0, test, listener);
	}

	/**
	 * Posts an SP10 record the same way uploadSpo2 posts oximeter data. The DeviceSP10AllData is
	 * serialized whole into data, with did, collect_time and upload_time (integer-divided by 1000)
	 * beside it, and the reply is parsed as a KeyValueData array.
	 */
	public void uploadSP10(String did, long collectTime, long uploadTime,
			DeviceSP10AllData device,
			ResponseListener<KeyValueData[]> listener) {
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		// 添加基础信息
		params.put("oauth_token", user.oauth_token);
		params.put("oauth_token_secret", user.oauth_token_secret);
		params.put("api_type", "1");
		String jsonStr = JsonUtils.toJson(device);
		params.put("data", jsonStr);
		params.put("did", did);
		params.put("collect_time", collectTime + "");
		params.put("upload_time", (uploadTime / 1000) + "");

		// 执行post请求
		performPostRequest(
				String.format("http://dev.health-platform.example:8110/api/device/alldata2", did),
				params, listener, new KeyValueData[] {}.getClass());
	}

	/**
	 * post数据上传，客户端将数据保存为json格式.无确认返回
	 * 
	 * @param device
	 *            待上传的设备数据
	 * @param listener
	 *            返回监听
	 */
	public void uploadSpo2ByJson(DeviceData device,
			ResponseListener<Void> listener) {
		// 用户信息
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("oauth_token", user.oauth_token);
		param.put("oauth_token_secret", user.oauth_token_secret);
		param.put("api_type", "1");

		// start_time and end_time are copied from the DeviceData as strings. Only its nested data
		// member is serialized, and here that uses a new Gson instance rather than JsonUtils.
		param.put("start_time", device.startTime + "");
		param.put("end_time", device.endtTime + "");
		param.put("name", device.name);
		param.put("did", device.did);
		param.put("data", new Gson().toJson(device.data));

		performPostRequest(String.format("http://dev.health-platform.example:8110/api/device/alldata2",
				device.did), param, listener, Void.class);
	}

	/**
	 * 获取用户的设备列表
	 * 
	 * @param listener
	 *            返回监听
	 */
	public void getMyRegisterDevices(ResponseListener<DeviceData[]> listener) {
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			// Unlike the other methods, a rejected user is reported as a MyVolleyError with code
			// 404, whose toString yields the network-unavailable message rather than a 401 error.
			listener.onErrorResponse(new MyVolleyError(404));
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_token", user.oauth_token);
		params.put("oauth_token_secret", user.oauth_token_secret);
		params.put("api_type", "1");
		// This call is a GET. getParams combines the base URL and the token fields into one
		// request URL, and the reply is parsed as a DeviceData array.
		performGetRequest(getParams("http://dev.health-platform.example:8110/api/device/mine", params),
				listener, new DeviceData[] {}.getClass());
	}

	/**
	 * 上传设备采集的数据
	 * 
	 * @param did
	 *            device id
	 * @param collector
	 *            采集者
	 * @param lpt
	 *            采集时间
	 * @param upt
	 *            手机上传时间
	 * @param test
	 *            发送的数据实体
	 * @param listener
	 *            返回监听
	 */
	public void uploadSP10String(String did, String collector, long lpt,
			long upt, DeviceTestData test,
			ResponseListener<ResponseDeviceData> listener) {
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_token", user.oauth_token);
		params.put("oauth_token_secret", user.oauth_token_secret);
		params.put("api_type", "1");

		// data carries the DeviceTestData's base64 string directly, not a JSON serialization.
		// body_version is fixed at "1".
		params.put("data", test.base64);
		params.put("collect_time", lpt + "");
		params.put("upload_time", (upt / 1000) + "");
		params.put("body_version", "1");
		// The collector argument is sent under the uid field.
		params.put("uid", collector);
		params.put("did", did);

		performPostRequest("http://dev.health-platform.example:8110/api/device/alldata2", params,
				listener, ResponseDeviceData.class);
	}

	
	
	
	/**
	 * 上传sp10数据
	 * @param uid
	 * @param docUid
	 * @param device_version
	 * @param device_code
	 * @param device_name
	 * @param device_type
	 * @param collector
	 * @param collect_time
	 * @param data_source
	 * @param isgizp
	 * @param lpt
	 * @param test
	 * @param listener
	 */
	public void NewuploadSP10String(String uid, String docUid,
			String device_version, String device_code, String device_name,
			String device_type, String collector, long collect_time,
			String data_source, int isgizp, long lpt, DeviceTestData test,
			ResponseListener<NewResponseDeviceData> listener) {
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// device_version is added only when StringUtils.isNotEmptyWithTrim accepts it, so a blank
		// version leaves the field out entirely instead of sending an empty value.
		if (StringUtils.isNotEmptyWithTrim(device_version)) {
			
		
		params.put("device_version", device_version);
		
		}
		params.put("uid", uid);
		params.put("doc_uid", docUid);
		params.put("device_code", device_code);
		params.put("device_name", device_name);
		params.put("device_type", device_type);
		params.put("collector", collector);  
		params.put("collect_time", collect_time + "");
		params.put("data_source", data_source);
		params.put("isgizp", isgizp + "");//是否采用gzip压缩
		// Only the upload time is integer-divided by 1000; collect_time goes out undivided. For
		// example, lpt 1234567 is sent as "1234".
		params.put("upload_time", (lpt / 1000) + "");
		params.put("body_version", "1");//版本号
		// In these newer uploads the payload goes under body, not data as in the older methods
		// above.
		params.put("body", test.base64);//数据包
		
		// The token pair is added last, but a HashMap keeps no insertion order, so position has no
		// effect on the request.
		params.put("oauth_token", user.oauth_token);
		params.put("oauth_token_secret", user.oauth_token_secret);

		// Posts to NEW_DEVICE_UPLOAD_DATA and parses the reply as NewResponseDeviceData. Unlike
		// the two methods below, no case_type field is sent.
		performPostRequest(Const.ServerUrl.NEW_DEVICE_UPLOAD_DATA, params,
				listener, NewResponseDeviceData.class);
	}
	
	
	
	
	/**
	 * 上传新的血氧数据
	 * @param uid
	 * @param docUid
	 * @param collector
	 * @param collect_time
	 * @param lpt
	 * @param test
	 * @param listener
	 */
	public void NewuploadNewSp02String(String uid, String docUid,
			String device_version, String device_code, String device_name,
			String device_type, String collector, long collect_time,
			String data_source, int isgizp, long lpt, DeviceTestData test,
			ResponseListener<NewResponseDeviceData> listener) {
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		
		if (StringUtils.isNotEmptyWithTrim(device_version)) {
			
			params.put("device_version", device_version);
			
			}
		params.put("uid", uid);
		params.put("doc_uid", docUid);
		params.put("device_code", device_code);
		params.put("device_name", device_name);
		params.put("device_type", device_type);
		params.put("collector", collector);  
		params.put("collect_time", collect_time + "");
		params.put("data_source", data_source);
		params.put("isgizp", isgizp + "");//是否采用gzip压缩
		params.put("upload_time", (lpt / 1000) + "");
		params.put("body_version", "1");//版本号
		// case_type is fixed at "26" here. NewuploadDuocanString sends the same fields to the same
		// endpoint, but takes case_type from its caller.
		params.put("case_type", "26");
		params.put("body", test.base64);//数据包
		
		params.put("oauth_token", user.oauth_token);
		params.put("oauth_token_secret", user.oauth_token_secret);

		// Uses NEW_DEVICE_UPLOAD_NEWDATA, not the NEW_DEVICE_UPLOAD_DATA endpoint used by
		// NewuploadSP10String.
		performPostRequest(Const.ServerUrl.NEW_DEVICE_UPLOAD_NEWDATA, params,
				listener, NewResponseDeviceData.class);
	}
	
	
	/**
	 * 上传多参数据
	 * @param uid
	 * @param docUid
	 * @param device_code
	 * @param device_name
	 * @param device_type
	 * @param device_version
	 * @param collector
	 * @param collect_time
	 * @param lpt
	 * @param test
	 * @param caseType
	 * @param listener
	 */
	public void NewuploadDuocanString(String uid, String docUid,
			String device_code, String device_name, String device_type,String device_version, String collector, long collect_time,
			String data_source, int isgizp,long lpt, DeviceTestData test, String caseType,
			ResponseListener<NewResponseDeviceData> listener) {
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		
		
		params.put("uid", uid);
		params.put("doc_uid", docUid);
		params.put("device_code", device_code);
		params.put("device_name", device_name);
		params.put("device_type", device_type);
		
		// Unlike the two methods above, device_version is the sixth parameter here, after
		// device_type. Because these parameters are all Strings, a caller using the other order
		// still compiles but sends swapped values.
		if (StringUtils.isNotEmptyWithTrim(device_version)) {
			
			params.put("device_version", device_version);
			
			}
		params.put("collector", collector);  
		params.put("collect_time", collect_time + "");
		params.put("data_source", data_source);
		params.put("isgizp", isgizp + "");//是否采用gzip压缩
		params.put("upload_time", (lpt / 1000) + "");
		params.put("body_version", "1");//版本号
		params.put("case_type", caseType);
		params.put("body", test.base64);//数据包
		
		params.put("oauth_token", user.oauth_token);
		params.put("oauth_token_secret", user.oauth_token_secret);

		performPostRequest(Const.ServerUrl.NEW_DEVICE_UPLOAD_NEWDATA, params,
				listener, NewResponseDeviceData.class);
	}
	
	
	/**
	 * 获取设备的连接状态
	 * @param name
	 * @param sn
	 * @param listener
	 */
	public void getMyDeviceStatus(String name,String sn,
			ResponseListener<com.dratator.dratator.data.Device.DeviceStatus> listener) {
		User user = Preferences.getUserInfo();
		if (!validateUser(user)) {
			listener.onErrorResponse(new VolleyError(401));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("oauth_token", user.oauth_token);
		params.put("oauth_token_secret", user.oauth_token_secret);
	
		// name and sn identify the device being queried; unlike most calls here, no api_type field
		// is sent.
		params.put("name", name); 
		params.put("sn", sn);
		String url = Const.ServerUrl.DEVICE_DEV_STATUS;
		// 日志中不输出token参数
		Log.d("volley", "getMyDeviceStatus: "+url);
		// Sent as a GET with the fields merged into the URL by getParams; the reply is parsed into
		// a DeviceStatus.
		performGetRequest(getParams(url, params), listener,
				com.dratator.dratator.data.Device.DeviceStatus.class);
			
	}
	
	
	
}
