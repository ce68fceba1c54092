/*
 * Maps a numeric code to a fixed Chinese message. Any code not listed gets a generic message that
 * shows the number; for example, 418 gives 未知错误(418).
 */
package com.dratator.dratator.utils;

/** Server and HTTP error codes as messages for the user. */
public class ErrorCodeConvert {
    public static String code2String(int code) {
        switch (code) {
            case 400: return "请求参数错误";
            case 401: return "登录已过期，请重新登录";
            case 403: return "没有访问权限";
            case 404: return "网络连接失败";
            case 410: return "该手机号已注册";
            case 411: return "用户不存在";
            case 412: return "密码错误";
            case 415: return "验证码错误";
            case 416: return "请求过于频繁，请稍后再试";
            case 500: return "服务器错误";
            default: return "未知错误(" + code + ")";
        }
    }
}
