/*
 * Maps numeric error codes from the communication layer to Chinese message strings through a fixed
 * switch table. Both overloads share the same ten entries: code 0 yields an empty string, the
 * negative codes cover authentication and system failures, and codes in the 100, 1000 and 3000
 * ranges cover registration, file server and track errors. The two overloads differ only in what
 * an unlisted code returns. Neither method reads or writes a field, so the synchronized keyword
 * only makes concurrent callers take turns on the class lock.
 */
package com.pelbevik.android.util;

/**
 * 此工具类用来服务, 将通讯层的错误码转换成错误信息的
 */
public class ErrorCode2ErrorMsgHelper {

    /**
     * An unlisted code returns errMsgDefault unchanged, and that value may be null. For example,
     * 42 with a default of "x" returns "x", while -4 ignores the default.
     */
    public static synchronized String ErrorCode2ErrorMsg(int errcode, String errMsgDefault) {
        String re_message;
        switch (errcode) {
            // A success code returns an empty string rather than null, so the result can be shown
            // or concatenated without a null check.
            case 0:
                re_message = "";
                break;
            case -1:
                re_message = "用户验证失败";
                break;
            case -2:
                re_message = "系统错误";
                break;
            case -3:
                re_message = "用户不存在";
                break;
            case -4:
                re_message = "密码错误";
                break;
            case 100:
                re_message = "用户名已注册";
                break;
            case 1000:
                re_message = "文件服务器错误";
                break;
            case 1001:
                re_message = "文件ID错误";
                break;
            case 3001:
                re_message = "你不是改轨迹的创建者,无法操作";
                break;
            case 3002:
                re_message = "该轨迹不存在";
                break;
            default:
                re_message = errMsgDefault;
                break;
        }
        return re_message;
    }

    /**
     * This uses the same table as the two-argument form, but any unlisted code, such as 42, yields
     * the fixed unknown-error text.
     */
    public static synchronized String ErrorCode2ErrorMsg(int errcode) {
        String re_message;
        switch (errcode) {
            case 0:
                re_message = "";
                break;
            case -1:
                re_message = "用户验证失败";
                break;
            case -2:
                re_message = "系统错误";
                break;
            case -3:
                re_message = "用户不存在";
                break;
            case -4:
                re_message = "密码错误";
                break;
            case 100:
                re_message = "用户名已注册";
                break;
            case 1000:
                re_message = "文件服务器错误";
                break;
            case 1001:
                re_message = "文件ID错误";
                break;
            case 3001:
                re_message = "你不是改轨迹的创建者,无法操作";
                break;
            case 3002:
                re_message = "该轨迹不存在";
                break;
            default:
                re_message = "未知错误";
                break;
        }
        return re_message;
    }

    public static void main(String[] args) {

    }
}
