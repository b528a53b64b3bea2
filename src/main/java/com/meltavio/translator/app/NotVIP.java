/*
 * Free-use quotas for non-VIP users, with one persistent counter per feature in SP. Each feature
 * has a check method that lets VIPs through and otherwise compares the counter with its limit. A
 * matching set method adds one to the counter after a use, and VIP users never move the counters.
 * Text and voice allow three uses; the image features allow one, or two once the share flag is
 * set.
 */
package com.meltavio.translator.app;

import android.content.Context;

import com.meltavio.translator.other.SP;

public class NotVIP {
    private static final String NOT_VIP_FREQUENCY_TEXT_TO_TEXT = "NOT_VIP_FREQUENCY_TEXT_TO_TEXT";
    /**
     * The check passes while the counter is below this value. With 3, counts 0, 1 and 2 pass;
     * after the third set call the count is 3, and 3 < 3 fails.
     */
    private static final int NOT_VIP_FREQUENCY_TEXT_TO_TEXT_NUMBER = 3;
    private static final String NOT_VIP_FREQUENCY_VOICE_TO_TEXT = "NOT_VIP_FREQUENCY_VOICE_TO_TEXT";
    private static final int NOT_VIP_FREQUENCY_VOICE_TO_TEXT_NUMBER = 3;
    private static final String NOT_VIP_FREQUENCY_IMAGE_TO_TEXT = "NOT_VIP_FREQUENCY_IMAGE_TO_TEXT";
    /**
     * Public and not final, so other code can change the image limit at runtime; imageNumber reads
     * it on every check unless the share flag is set.
     */
    public static int NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_NUMBER = 1;
    private static final String NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_ALL = "NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_ALL";
    private static final String NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_LOCAL = "NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_LOCAL";
    private static final String SHARE_ADD = "SHARE_ADD";

    public static boolean isNotVipOk_T2T(Context mContext){
        if (User.isVip()){
            return true;
        }
        int number = (int)SP.getParam(mContext,NOT_VIP_FREQUENCY_TEXT_TO_TEXT,0);
        if (number < NOT_VIP_FREQUENCY_TEXT_TO_TEXT_NUMBER){
            return true;
        }
        return false;
    }


    /**
     * Call after a use has happened; the check method does not count anything itself.
     */
    public static void setNotVipNumber_T2T(Context mContext){
        if (!User.isVip()) {
            int number = (int) SP.getParam(mContext, NOT_VIP_FREQUENCY_TEXT_TO_TEXT, 0);
            SP.setParam(mContext, NOT_VIP_FREQUENCY_TEXT_TO_TEXT, number+1);
        }
    }


    public static boolean isNotVipOk_V2T(Context mContext){
        if (User.isVip()){
            return true;
        }
        int number = (int)SP.getParam(mContext,NOT_VIP_FREQUENCY_VOICE_TO_TEXT,0);
        if (number < NOT_VIP_FREQUENCY_VOICE_TO_TEXT_NUMBER){
            return true;
        }
        return false;
    }

    public static void setNotVipNumber_V2T(Context mContext){
        if (!User.isVip()) {
            int number = (int) SP.getParam(mContext, NOT_VIP_FREQUENCY_VOICE_TO_TEXT, 0);
            SP.setParam(mContext, NOT_VIP_FREQUENCY_VOICE_TO_TEXT, number + 1);
        }
    }


    public static boolean isNotVipOk_I2T(Context mContext){
        if (User.isVip()){
            return true;
        }
        int number = (int)SP.getParam(mContext,NOT_VIP_FREQUENCY_IMAGE_TO_TEXT,0);
        // Counts are never reset here. A non-VIP user with the default limit passes once (0 < 1)
        // and is blocked from then on, or twice once sharing has raised the limit to 2.
        if (number < imageNumber(mContext)){
            return true;
        }
        return false;
    }

    public static void setNotVipNumber_I2T(Context mContext){
        if (!User.isVip()) {
            int number = (int) SP.getParam(mContext, NOT_VIP_FREQUENCY_IMAGE_TO_TEXT, 0);
            SP.setParam(mContext, NOT_VIP_FREQUENCY_IMAGE_TO_TEXT, number + 1);
        }
    }

    /**
     * Whole-image translation (Photo2Activity). Its own counter, limited like _I2T by
     * NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_NUMBER.
     */
    public static boolean isNotVipOk_I2T_All(Context mContext){
        if (User.isVip()){
            return true;
        }
        int number = (int)SP.getParam(mContext,NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_ALL,0);
        if (number < imageNumber(mContext)){
            return true;
        }
        return false;
    }

    public static void setNotVipNumber_I2T_All(Context mContext){
        if (!User.isVip()) {
            int number = (int) SP.getParam(mContext, NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_ALL, 0);
            SP.setParam(mContext, NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_ALL, number + 1);
        }
    }

    /**
     * Partial-image translation (Photo2Activity). Its own counter, same limit as above.
     */
    public static boolean isNotVipOk_I2T_Local(Context mContext){
        if (User.isVip()){
            return true;
        }
        int number = (int)SP.getParam(mContext,NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_LOCAL,0);
        if (number < imageNumber(mContext)){
            return true;
        }
        return false;
    }

    public static void setNotVipNumber_I2T_Local(Context mContext){
        if (!User.isVip()) {
            int number = (int) SP.getParam(mContext, NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_LOCAL, 0);
            SP.setParam(mContext, NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_LOCAL, number + 1);
        }
    }

    /**
     * The share bonus is stored (SHARE_ADD) but the raised static limit only lasts until the app
     * restarts, so the stored flag counts too.
     */
    private static int imageNumber(Context mContext) {
        // Sharing fixes the limit at 2 whatever the static field holds; without the share flag,
        // the field's current value is used.
        return ShareAdd(mContext) ? 2 : NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_NUMBER;
    }

    public static boolean ShareAdd(Context mContext){
        boolean is = (boolean)SP.getParam(mContext,SHARE_ADD,false);
        return is;
    }

    /**
     * Sets the flag permanently; nothing here clears it.
     */
    public static void setShareAdd(Context mContext){
        SP.setParam(mContext,SHARE_ADD,true);
    }
}
