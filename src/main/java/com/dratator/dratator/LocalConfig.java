/*
 * Wraps one private SharedPreferences file in static getters and setters for session credentials,
 * user profile values, unread counters, liked ids, the latest chat login and cached package info.
 * Every typed accessor funnels into the generic put and get helpers, which write with apply()
 * except where commit() is used to get a synchronous result. Values that are absent read back as a
 * per-key default, and some readers return null when the rebuilt object reports itself empty.
 * removeUserInfo and removeAll clear stored state at different breadths.
 */
package com.dratator.dratator;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratator.dratator.data.IMUser;
import com.dratator.dratator.data.MyServiceData;
import com.dratator.dratator.data.PackageData;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalConfig {
    /**
     * App SharedPreferences 名称
     */
    private static final String SHARED_PREFERENCES_NAME = "oranger_doctor";

    /**
     * Both statics are evaluated once, when LocalConfig is first used, so the application object
     * from Oranger.getInstance() must already be available at that point.
     */
    static Context mContext = Oranger.getInstance().getApplicationContext();
    static SharedPreferences mSP = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME,
            Context.MODE_PRIVATE);

    /**
     * Push token
     */
    private static final String CONFIG_PUSH_TOKEN = "CONFIG_3009";

    /**
     * 用户名
     */
    private static final String CONFIG_USER_NAME = "CONFIG_3003";

    /**
     * 用户性别
     */
    private static final String CONFIG_USER_GENDER = "CONFIG_3004";

    /**
     * 年龄
     */
    private static final String CONFIG_USER_AGE = "CONFIG_3005";

    /**
     * 用户ID
     */
    private static final String CONFIG_USER_ID = "CONFIG_3007";

    /**
     * 未读消息数量
     */
    private static final String CONFIG_UNREADMESSAGE_COUNT = "CONFIG_3008";

    /**
     * 论坛未读消息数量
     */
    private static final String CONFIG_UNREADMESSAGE_FORUM_COUNT = "CONFIG_3011";



    /**
     * 子账号数据
     */
    private static final String CONFIG_SUBUSER_DATA = "CONFIG_3012";

    /**
     * 点赞数据
     */
    private static final String CONFIG_PRAISE_ARRAY_DATA = "CONFIG_3010";

    /**
     * 用户手机号码
     */
    private static final String PREF_USER_MOBILE = "CONFIG_6001";

    /**
     * 用户Token
     */
    private static final String PREF_USER_TOKEN = "CONFIG_6002";

    /**
     * 用户 secret
     */
    private static final String PREF_USER_SECRET = "CONFIG_6003";

    /**
     * 用户 uuid
     */
    private static final String PREF_USER_UUID = "CONFIG_6004";

    /**
     * 用户 token valid time
     */
    private static final String PREF_USER_VALID_TIME = "CONFIG_6005";

    /**
     * 用户进入App时默认停留的tab
     */
    private static final String PREF_USER_DEFAULT_TAB = "CONFIG_6006";

    private static final String CONFIG_NETVERSION = "CONFIG_3013";

    /**
     * Always returns true; the write is queued with apply(), so the result does not reflect
     * whether the disk write succeeded.
     */
    public static boolean saveUserMobile(String mobile) {
        putString(PREF_USER_MOBILE, mobile);

        return true;
    }

    public static String getUserMobile() {
        // Null when nothing was saved, so callers can tell an absent mobile from an empty one.
        return getString(PREF_USER_MOBILE, null);
    }

    public static boolean saveUserToken(String token) {
        putString(PREF_USER_TOKEN, token);

        return true;
    }

    public static String getUserToken() {
        return getString(PREF_USER_TOKEN, null);
    }


    public static boolean saveUserSecret(String secret) {
        putString(PREF_USER_SECRET, secret);

        return true;
    }

    public static String getUserSecret() {
        return getString(PREF_USER_SECRET, null);
    }

    public static boolean saveUserUUID(String uuid) {
        putString(PREF_USER_UUID, uuid);

        return true;
    }

    public static String getUserUUID() {
        return getString(PREF_USER_UUID, null);
    }

    public static boolean saveUserValidTime(int validTime) {
        putInt(PREF_USER_VALID_TIME, validTime);

        return true;
    }

    /**
     * 0 when no valid time has been stored.
     */
    public static int getUserValidTime() {
        return getInt(PREF_USER_VALID_TIME, 0);
    }

    public static boolean saveUserDefaultTab(int tab) {
        putInt(PREF_USER_DEFAULT_TAB, tab);

        return true;
    }

    public static int getUserDefaultTab() {
        // Returns 2 when no default tab has been saved.
        return getInt(PREF_USER_DEFAULT_TAB, 2);
    }

    public static void putBool(String key, boolean value) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBool(String key, boolean defaultValue) {
        return mSP.getBoolean(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putInt(key, value);
        editor.apply();
    }


    //直接用commit提交
    public static void putIntIme(String key, int value) {
        // commit() writes on the calling thread and blocks until the value is on disk, whereas
        // putInt queues the write with apply().
        SharedPreferences.Editor editor = mSP.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(String key, int defaultValue) {
        return mSP.getInt(key, defaultValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putString(key, value);
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following getString already sees the new value.
        editor.apply();
    }

    public static String getString(String key, String defaultValue) {
        return mSP.getString(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putLong(key, value);
        editor.commit();
        editor.apply();
    }

    public static long getLong(String key, long defaultValue) {
        return mSP.getLong(key, defaultValue);
    }

    public static void putPushToken(String token) {
        putString(CONFIG_PUSH_TOKEN, token);
    }

    public static String getPushToken() {
        // Empty string, not null, when no push token is stored.
        return getString(CONFIG_PUSH_TOKEN, "");
    }

    public static String getUsername() {
        return getString(CONFIG_USER_NAME, "");
    }

    public static void setUsername(String name) {
        putString(CONFIG_USER_NAME, name);
    }

    public static int getUserId() {
        // -1 marks that no user id has been saved.
        return getInt(CONFIG_USER_ID, -1);
    }

    public static void setUserId(int id) {
        putInt(CONFIG_USER_ID, id);
    }

    public static boolean removeAll(){
        SharedPreferences.Editor editor = mSP.edit();
        editor.clear();
        // Clears every key in this file, including package info and the chat login, and returns
        // whether the synchronous commit succeeded.
        return editor.commit();
    }

    public static void remove(String key){
        SharedPreferences.Editor editor = mSP.edit();
        editor.remove(key);
        editor.apply();
    }

    private final static String CUSTOMER_SERVICE_NAME = "CUSTOMER_SERVICE_NAME";
    private final static String CUSTOMER_SERVICE_TYPE = "CUSTOMER_SERVICE_TYPE";

    public static void saveServiceInfo(MyServiceData serviceData) {
        if (serviceData != null) {
            putString(CUSTOMER_SERVICE_NAME, serviceData.imUserName);
            putInt(CUSTOMER_SERVICE_TYPE, serviceData.type);
        }
    }

    public static MyServiceData getServiceInfo() {
        // Never returns null: an unsaved service comes back with an empty name and type 0.
        MyServiceData serviceData = new MyServiceData();
        serviceData.imUserName = getString(CUSTOMER_SERVICE_NAME, "");
        serviceData.type = getInt(CUSTOMER_SERVICE_TYPE, 0);

        return serviceData;
    }

    public static void removeUserInfo(){
        // Removes session and per-user keys only; username, gender, age, forum unread count,
        // default tab, service info, the latest chat user, package info and the owner flag
        // survive.
        SharedPreferences.Editor editor = mSP.edit();
        editor.remove(CONFIG_USER_ID);
        editor.remove(CONFIG_UNREADMESSAGE_COUNT);
        editor.remove(CONFIG_PUSH_TOKEN);
        editor.remove(CONFIG_SUBUSER_DATA);
        editor.remove(CONFIG_PRAISE_ARRAY_DATA);
        editor.remove(PREF_USER_MOBILE);
        editor.remove(PREF_USER_TOKEN);
        editor.remove(PREF_USER_SECRET);
        editor.remove(PREF_USER_UUID);
        editor.remove(PREF_USER_VALID_TIME);
        editor.apply();
    }

    public static LinkedList getPraiseList() {
        // Liked ids are stored as one JSON array string; a missing key reads as an empty array.
        String text = mSP.getString(CONFIG_PRAISE_ARRAY_DATA, "[]");
        LinkedList list = new LinkedList();

        // On malformed text the list comes back empty; if an element is not numeric, ids read
        // before it are kept and the rest are dropped.
        try {
            JSONArray jsonArray = new JSONArray(text);

            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    public static void addPraise(int praiseId) {
        JSONArray jsonArray;
        // Rewrites the whole array each time and appends without checking for duplicates, e.g.
        // stored [3] plus 3 becomes [3,3]. If the stored text fails to parse, nothing is written.
        String text = mSP.getString(CONFIG_PRAISE_ARRAY_DATA, "[]");

        try {
            jsonArray = new JSONArray(text);
            jsonArray.put(praiseId);

            SharedPreferences.Editor editor = mSP.edit();
            editor.putString(CONFIG_PRAISE_ARRAY_DATA, jsonArray.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getUnReadMessageCount(){
        return mSP.getInt(CONFIG_UNREADMESSAGE_COUNT, 0);
    }

    public static int getUnReadForumMsgCount() {
        return mSP.getInt(CONFIG_UNREADMESSAGE_FORUM_COUNT, 0);
    }

    public static void doSubUnRead(int unreadCount){
        // Subtracts and clamps at zero, e.g. a stored 3 minus 5 gives 0 rather than -2.
        int newCount = getUnReadMessageCount() - unreadCount;
        if(newCount < 0){
            newCount = 0;
        }
        saveUnReadMessageCount(newCount);
    }

    public static void doAddUnRead(int unreadCount){
        // Adds by subtracting the negated amount, e.g. a stored 3 with unreadCount 4 becomes 3 -
        // (-4) = 7; for a positive amount on a non-negative count the zero clamp never triggers.
        doSubUnRead(0 - unreadCount);
    }

    public static void saveUnReadMessageCount(int count){
        SharedPreferences.Editor editor = mSP.edit();
        editor.putInt(CONFIG_UNREADMESSAGE_COUNT, count);
        editor.apply();
    }

    public static String getConfigSubUserData() {
        // Returns the raw stored text, or an empty string when the key is absent.
        return mSP.getString(CONFIG_SUBUSER_DATA , "");
    }

    public static void saveLatestIMUser(String username, String nickname, String pass, String uid) {
        // Builds an IMUser from the four values and stores it through the object overload, which
        // applies the empty check.
        IMUser imUser =  new IMUser();
        imUser.imUserName = username;
        imUser.imNickName = nickname;
        imUser.imPassword = pass;
        imUser.uid = uid;

        saveLatestIMUser(imUser);
    }

    public static void saveLatestIMUser(IMUser imUser) {
        // Null or empty users are not stored, so a previously saved chat login is kept.
        if (imUser == null || imUser.isEmpty()) {
            return;
        }

        putString("latest_im_name", imUser.imUserName);
        putString("latest_im_nick", imUser.imNickName);
        putString("latest_im_pass", imUser.imPassword);
        putString("latest_im_uuid", imUser.uid);
    }

    public static IMUser getLatestIMUser() {
        IMUser imUser = new IMUser();
        imUser.imUserName = getString("latest_im_name", null);
        imUser.imNickName = getString("latest_im_nick", null);
        imUser.imPassword = getString("latest_im_pass", null);
        imUser.uid = getString("latest_im_uuid", null);

        // Returns null, rather than an object full of null fields, when the rebuilt user reports
        // itself empty.
        if (imUser.isEmpty()) {
            return null;
        }

        return imUser;
    }

    public static void resetLatestIMUser() {
        // The chained removes share one editor, so all four keys disappear in a single apply().
        mSP.edit().remove("latest_im_name").remove("latest_im_nick").remove("latest_im_pass").remove("latest_im_uuid").apply();
    }

    public static void savePackageInfo(PackageData packageData) {
        if (packageData != null) {
            String packageName = packageData.getPackageName();
            int versionCode = packageData.getVersionCode();
            String versionName = packageData.getVersionName();
            // Install and update times are divided by 1000 and stored in seconds, e.g.
            // 1500000000123 ms becomes 1500000000; getPackageInfo hands these second values back
            // unchanged.
            long firstTime = packageData.getFirstInstallTime() / 1000;
            long lastTime = packageData.getLastUpdateTime() / 1000;

            putString("APP_PackageName", packageName);
            putInt("APP_VersionCode", versionCode);
            putString("APP_VersionName", versionName);
            putLong("APP_FirstInstallTime", firstTime);
            putLong("APP_LastUpdateTime", lastTime);
        }
    }

    public static PackageData getPackageInfo() {
        PackageData packageData = new PackageData();
        packageData.setPackageName(getString("APP_PackageName", null));
        packageData.setVersionCode(getInt("APP_VersionCode", 0));
        packageData.setVersionName(getString("APP_VersionName", null));
        packageData.setFirstInstallTime(getLong("APP_FirstInstallTime", 0));
        packageData.setLastUpdateTime(getLong("APP_LastUpdateTime", 0));

        // Null when the cached data reports itself empty, so callers must handle a missing cache.
        if (packageData.isEmpty()) {
            return null;
        }

        return packageData;
    }

    public static boolean isOwnerChanged() {
        // false until setOwnerChanged stores a value.
        return getBool("APP_OWNER_CHANGED", false);
    }

    public static void setOwnerChanged(boolean changed) {
        putBool("APP_OWNER_CHANGED", changed);
    }
}
