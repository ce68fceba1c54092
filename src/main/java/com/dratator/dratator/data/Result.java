/*
 * Wraps a server reply: a numeric code, a message, paging and toast flags and a typed payload in
 * data. Gson maps the JSON keys code and message onto serverCode and msg. isSuccess and needLogin
 * classify a reply by serverCode alone, and nothing else in the class checks data.
 */
package com.dratator.dratator.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Result<T> implements Serializable {

    /**
     * A fixed value lets Java serialization keep reading stored instances after fields change.
     */
    protected static final long serialVersionUID = -3857660513682424679L;

    public String api;

    @SerializedName("code")
    public int serverCode;

    public int isToast;

    @SerializedName("message")
    public String msg;

    public int more;

    public int request;

    public T data;

    public static final int SUCCESS = 200;

    /**
     * 204 is not SUCCESS, so a 204 reply makes isSuccess return false even though it is a 2xx
     * code.
     */
    public static final int NODTA = 204;

    public static class ErrorCode {

        /**
         * 服务器出现异常
         */
        public static final int SERVER_ERROR = 400;
        /**
         * 用户名和密码错误或登陆信息失效
         */
        public static final int LOGIN_INVALID = 401;
        /**
         * 无访问权限
         */
        public static final int UNAUTHORIZED = 403;
        /**
         * 用户已存在，无法重复注册
         */
        public static final int USER_EXISTS = 410;
        /**
         * 用户名或密码错误
         */
        public static final int USER_NAME_OR_PASSWORD_INVALID = 412;
        /**
         * 找不到该用户信息
         */
        public static final int NO_USER = 411;
        /**
         * 验证码不正确
         */
        public static final int SMS_INVALID = 415;
        /**
         * 请求过于频繁，稍后再试
         */
        public static final int SMS_FREQUENT = 416;
        /**
         * 该关注已被提交过申请
         */
        public static final int ALREADY_REQUEST = 417;
        public static final int ALREADY_ADDED = 418;
        /**
         * 未定义错误
         */
        public static final int UNKNOWN_ERROR = 5000;
        /**
         * 网络错误
         */
        public static final int NETWORK_ERROR = 5001;
    }

    /**
     * True only for 200. A reply without a code key leaves serverCode at 0, so it counts as a
     * failure.
     */
    public boolean isSuccess() {
        if (serverCode == SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * True only for 401, so a 412 wrong-password reply returns false.
     */
    public boolean needLogin() {
        return serverCode == ErrorCode.LOGIN_INVALID;
    }
}
