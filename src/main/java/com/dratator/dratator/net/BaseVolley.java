/*
 * Turns each app action into an HTTP call on one shared client. A public method picks an endpoint
 * under the API base and packs its arguments into an ordered map with map(). It then hands off to
 * authGet, authPost or authUpload, or straight to BaseApi's performGetRequest/performPostRequest
 * when no login is needed. The auth helpers read the stored user from Preferences and add its
 * token fields; when validateUser rejects that user, they answer the listener with a 401 error
 * instead of sending. getRequest is a separate raw-string GET that returns the body text without
 * parsing it into a class.
 */
package com.dratator.dratator.net;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dratator.dratator.Const;
import com.dratator.dratator.data.AddYongyaoJiluResultData;
import com.dratator.dratator.data.BindDevicesData;
import com.dratator.dratator.data.CertFilesData;
import com.dratator.dratator.data.CityData;
import com.dratator.dratator.data.DoctorDetailData;
import com.dratator.dratator.data.DoctorServicesData;
import com.dratator.dratator.data.FavorData;
import com.dratator.dratator.data.FollowUserData;
import com.dratator.dratator.data.FollowerPaientData;
import com.dratator.dratator.data.FvcOneData;
import com.dratator.dratator.data.GroupInfo;
import com.dratator.dratator.data.HospitalGradeData;
import com.dratator.dratator.data.MyPatientData;
import com.dratator.dratator.data.NewPaientData;
import com.dratator.dratator.data.NewReportData;
import com.dratator.dratator.data.NoGroupPatientData;
import com.dratator.dratator.data.PublishBackData;
import com.dratator.dratator.data.PublishImgData;
import com.dratator.dratator.data.RealNameAuthBackData;
import com.dratator.dratator.data.ReportCalendarNewData;
import com.dratator.dratator.data.ReportCenterAllData;
import com.dratator.dratator.data.ReportNewBootPageData;
import com.dratator.dratator.data.ShaixuanItemData;
import com.dratator.dratator.data.TrendData;
import com.dratator.dratator.data.User;
import com.dratator.dratator.data.XueYangYinDao.XueYangYinDaoMainData;
import com.dratator.dratator.data.YongyaojiluData;
import com.dratator.dratator.data.ZhuxiaoResultData;
import com.dratator.dratator.data.myPaientProfileData;
import com.dratator.dratator.data.verifycodeData;
import com.dratator.dratator.utils.Preferences;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * BaseApi's transport with the app's endpoints. Authenticated calls carry uid, oauth_token and
 * oauth_token_secret: in the query on GET, as form fields on POST.
 */
public class BaseVolley extends BaseApi {
    /**
     * Base prefix for almost every endpoint here; feedback and the full report list use their own
     * URLs from Const.ServerUrl instead.
     */
    private static final String API = Const.ServerUrl.API;
    private static BaseVolley sInstance;

    public BaseVolley(Context context) {
        super();
    }

    /**
     * Lazily creates the one shared instance; synchronized so two threads calling first at the
     * same time still get the same object.
     */
    public static synchronized BaseVolley getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BaseVolley(context);
        }
        return sInstance;
    }

    /**
     * Appends each non-null entry to url as an encoded query pair, in the map's iteration order,
     * and returns the new string; url itself is not changed.
     */
    public static String getParams(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        // A url that already carries a query continues it with '&' rather than opening a second
        // '?'.
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> p : params.entrySet()) {
                // Null values are dropped, not sent as empty: map("start", "0", "search", null) on
                // ".../x" yields ".../x?start=0", so optional filters can be passed as null.
                if (p.getValue() == null) continue;
                // Both key and value are form-encoded as UTF-8, so a space becomes '+' and
                // non-ASCII text becomes percent escapes.
                sb.append(sep).append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; it
            // rethrows unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public void getRequest(String url, final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Headers are computed once, when the request is built, and the same map is returned on
        // every getHeaders call, including retries.
        final Map<String, String> headers = genDefaultHeaders();
        Request<String> request = new Request<String>(Request.Method.GET, url, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes the raw bytes with the charset that HttpHeaderParser reads from the
                    // response headers, and attaches the cache entry it derives from the same
                    // response.
                    return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers)),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new VolleyError(e));
                }
            }

            @Override
            protected void deliverResponse(String response) {
                // Hands the body text to the caller unparsed, unlike the typed perform*Request
                // paths.
                listener.onResponse(response);
            }
        };
        // Each attempt waits up to 7 seconds, with one retry and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(7 * 1000, 1, 1.0F));
        mRequestQueue.add(request);
    }

    /**
     * Builds params from alternating key/value arguments: map("a", "1", "b", "2") gives {a=1,
     * b=2}; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, String> map(String... kv) {
        // LinkedHashMap keeps the argument order, so query strings list parameters as written; a
        // repeated key keeps its first position but takes the later value.
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        return params;
    }

    /** Adds the stored user's token fields to params; false (after answering 401) when there is no valid login. */
    private boolean auth(Map<String, String> params, ResponseListener<?> listener) {
        User user = Preferences.getUserInfo();
        if (!validateUser(user)) {
            // The error is delivered on the calling thread and nothing is queued, so callers must
            // expect a synchronous failure callback.
            listener.onErrorResponse(new VolleyError(401));
            return false;
        }
        // An existing "uid" key is kept, even one with a null value; this lets report calls ask
        // about a patient. For example, getNewReportBootPage puts the patient's uid here, and if
        // that is null, getParams later drops it, so no uid is sent at all.
        if (!params.containsKey("uid")) {
            params.put("uid", user.uid);
        }
        // The token fields always overwrite anything the caller put under these keys.
        params.put("oauth_token", user.oauth_token);
        params.put("oauth_token_secret", user.oauth_token_secret);
        return true;
    }

    /**
     * On GET the token fields end up in the URL query, because auth runs before getParams flattens
     * params.
     */
    private <T> void authGet(String url, Map<String, String> params, ResponseListener<T> listener, Class<? extends T> cls) {
        if (auth(params, listener)) {
            performGetRequest(getParams(url, params), listener, cls);
        }
    }

    /**
     * On POST the same fields travel as form fields next to the caller's params.
     */
    private <T> void authPost(String url, Map<String, String> params, ResponseListener<T> listener, Class<? extends T> cls) {
        if (auth(params, listener)) {
            performPostRequest(url, params, listener, cls);
        }
    }

    /**
     * files maps a form field name to a local path; params become plain form fields, with the
     * token fields added before any file is touched.
     */
    private <T> void authUpload(String url, Map<String, String> files, Map<String, String> params, ResponseListener<T> listener, Class<? extends T> cls) {
        if (!auth(params, listener)) {
            return;
        }
        List<Request.UploadParam> uploads = new ArrayList<Request.UploadParam>();
        for (Map.Entry<String, String> f : files.entrySet()) {
            // Empty or null paths are skipped, so optional attachments can be left blank and their
            // fields are simply absent.
            if (TextUtils.isEmpty(f.getValue())) continue;
            Request.UploadParam upload = new Request.UploadParam();
            upload.fileKey = f.getKey();
            // The MIME type comes from the path's extension through Android's MimeTypeMap and may
            // be null when the extension is not known there.
            upload.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(f.getValue()));
            upload.uploadFile = new File(f.getValue());
            uploads.add(upload);
        }
        performUploadRequest(url, uploads, params, listener, cls);
    }

    // Account

    public void login(String username, String password, ResponseListener<User> listener) {
        // Login sends the raw username and password without token fields, since no stored user is
        // needed yet.
        performPostRequest(API + "/doctors/login2", map("username", username, "password", password), listener, User.class);
    }

    public void register(String mobile, String password, String verifycode, ResponseListener<User> listener) {
        // The mobile number is sent under "username", matching what login expects.
        performPostRequest(API + "/doctors/register", map("username", mobile, "password", password, "verifycode", verifycode), listener, User.class);
    }

    public void getVerifycode(String mobile, String type, ResponseListener<verifycodeData> listener) {
        performPostRequest(API + "/users/verifycode", map("mobile", mobile, "type", type), listener, verifycodeData.class);
    }

    public void checkVerifyCode(String code, ResponseListener<User> listener) {
        User user = Preferences.getUserInfo();
        // The mobile comes from the stored user rather than an argument; with no stored user it is
        // null.
        authPost(API + "/users/checkverifycode", map("mobile", user == null ? null : user.mobile, "verifycode", code), listener, User.class);
    }

    public void resetPassWord(String mobile, String password, String code, ResponseListener<verifycodeData> listener) {
        // Unauthenticated password reset for a user who cannot log in; editLoginPwdFoget hits the
        // same path with token fields and parses a User instead.
        performPostRequest(API + "/users/resetpasswd", map("username", mobile, "password", password, "verifycode", code), listener, verifycodeData.class);
    }

    public void editLoginPwdFoget(String mobile, String password, String code, ResponseListener<User> listener) {
        authPost(API + "/users/resetpasswd", map("username", mobile, "password", password, "verifycode", code), listener, User.class);
    }

    public void zhuxiaoZhanghao(ResponseListener<ZhuxiaoResultData> listener) {
        // An empty map, so the request body holds only the token fields added by auth.
        authPost(API + "/doctors/cancelaccount", map(), listener, ZhuxiaoResultData.class);
    }

    public void feedback(String content, ResponseListener<String> listener) {
        // Uses the separate FEEDBACK URL, not the API base.
        authPost(Const.ServerUrl.FEEDBACK, map("content", content), listener, String.class);
    }

    // Profile

    public void getProfile(ResponseListener<DoctorDetailData> listener) {
        // getProfile, getMyOffice and getCertFiles request the same endpoint and differ only in
        // the class the response is parsed into.
        authGet(API + "/doctors/getdetails", map(), listener, DoctorDetailData.class);
    }

    public void getMyOffice(ResponseListener<DoctorDetailData> listener) {
        authGet(API + "/doctors/getdetails", map(), listener, DoctorDetailData.class);
    }

    public void getCertFiles(ResponseListener<CertFilesData> listener) {
        authGet(API + "/doctors/getdetails", map(), listener, CertFilesData.class);
    }

    public void uploadRealAuthNameImg(String cityCode, String hospitalId, String hospitalName, String officeCode, String officeName, String grade,
                                      String idFront, String idBack, String badge, String licence, ResponseListener<RealNameAuthBackData[]> listener) {
        // The first map holds the four image paths (file fields) and the second the hospital
        // details (form fields); any image left empty is not uploaded.
        authUpload(API + "/doctors/realnameauth",
                map("idcard_front", idFront, "idcard_back", idBack, "cert_type_1", badge, "cert_type_2", licence),
                map("city_code", cityCode, "hospital_id", hospitalId, "hospital_name", hospitalName,
                        "office_code", officeCode, "office_name", officeName, "grade", grade),
                listener, RealNameAuthBackData[].class);
    }

    public void uploadAvatar(String path, ResponseListener<User> listener) {
        User user = Preferences.getUserInfo();
        // The uid is part of the path; with no stored user the path ends in "/" and auth then
        // answers 401.
        authUpload(API + "/users/avatar/" + (user == null ? "" : user.uid), map("avatar", path), map(), listener, User.class);
    }

    public void getCityList(int start, int limit, ResponseListener<CityData[]> listener) {
        // Public paging call without login; start and limit are sent as decimal strings.
        performGetRequest(getParams(API + "/setting/district", map("start", start + "", "limit", limit + "")), listener, CityData[].class);
    }

    public void getHospitalGrade(ResponseListener<HospitalGradeData> listener) {
        // Public endpoint with no parameters, so the URL is used as is.
        performGetRequest(API + "/setting/hospitalgrade", listener, HospitalGradeData.class);
    }

    public void getDoctorGrade(ResponseListener<String[]> listener) {
        performGetRequest(API + "/doctors/getdoctorgrades", listener, String[].class);
    }

    public void getMyTrendsData(ResponseListener<TrendData> listener) {
        authGet(API + "/academy/mytrends", map(), listener, TrendData.class);
    }

    // Doctor services

    public void getDoctorServices(String serviceId, ResponseListener<DoctorServicesData[]> listener) {
        authGet(API + "/doctors/getservices", map("service_id", serviceId), listener, DoctorServicesData[].class);
    }

    public void addDoctorServices(String serviceId, String status, ResponseListener<DoctorServicesData> listener) {
        authPost(API + "/doctors/addservice", map("service_id", serviceId, "status", status), listener, DoctorServicesData.class);
    }

    public void editDoctorServices(String serviceId, String status, ResponseListener<DoctorServicesData> listener) {
        authPost(API + "/doctors/editservice", map("service_id", serviceId, "status", status), listener, DoctorServicesData.class);
    }

    public void getConsultationFollowList(String status, ResponseListener<FollowerPaientData[]> listener) {
        authGet(API + "/doctors/getconsultationfollows", map("status", status), listener, FollowerPaientData[].class);
    }

    public void getAppointmentFollowList(String status, ResponseListener<FollowerPaientData[]> listener) {
        authGet(API + "/doctors/getappointmentfollows", map("status", status), listener, FollowerPaientData[].class);
    }

    // Patients and groups

    public void getGroup(ResponseListener<GroupInfo[]> listener) {
        authGet(API + "/doctors/getgroups", map(), listener, GroupInfo[].class);
    }

    public void addGroup(String groupName, ResponseListener<GroupInfo> listener) {
        authPost(API + "/doctors/addgroup", map("groupname", groupName), listener, GroupInfo.class);
    }

    public void editGroup(String groupName, String groupId, ResponseListener<Void> listener) {
        // Void.class marks calls whose response body the caller does not use.
        authPost(API + "/doctors/editgroup", map("groupname", groupName, "groupid", groupId), listener, Void.class);
    }

    public void deleteGroup(String groupId, ResponseListener<Void> listener) {
        authPost(API + "/doctors/delgroup", map("groupid", groupId), listener, Void.class);
    }

    public void getGroupPatient(String groupId, int start, int limit, ResponseListener<MyPatientData[]> listener) {
        // Paging uses start/limit here, while the device and report center calls use page/limit.
        authGet(API + "/doctors/getgrouppatients", map("groupid", groupId, "start", start + "", "limit", limit + ""), listener, MyPatientData[].class);
    }

    public void getNogrouppatients(int start, int limit, String search, ResponseListener<NoGroupPatientData[]> listener) {
        // A null search is dropped by getParams, so the server sees no search filter at all rather
        // than an empty one.
        authGet(API + "/doctors/getnogrouppatients", map("start", start + "", "limit", limit + "", "search", search), listener, NoGroupPatientData[].class);
    }

    public void addGroupPatient(String groupId, String uids, ResponseListener<Void> listener) {
        authPost(API + "/doctors/addgrouppatients", map("groupid", groupId, "uids", uids), listener, Void.class);
    }

    public void removeGroupPatient(String groupId, String patientUid, ResponseListener<Void> listener) {
        authPost(API + "/doctors/delgrouppatient", map("groupid", groupId, "patient_uid", patientUid), listener, Void.class);
    }

    public void getMyPaient(int start, int limit, String iscds, String order, String operation, String sort, String search, ResponseListener<MyPatientData[]> listener) {
        // Any null filter among iscds, order, operation, sort and search is left out of the query.
        authGet(API + "/doctors/getmypatients", map("start", start + "", "limit", limit + "", "iscds", iscds, "order", order,
                "operation", operation, "sort", sort, "search", search), listener, MyPatientData[].class);
    }

    public void getShaixuan(ResponseListener<ShaixuanItemData[]> listener) {
        authGet(API + "/doctors/getfilters", map(), listener, ShaixuanItemData[].class);
    }

    public void createPatient(String patcode, String name, String mobile, String birthday, String idnumber, String height, String weight,
                              String sex, String groupId, String iscds, ResponseListener<User> listener) {
        authPost(API + "/doctors/createpatient", map("patcode", patcode, "name", name, "mobile", mobile, "birthday", birthday,
                "idnumber", idnumber, "height", height, "weight", weight, "sex", sex, "groupid", groupId, "iscds", iscds), listener, User.class);
    }

    public void getAllOtherPaient(int start, int limit, String search, ResponseListener<MyPatientData[]> listener) {
        authGet(API + "/doctors/getotherpatients", map("start", start + "", "limit", limit + "", "search", search), listener, MyPatientData[].class);
    }

    public void bindOtherPatient(String patientUid, String groupId, String iscds, ResponseListener<Void> listener) {
        authPost(API + "/doctors/bindotherpatient", map("patient_uid", patientUid, "groupid", groupId, "iscds", iscds), listener, Void.class);
    }

    public void getMyPaientProfile(String patientUuid, ResponseListener<myPaientProfileData> listener) {
        // The patient id goes in the path, so the query holds only the token fields.
        authGet(API + "/users/profile/" + patientUuid, map(), listener, myPaientProfileData.class);
    }

    public void editMyPaient(String patcode, String name, String patientUid, String sex, String birthday, String height, String weight,
                             String groupId, String iscds, String idnumber, ResponseListener<Void> listener) {
        authPost(API + "/doctors/editpatient", map("patcode", patcode, "name", name, "patient_uid", patientUid, "sex", sex, "birthday", birthday,
                "height", height, "weight", weight, "groupid", groupId, "iscds", iscds, "idnumber", idnumber), listener, Void.class);
    }

    public void bindPaient(String patientUid, String groupId, ResponseListener<Void> listener) {
        authPost(API + "/doctors/bindpatient", map("patient_uid", patientUid, "groupid", groupId), listener, Void.class);
    }

    public void unbindPaient(String orderId, ResponseListener<Void> listener) {
        authPost(API + "/doctors/unbindpatient", map("order_id", orderId), listener, Void.class);
    }

    public void getNewPaient(int start, int limit, ResponseListener<NewPaientData[]> listener) {
        authGet(API + "/doctors/getnewpatients", map("start", start + "", "limit", limit + ""), listener, NewPaientData[].class);
    }

    public void getNewPaient(int start, int limit, int status, ResponseListener<NewPaientData[]> listener) {
        // Same endpoint as the overload above, plus a status filter; the other overload sends no
        // status.
        authGet(API + "/doctors/getnewpatients", map("start", start + "", "limit", limit + "", "status", status + ""), listener, NewPaientData[].class);
    }

    public void allowNewPaient(String sid, String status, String patientUuid, ResponseListener<NewPaientData> listener) {
        authPost(API + "/doctors/allownewpatient", map("sid", sid, "status", status, "patient_uuid", patientUuid), listener, NewPaientData.class);
    }

    public void removePaient(String patientId, String patientUuid, String doctorUuid, String sid, ResponseListener<User> listener) {
        authPost(API + "/doctors/removenewpatient", map("patient_id", patientId, "patient_uuid", patientUuid, "doctor_uuid", doctorUuid, "sid", sid), listener, User.class);
    }

    public void getMyFollowPaient(int start, int limit, String key, ResponseListener<FollowUserData[]> listener) {
        authGet(API + "/doctors/getfollowusers", map("start", start + "", "limit", limit + "", "key", key), listener, FollowUserData[].class);
    }

    public void getPatientCollect(ResponseListener<FavorData[]> listener) {
        authGet(API + "/academy/myfavorites", map(), listener, FavorData[].class);
    }

    // Medication records

    public void getYongyaojilu(String patientUid, ResponseListener<YongyaojiluData[]> listener) {
        authGet(API + "/doctors/getmedicines", map("patient_uid", patientUid), listener, YongyaojiluData[].class);
    }

    public void addYongyaoJilu(String patientUid, String medicineName, String medicineNumber, String takeDosage, String unit, String daysUsed,
                               String suggest, String prescribeTime, ResponseListener<AddYongyaoJiluResultData> listener) {
        authPost(API + "/doctors/addmedicine", map("patient_uid", patientUid, "medicine_name", medicineName, "medicine_number", medicineNumber,
                "take_dosage", takeDosage, "unit", unit, "days_used", daysUsed, "suggest", suggest, "prescribe_time", prescribeTime),
                listener, AddYongyaoJiluResultData.class);
    }

    public void editYongyaoJilu(String id, String medicineName, String medicineNumber, String takeDosage, String unit, String daysUsed,
                                String suggest, String prescribeTime, ResponseListener<Boolean> listener) {
        authPost(API + "/doctors/editmedicine", map("id", id, "medicine_name", medicineName, "medicine_number", medicineNumber,
                "take_dosage", takeDosage, "unit", unit, "days_used", daysUsed, "suggest", suggest, "prescribe_time", prescribeTime),
                listener, Boolean.class);
    }

    public void delYongyaoJilu(String id, ResponseListener<Boolean> listener) {
        authPost(API + "/doctors/delmedicine", map("id", id), listener, Boolean.class);
    }

    // Devices

    public void getBindDevices(int page, int limit, ResponseListener<BindDevicesData> listener) {
        authGet(API + "/device/getbinddevices", map("page", page + "", "limit", limit + ""), listener, BindDevicesData.class);
    }

    public void addDevice(String deviceName, String sn, String typeId, ResponseListener<Void> listener) {
        authPost(API + "/device/register", map("name", deviceName, "sn", sn, "type_id", typeId), listener, Void.class);
    }

    public void unAddBindDevice(String id, ResponseListener<Void> listener) {
        // A POST carrying _method=DELETE, so the form field names the intended action on the
        // device at that path.
        authPost(API + "/device/detail/" + id, map("_method", "DELETE"), listener, Void.class);
    }

    // Reports

    public void getNewAllReport(Map<String, String> params, ResponseListener<NewReportData> listener) {
        // No login and no fixed parameters: the caller's map becomes the query as is, minus null
        // values.
        performGetRequest(getParams(Const.ServerUrl.NEW_GET_ALL_REPORT, params), listener, NewReportData.class);
    }

    public void getNewReportBootPage(String patientUid, String reportId, ResponseListener<ReportNewBootPageData> listener) {
        // The patient's uid is passed as "uid", which auth keeps instead of the doctor's.
        authGet(API + "/report/bootpage", map("uid", patientUid, "report_id", reportId), listener, ReportNewBootPageData.class);
    }

    public void getNewBPWReportBootPage(String reportId, ResponseListener<XueYangYinDaoMainData> listener) {
        authGet(API + "/report/bpwbootpage", map("report_id", reportId), listener, XueYangYinDaoMainData.class);
    }

    public void getNewMonthReport(String patientUid, String startTime, String endTime, ResponseListener<ReportCalendarNewData[]> listener) {
        // The patient uid is in the path, and the doctor's uid is added to the query as usual.
        authGet(API + "/users/monthreport/" + patientUid, map("start_time", startTime, "end_time", endTime), listener, ReportCalendarNewData[].class);
    }

    public void setConfirmedCode(String reportId, String code, ResponseListener<String> listener) {
        authPost(API + "/report/confirmcode", map("report_id", reportId, "code", code), listener, String.class);
    }

    public void setLookReportStatus(String reportId, String status, ResponseListener<String> listener) {
        authPost(API + "/report/lookstatus", map("report_id", reportId, "status", status), listener, String.class);
    }

    public void getFevOneData(String startTime, String endTime, String patientUid, ResponseListener<FvcOneData[]> listener) {
        // As in the boot page call, "uid" names the patient, so auth leaves it unchanged.
        authGet(API + "/report/fevone", map("uid", patientUid, "start_time", startTime, "end_time", endTime), listener, FvcOneData[].class);
    }

    public void getReportCenter(String startTime, String endTime, int page, int limit, ResponseListener<ReportCenterAllData> listener) {
        authGet(API + "/report/reportcenter", map("start_time", startTime, "end_time", endTime, "page", page + "", "limit", limit + ""),
                listener, ReportCenterAllData.class);
    }

    // Science exchange

    public void uploadPublishImg(ArrayList<String> paths, ResponseListener<PublishImgData[]> listener) {
        // Keys follow list order as file0, file1 and so on; because empty paths are skipped later,
        // ["a.jpg", "", "b.jpg"] sends only file0 and file2.
        HashMap<String, String> files = new LinkedHashMap<String, String>();
        for (int i = 0; i < paths.size(); i++) {
            files.put("file" + i, paths.get(i));
        }
        authUpload(API + "/academy/uploadimg", files, map(), listener, PublishImgData[].class);
    }

    public void submitPinglun(String content, String params, ResponseListener<PublishBackData> listener) {
        authPost(API + "/academy/addcomment", map("content", content, "params", params), listener, PublishBackData.class);
    }
}
