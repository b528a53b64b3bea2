/*
 * Holds a user's account data: phone and country code, token, VIP and password flags, and a VIP
 * expiry. isVip compares the expiry with the current time, and getIs_vip_yet turns the flag plus
 * that check into one of three localised strings. getExpire formats the expiry as a yyyy-MM-dd
 * date.
 */
package com.meltavio.translator.bean;

import android.app.Activity;

import com.meltavio.translator.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RegisteredBean {
    private String user_phone;
    private String user_phone_code;
    private String token;
    private int is_vip_yet;//0没充过VIP  1充过VIP
    private int is_pwd_saved;//0没填写密码  1填写过密码
    /**
     * Stored in seconds: isVip and getExpire multiply it by 1000 to get milliseconds. The
     * multiplication is done in long arithmetic because the field is long.
     */
    private long expire;

    public String getUser_phone_code() {
        // A null or empty code falls back to "+86".
        return (user_phone_code==null||user_phone_code.length()==0)?"+86":user_phone_code;
    }

    public void setUser_phone_code(String user_phone_code) {
        this.user_phone_code = user_phone_code;
    }

    public String getUser_phone() {
        return (user_phone==null)?"":user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * There are three outcomes. Flag 1 and not expired gives the ok string, flag 1 and expired
     * gives the out-of-time string, and any other flag value gives the no-VIP string.
     */
    public String getIs_vip_yet(Activity context) {
        if ( is_vip_yet==1 ){
            if (isVip()){
                return context.getString(R.string.userinfo_vip_type_ok);
            }else{
                return context.getString(R.string.userinfo_vip_type_outtime);
            }
        }else{
            return context.getString(R.string.userinfo_vip_type_no);
        }
    }

    public boolean isVip(){
        if (is_vip_yet==1){
            // Example: expire 1700000000 becomes 1700000000000 ms. The user counts as VIP while
            // that value is at or after now, so an exact match still counts as valid.
            long vip_expire_time = expire * 1000;
            long mToday_time = new Date().getTime();
            if (vip_expire_time >= mToday_time) {
                return true;
            } else {
                return false;
            }
        }else {
            return false;
        }
    }

    public void setIs_vip_yet(int is_vip_yet) {
        this.is_vip_yet = is_vip_yet;
    }

    /**
     * Formats in the device's default time zone. An expire of 0 gives the epoch day, not an empty
     * string; "" is returned only if formatting throws.
     */
    public String getExpire() {
        String timeStr = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            date.setTime(expire*1000);
            timeStr = dateFormat.format(date);
        }catch (Exception e){
            e.printStackTrace();
        }
        return timeStr;
    }

    /**
     * Takes an int and widens it into the long field, so the value is kept exactly.
     */
    public void setExpire(int expire) {
        this.expire = expire;
    }

    public int getIs_pwd_saved() {
        return is_pwd_saved;
    }

    public void setIs_pwd_saved(int is_pwd_saved) {
        this.is_pwd_saved = is_pwd_saved;
    }
}
