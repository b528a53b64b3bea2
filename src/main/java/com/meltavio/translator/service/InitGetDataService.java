/*
 * Fetches OCR service keys from an init endpoint and keeps them in MyApplication and in SP. start
 * first loads the keys saved by a previous run and initialises BaiduOcrService with them, then
 * enqueues onHandleWork. That sends app and device details, decodes the JSON reply and decrypts
 * its data field using the reply's time value. It reads the keys from the decrypted JSON, saves
 * them, and initialises BaiduOcrService again.
 */
package com.meltavio.translator.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.JobIntentService;

import com.meltavio.translator.app.MyApplication;
import com.meltavio.translator.app.User;
import com.meltavio.translator.bean.InitDataBean;
import com.meltavio.translator.bean.InitKeyBean;
import com.meltavio.translator.data.MyGson;
import com.meltavio.translator.http.DataStringBack;
import com.meltavio.translator.http.MyHttpUtils;
import com.meltavio.translator.other.APKVersionCodeUtils;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.other.aes.AES;

import java.util.HashMap;
import java.util.Map;

public class InitGetDataService extends JobIntentService {
    private static final String AppKey = "BAIDU_AipOcrServiceKey";
    private static final String SecretKey = "BAIDU_AipOcrServiceSecretKey";
    public static final int startServiceJobId = 100;

    /**
     * Missing saved values fall back to empty strings, so OCR is set up before the network reply,
     * using whatever keys were saved last.
     */
    private static void init(Context context) {
        MyApplication.AipOcrServiceKey = (String) SP.getParam(context, AppKey, "");
        MyApplication.AipOcrServiceSecretKey = (String) SP.getParam(context, SecretKey,
                "");
        BaiduOcrService.init(context, null);
    }

    public static void start(Context context) {
        init(context);
        // Every call uses the same job id, as JobIntentService expects for one service class.
        enqueueWork(context, InitGetDataService.class, startServiceJobId, new Intent());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Map<String, String> map = new HashMap<>();
        map.put("bundel_id", getPackageName());
        map.put("osType", "1");
        // The device fields are wrapped so a failure to read them sends an empty value instead of
        // aborting the request.
        try {
            map.put("systemVersionNum", Build.VERSION.RELEASE);
        } catch (Exception e1) {
            map.put("systemVersionNum", "");
        }
        map.put("clientVersionNum", APKVersionCodeUtils.getVerName(this));
        map.put("user_name", User.getUserPhone());
        map.put("language", User.getSystemTypeStr(this));
        try {
            map.put("deviceModel", Build.BRAND + "(" + Build.MODEL + ")");
        } catch (Exception e1) {
            map.put("deviceModel", "");
        }
        map.put("isTranslationApp", "true");
        // DataStringBack sends any exception thrown in onSucces, such as a parse or decrypt
        // failure, to onErrors. That method is empty here, so the previously saved keys stay in
        // place.
        MyHttpUtils.post("https://init.example/api/init_msg", map, new DataStringBack() {
            @Override
            public void onSucces(String data) {
                InitDataBean bean = new MyGson().fromJson(data, InitDataBean.class);
                // Only a reply with code 200 is decrypted; any other code changes nothing.
                if (bean.getCode() == 200) {
                    String dataStr = bean.getData();
                    String time = bean.getTime();
                    // 用返回的时间解密数据
                    String deStr = AES.getInstance().decrypt(dataStr, time);
                    InitKeyBean iBean = new MyGson().fromJson(deStr, InitKeyBean.class);
                    MyApplication.AipOcrServiceKey = iBean.getXf_key().getAipOcrServiceKey();
                    MyApplication.AipOcrServiceSecretKey = iBean.getXf_key().getAipOcrServiceSecretKey();
                    SP.setParam(MyApplication.getInstance(), AppKey, MyApplication.AipOcrServiceKey);
                    SP.setParam(MyApplication.getInstance(), SecretKey, MyApplication.AipOcrServiceSecretKey);
                    setInitData(iBean);
                }
            }

            @Override
            public void onErrors(Exception e) {
            }
        });
    }

    /**
     * Stores the keys in memory and in SP before calling BaiduOcrService.init, so the
     * re-initialisation runs after the new values are in place.
     */
    private void setInitData(InitKeyBean iBean) {
        MyApplication.AipOcrServiceKey = iBean.getXf_key().getAipOcrServiceKey();
        MyApplication.AipOcrServiceSecretKey = iBean.getXf_key().getAipOcrServiceSecretKey();
        SP.setParam(MyApplication.getInstance(), AppKey, MyApplication.AipOcrServiceKey);
        SP.setParam(MyApplication.getInstance(), SecretKey, MyApplication.AipOcrServiceSecretKey);
        BaiduOcrService.init(this, null);
    }

}
