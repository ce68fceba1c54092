/*
 * Persists the signed-in user's profile, a p_id/p_value pair, per-user pay passwords and
 * per-device registration ids in SharedPreferences files. Every file is opened in private mode
 * through the app-wide context Oranger.S_CONTEXT. Profile fields live in the "user_info" file
 * under fixed keys: saveUserInfo writes them, and getUserInfo rebuilds a User only when both uid
 * and uuid are stored. Pay passwords share that file but are keyed by the currently stored uid, so
 * clearUserInfo removes them as well. All writes use apply, which updates memory at once and
 * writes to disk in the background.
 */
package com.dratator.dratator.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dratator.dratator.Oranger;
import com.dratator.dratator.data.Part3Conf;
import com.dratator.dratator.data.User;

public class Preferences {

    /**
     * File holding both the profile keys and every per-uid pay password key.
     */
    private static String USER_INFO = "user_info";
    /**
     * Prefix of per-device files; each connect id gets its own file named "device_" plus the id.
     */
    private static String DEVICE = "device_";

    private static final String VALUE_UID = "uid";
    private static final String VALUE_OAUTH_TOKEN_SECRET = "oauth_token_secret";
    private static final String VALUE_OAUTH_TOKEN = "oauth_token";
    private static final String VALUE_OID = "oid";
    private static final String VALUE_VALIDTIME = "validtime";
    private static final String VALUE_AVATAR = "avatar";
    private static final String VALUE_TYPE = "type";
    private static final String VALUE_IS_VERIFIED = "is_verified";
    private static final String VALUE_UUID = "uuid";
    /**
     * The key "name" backs User.name, read back in getUserInfo as the nickname.
     */
    private static final String VALUE_NICKNAME = "name";
    private static final String VALUE_MOBILE = "mobile";
    private static final String VALUE_EMAIL = "email";
    private static final String VALUE_IM_USERNAME = "im_username";
    private static final String VALUE_IM_NICKNAME = "im_nickname";
    private static final String VALUE_STATUS = "status";
    private static final String VALUE_IM_PASSWORD = "im_password";
    private static final String VALUE_USERNAME = "username";
    private static final String VALUE_PASSWORD = "password";
    private static final String VALUE_IS_CONFIRMED = "is_confirmed";
    /**
     * Prefix joined with the stored uid by payPasswordKey.
     */
    private static final String VALUE_PAY_PASSWORD = "pay_password";

    private static String LE_CACHE = "DEVICE_LE_";
    /**
     * File holding the single p_id/p_value pair.
     */
    private static String PART3CONF = "part3conf";
    private static final String VALUE_P_ID = "p_id";
    private static final String VALUE_P_VALUE = "p_value";
    private static final String VALUE_DEVICE_ID = "device_id";

    private class SaveTask extends Thread {

        private String name;

        public SaveTask(String name) {
            this.name = name;
        }

    }

    /**
     * A null user is ignored. Every profile key is overwritten, while pay password keys are left
     * untouched.
     */
    public static void saveUserInfo(User results) {
        if (results == null) {
            return;
        }
        getSharedPreferences(USER_INFO).edit()
                .putString(VALUE_UID, results.uid)
                .putString(VALUE_OAUTH_TOKEN_SECRET, results.oauth_token_secret)
                .putString(VALUE_OAUTH_TOKEN, results.oauth_token)
                .putString(VALUE_OID, results.oid)
                .putInt(VALUE_VALIDTIME, results.validtime)
                .putString(VALUE_AVATAR, results.avatar)
                .putInt(VALUE_TYPE, results.type)
                .putString(VALUE_IS_VERIFIED, results.is_verified)
                .putString(VALUE_UUID, results.uuid)
                .putString(VALUE_NICKNAME, results.name)
                .putString(VALUE_MOBILE, results.mobile)
                .putString(VALUE_EMAIL, results.email)
                .putString(VALUE_IM_USERNAME, results.im_username)
                .putString(VALUE_IM_NICKNAME, results.im_nickname)
                .putInt(VALUE_STATUS, results.status)
                .putString(VALUE_IM_PASSWORD, results.im_password)
                .putString(VALUE_USERNAME, results.username)
                .putString(VALUE_PASSWORD, results.password)
                .putString(VALUE_IS_CONFIRMED, results.is_confirmed)
                .apply();
    }

    /**
     * A null conf is ignored, leaving any earlier pair in place.
     */
    public static void savePart3Conf(Part3Conf conf){
        if(conf == null){
            return;
        }
        getSharedPreferences(PART3CONF).edit()
                .putString(VALUE_P_ID, conf.id)
                .putString(VALUE_P_VALUE, conf.value)
                .apply();
    }

    /**
     * Never returns null: when nothing was saved, both id and value are empty strings.
     */
    public static Part3Conf getPart3Conf(){
        SharedPreferences preferences = getSharedPreferences(PART3CONF);
        String p_id = preferences.getString(VALUE_P_ID, "");
        String p_value = preferences.getString(VALUE_P_VALUE, "");
        Part3Conf conf = new Part3Conf();
        conf.id = p_id;
        conf.value = p_value;
        return conf;
    }

    /**
     * Each key falls back to an empty string or 0 when absent.
     */
    public static User getUserInfo() {
        SharedPreferences preferences = getSharedPreferences(USER_INFO);
        String uid = preferences.getString(VALUE_UID, "");
        String oauth_token = preferences.getString(VALUE_OAUTH_TOKEN, "");
        String oauth_token_secret = preferences.getString(VALUE_OAUTH_TOKEN_SECRET, "");
        String oid = preferences.getString(VALUE_OID, "");
        int validtime = preferences.getInt(VALUE_VALIDTIME, 0);
        String avatar = preferences.getString(VALUE_AVATAR, "");
        String is_verified = preferences.getString(VALUE_IS_VERIFIED, "");
        int type = preferences.getInt(VALUE_TYPE, 0);
        String uuid = preferences.getString(VALUE_UUID, "");
        String nickname = preferences.getString(VALUE_NICKNAME, "");
        String mobile = preferences.getString(VALUE_MOBILE, "");
        String email = preferences.getString(VALUE_EMAIL, "");
        String im_username = preferences.getString(VALUE_IM_USERNAME, "");
        String im_nickname = preferences.getString(VALUE_IM_NICKNAME, "");
        int status = preferences.getInt(VALUE_STATUS, 0);
        String im_password = preferences.getString(VALUE_IM_PASSWORD, "");
        String username = preferences.getString(VALUE_USERNAME, "");
        String password = preferences.getString(VALUE_PASSWORD, "");
        String is_confirmed = preferences.getString(VALUE_IS_CONFIRMED, "");


        // A stored user counts only when both uid and uuid are non-empty; otherwise the method
        // returns null even if other fields exist.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(uuid)) {
            User results = new User();
            results.uid = uid;
            results.oauth_token = oauth_token;
            results.oauth_token_secret = oauth_token_secret;
            results.oid = oid;
            results.validtime = validtime;
            results.avatar = avatar;
            results.is_verified = is_verified;
            results.type = type;
            results.uuid = uuid;
            results.name = nickname;
            results.mobile = mobile;
            results.email = email;
            results.im_username = im_username;
            results.im_nickname = im_nickname;
            results.status = status;
            results.im_password = im_password;
            results.username = username;
            results.password = password;
            results.is_confirmed = is_confirmed;
            return results;
        } else {
            return null;
        }
    }

    /**
     * Changes only the avatar key, so it works whether or not a full profile was saved.
     */
    public static void updateAvatar(String avatar) {
        getSharedPreferences(USER_INFO).edit().putString(VALUE_AVATAR, avatar).apply();
    }

    public static String getAvatarPath() {
        return getSharedPreferences(USER_INFO).getString(VALUE_AVATAR, "");
    }

    /**
     * The pay password the logged-in doctor (uid) set on ResetRememberPayPwdNew; "111111" until
     * that doctor sets one.
     */
    public static String getPayPassword() {
        SharedPreferences preferences = getSharedPreferences(USER_INFO);
        // The default applies whenever no key exists for the current uid. With no uid stored, the
        // key is just "pay_password".
        return preferences.getString(payPasswordKey(preferences), "111111");
    }

    public static void savePayPassword(String password) {
        SharedPreferences preferences = getSharedPreferences(USER_INFO);
        // Stored under the key of the uid present at call time, so saving before a login is
        // recorded puts the value under "pay_password".
        preferences.edit().putString(payPasswordKey(preferences), password).apply();
    }

    /**
     * For example, stored uid "42" gives the key "pay_password42".
     */
    private static String payPasswordKey(SharedPreferences preferences) {
        return VALUE_PAY_PASSWORD + preferences.getString(VALUE_UID, "");
    }

    /**
     * Clears the whole user_info file, including every uid's pay password; getUserInfo returns
     * null afterwards.
     */
    public static void clearUserInfo() {
        getSharedPreferences(USER_INFO).edit().clear().apply();
    }


    /**
     * Keeps the identity and profile fields but blanks the token secret, validity time, IM
     * password, password and confirmation flag. getUserInfo returns null when uid or uuid is
     * missing, so this must only be called while a user is stored, or the field reads below throw.
     */
    public static void resetUserInfo() {
        User results = getUserInfo();
        getSharedPreferences(USER_INFO).edit()
                .putString(VALUE_UID, results.uid)
                .putString(VALUE_OAUTH_TOKEN_SECRET, "")
                .putString(VALUE_OAUTH_TOKEN, results.oauth_token)
                .putString(VALUE_OID, results.oid)
                .putInt(VALUE_VALIDTIME, 0)
                .putString(VALUE_AVATAR, results.avatar)
                .putInt(VALUE_TYPE, results.type)
                .putString(VALUE_IS_VERIFIED, results.is_verified)
                .putString(VALUE_UUID,  results.uuid)
                .putString(VALUE_NICKNAME,  results.name)
                .putString(VALUE_MOBILE,  results.mobile)
                .putString(VALUE_EMAIL,  results.email)
                .putString(VALUE_IM_USERNAME,  results.im_username)
                .putString(VALUE_IM_NICKNAME,  results.im_nickname)
                .putInt(VALUE_STATUS,  results.status)
                .putString(VALUE_IM_PASSWORD, "")
                .putString(VALUE_USERNAME,  results.username)
                .putString(VALUE_PASSWORD, "")
                .putString(VALUE_IS_CONFIRMED, "")
                .apply();
    }

    /**
     * All profile and config files go through here in private mode.
     */
    private static SharedPreferences getSharedPreferences(String name) {
        return Oranger.S_CONTEXT.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty string when no id was saved for this connect id.
     */
    public static String getRegisterDeviceId(String deviceId) {
        return Oranger.S_CONTEXT.getSharedPreferences(DEVICE + deviceId, Context.MODE_PRIVATE).getString(VALUE_DEVICE_ID, "");
    }

    /**
     * Writes into the file for deviceConnectId, the same one getRegisterDeviceId reads.
     */
    public static void saveRegisterDeviceId(String deviceConnectId, String registerDeviceId) {
        Oranger.S_CONTEXT.getSharedPreferences(DEVICE + deviceConnectId, Context.MODE_PRIVATE).edit().putString(VALUE_DEVICE_ID, registerDeviceId).apply();
    }

    public static void saveLeDevice(String mac) {}

}
