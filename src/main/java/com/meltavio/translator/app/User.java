/*
 * Keeps the signed-in user's token and profile, caching each in a static field and backing both
 * with SP so they survive restarts. isVip needs both a non-empty token and a stored profile, and
 * deleteData clears cache and storage together. The class also reports the app id and the device
 * language in two forms.
 */
package com.meltavio.translator.app;

import android.content.Context;
import android.content.res.Configuration;

import com.meltavio.translator.BuildConfig;
import com.meltavio.translator.bean.RegisteredBean;
import com.meltavio.translator.data.MyGson;
import com.meltavio.translator.other.SP;

import java.util.Locale;

public class User {

    private static String TOKEN = "";
    private static RegisteredBean USER_DATA;

    public static boolean isVip(){
        // Either value missing means signed out, so a stale profile without a token never counts
        // as VIP.
        if (getUserData() == null || getToken().length() <= 0) return false;
        return getUserData().isVip();
    }

    public static void deleteData(){
        TOKEN = (String) SP.setParam(MyApplication.getInstance(),"love_app_token","");
        USER_DATA = null;
        SP.setParam(MyApplication.getInstance(),"love_app_data","");
    }

    public static String getToken() {
        // An empty token is treated as not yet loaded, so a signed-out user causes an SP read on
        // every call.
        if (TOKEN == null || "".equals(TOKEN)){
            TOKEN = (String) SP.getParam(MyApplication.getInstance(),"love_app_token","");
        }
        return TOKEN;
    }

    public static String getUserPhone(){
        if (getUserData() == null) return "";
        return getUserData().getUser_phone();
    }

    public static RegisteredBean getUserData() {
        if (USER_DATA == null){
            String data = ""+SP.getParam(MyApplication.getInstance(), "love_app_data", "");
            if (data == null || data.length() == 0) return null;
            // A failed parse returns null without caching, so the next call reads and parses SP
            // again.
            try {
                USER_DATA = new MyGson().fromJson(data,RegisteredBean.class);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        return USER_DATA;
    }

    public static void setToken(String token,RegisteredBean data) {
        // The token is only written when it changes, while the profile is always replaced and
        // stored as JSON.
        if (TOKEN == null || TOKEN.length() == 0 || !TOKEN.equals(token)) {
            TOKEN = (String) SP.setParam(MyApplication.getInstance(), "love_app_token", token);
        }
        USER_DATA  = data;
        SP.setParam(MyApplication.getInstance(), "love_app_data", new MyGson().toJson(data));
    }

    /**
     * true once the user has closed the home ad banner; kept in SP under love_app_show_ad.
     */
    public static boolean getShowAD() {
        return (boolean) SP.getParam(MyApplication.getInstance(), "love_app_show_ad", false);
    }

    public static void setShowAD(boolean showAD) {
        SP.setParam(MyApplication.getInstance(), "love_app_show_ad", showAD);
    }

    public static String getAppId(){
        return BuildConfig.APPLICATION_ID;
    }

    //获取手机系统语言，界面语言需区分简繁体
    public static String getSystemType(Context context){
        String str = "";
        try {
            Configuration config = context.getResources().getConfiguration();
            Locale currentLocale = config.locale;
            String language = currentLocale.getLanguage() + "_" + currentLocale.getCountry();
            language = language.toUpperCase();//语言，大写
            // Codes: "0" is simplified Chinese, "1" is ZH_TW, "2" is anything else. For example,
            // zh_HK becomes ZH_HK, misses both exact matches and falls to the ZH prefix, giving
            // "0"; en_US gives "2", as does any error.
            str = "2";
            if(language.equals("ZH_CN")){
                str="0";
            } else if(language.equals("ZH_TW")){
                str="1";
            } else if(language.startsWith("ZH")) {//其他中文
                str = "0";
            }
        }catch (Exception e){
            e.printStackTrace();
            str = "2";
        }
        return str;
    }


    //获取手机系统语言
    public static String getSystemTypeStr(Context context){
        String str = "";
        try {
            Configuration config = context.getResources().getConfiguration();
            Locale currentLocale = config.locale;
            str = currentLocale.getLanguage();
        }catch (Exception e){
            e.printStackTrace();
        }
        return str;
    }

}
