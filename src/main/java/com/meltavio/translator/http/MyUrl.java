/*
 * Holds the server endpoints as mutable static strings, which init fills in one pass from the
 * native JniTool. The rest of the app then reads them as plain fields. Any request built from a
 * field before init has run uses an empty URL, so init must come first.
 */
package com.meltavio.translator.http;

import android.content.Context;

import com.meltavio.translator.app.JniTool;

/**
 * 接口地址。The addresses come from the native library: the number at the end of each name is the
 * index passed to JniTool.getUrl. They stay "" until init has run (MyApplication.onCreate).
 */
public class MyUrl {
    /** 发送短信验证码 */
    public static String PostCodeToSend01 = "";
    /** 手机号注册 */
    public static String PostMobileRegist02 = "";
    /** 验证码登录 */
    public static String PostLoginByCode03 = "";
    /** 密码登录 */
    public static String PostLoginByPassword04 = "";
    /** 重置密码 */
    public static String PostResetPassword05 = "";
    /** 获取用户信息 */
    public static String PostGetUserInfo06 = "";
    /** 意见反馈 */
    public static String PostAddSuggestion07 = "";
    /** 会员价格 */
    public static String PostGetInfoFee08 = "";
    /** 支付宝下单 */
    public static String PostMakeAliPay09 = "";
    /** 微信下单 */
    public static String PostMakeWxPay10 = "";
    /** 支付宝订单查询 */
    public static String PostGetInfoAliPay11 = "";
    /** 微信订单查询 */
    public static String PostGetInfoWxPay12 = "";
    /** 应用更新信息 */
    public static String PostGetAppInfo13 = "";
    /** 隐私政策（非中文） */
    public static String GetPrivacyPolicy14 = "";
    /** 用户协议（非中文） */
    public static String GetUserAgreement15 = "";
    /** 隐私政策（中文） */
    public static String GetPrivacyPolicy16 = "";
    /** 用户协议（中文） */
    public static String GetUserAgreement17 = "";
    /** 注销账号 */
    public static String PostCancellationUser18 = "";

    /**
     * Calls getUrl once for each index from 1 to 18 and stores each result without checks. Calling
     * init again overwrites all the fields.
     */
    public static void init(Context context, JniTool jni) {
        PostCodeToSend01 = jni.getUrl(context, 1);
        PostMobileRegist02 = jni.getUrl(context, 2);
        PostLoginByCode03 = jni.getUrl(context, 3);
        PostLoginByPassword04 = jni.getUrl(context, 4);
        PostResetPassword05 = jni.getUrl(context, 5);
        PostGetUserInfo06 = jni.getUrl(context, 6);
        PostAddSuggestion07 = jni.getUrl(context, 7);
        PostGetInfoFee08 = jni.getUrl(context, 8);
        PostMakeAliPay09 = jni.getUrl(context, 9);
        PostMakeWxPay10 = jni.getUrl(context, 10);
        PostGetInfoAliPay11 = jni.getUrl(context, 11);
        PostGetInfoWxPay12 = jni.getUrl(context, 12);
        PostGetAppInfo13 = jni.getUrl(context, 13);
        GetPrivacyPolicy14 = jni.getUrl(context, 14);
        GetUserAgreement15 = jni.getUrl(context, 15);
        GetPrivacyPolicy16 = jni.getUrl(context, 16);
        GetUserAgreement17 = jni.getUrl(context, 17);
        PostCancellationUser18 = jni.getUrl(context, 18);
    }
}
