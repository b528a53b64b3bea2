/*
 * Maps a numeric recognition error code to an apology message for the user. The switch groups
 * codes into blocks that each share one message: check your network, network unavailable, audio
 * error, unclear speech, and a request for recording permission. The permission message reads the
 * app name from string resources through the application instance. Any unlisted code, including
 * zero or a negative value, gets the generic failure text that the variable also starts with.
 */
package com.meltavio.translator.ui.speech;

import com.meltavio.translator.R;
import com.meltavio.translator.app.MyApplication;

/** 根据百度错误码输出相应信息文本 */
public class GetBaiDuErrorCodeStr {

    public static String getErrorStr(int ec) {
        String mes = "对不起，识别失败。";
        switch (ec) {
            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
                mes = "对不起，请检测您的网络状态。";//网络错误
                break;
            case 2000:
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2100:
                mes = "对不起，您的网络不可用。";
                break;
            case 3001:
            case 3002:
            case 3003:
            case 3006:
            case 3007:
            case 3008:
            case 3009:
            case 3010:
            case 3100:
                mes = "对不起，音频错误。";
                break;
            case 3101:
            case 3102:
            case 7001:
                mes = "对不起，我不确定您说话的内容。";
                break;
            case 9001:
                mes = "对不起，请赋予"
                        + MyApplication.getInstance().getString(R.string.app_name) + "录音权限";
                break;
            default:
                mes = "对不起，识别失败。";
                break;
        }
        return mes;
    }
}
