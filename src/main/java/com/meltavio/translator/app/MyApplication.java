/*
 * Application entry point that wires up app-wide services once per process in onCreate. It stores
 * the instance in a static field for getInstance, installs a crash handler and resends a pending
 * email saved in SP. It then hands native-provided keys to the id, URL and OCR holders, loads
 * language and voice data, configures the shared OkHttp client, and restarts payment polling when
 * orders are pending. Youdao OCR is set up separately through iniYoudao.
 */
package com.meltavio.translator.app;

import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.umeng.commonsdk.UMConfigure;
import com.meltavio.translator.data.GetAppId;
import com.meltavio.translator.data.GetLanguage;
import com.meltavio.translator.email.KqwException;
import com.meltavio.translator.greendao.data.FromToData;
import com.meltavio.translator.greendao.data.PayData;
import com.meltavio.translator.greendao.data.VoicesData;
import com.meltavio.translator.http.MyUrl;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.permussuins.GetPermissionActivity;
import com.meltavio.translator.service.BaiduOcrService;
import com.meltavio.translator.service.PayOrderDetectionService;
import com.meltavio.translator.service.PutEmailService;
import com.meltavio.translator.service.Text2VoiceService;
import com.meltavio.translator.ui.fragment.img2text.SetImageToFile;
import com.meltavio.translator.updata.AriaDownload;
import com.youdao.sdk.app.YouDaoApplication;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pub.devrel.easypermissions.EasyPermissions;

public class MyApplication extends  MultiDexApplication {

    private static MyApplication mInstance;
    public static String l_sign = "";

    @Override
    public void onCreate() {
        super.onCreate();

        UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE,"");

        // Set first because every later step reads the context through getInstance, which returns
        // null until this line runs.
        mInstance = this;
        MultiDex.install(this);

        //初始化crash异常捕捉
        KqwException handler = KqwException.getInstance(this);
        Thread.setDefaultUncaughtExceptionHandler(handler);

        // A pending email is flagged in SP. Its time, message and JSON are copied into the intent
        // before the stored values are cleared, so the service gets them once and the next launch
        // does not send them again.
        boolean isPutEmail = (boolean) SP.getParam(getInstance(),"isPutEmail",false);
        if (isPutEmail){
            Intent it = new Intent(getInstance(), PutEmailService.class);
            it.putExtra("time", (String) SP.getParam(getInstance(),"Email_time",""));
            it.putExtra("mes", (String) SP.getParam(getInstance(),"Email_message",""));
            it.putExtra("json", (String) SP.getParam(getInstance(),"Email_json",""));
            // From Android O on, starting a plain background service from here is restricted, so
            // the foreground variant is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(it);
            } else {
                startService(it);
            }

            SP.setParam(getInstance(),"isPutEmail",false);


            SP.clearAll(getInstance(),"Email_time");
            SP.clearAll(getInstance(),"Email_message");
            SP.clearAll(getInstance(),"Email_json");
        }

        JniTool mAes = new JniTool();
        GetAppId.setAppId_01(getInstance(),mAes.getKey1(getInstance()));
        GetAppId.setAppId_02(mAes.getKey2(getInstance()));
        GetAppId.setAddress(mAes.getKey3(getInstance()));
        MyUrl.init(getInstance(),mAes);

        BaiduOcrService.init(getInstance(),mAes);

        GetLanguage.init();//语言数据
        FromToData.init();
        VoicesData.init();//声音数据
        Text2VoiceService.init(getInstance());

        // One client for OkHttpUtils: no proxy, and 15-second connect and read limits, e.g. a
        // server silent for 15000 ms fails the request.
        OkHttpClient.Builder mBuidler = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .readTimeout(15000, TimeUnit.MILLISECONDS);
        OkHttpUtils.initClient(mBuidler.build());

        //开启支付轮询
        if (PayData.getNumber() > 0){
            PayOrderDetectionService.state(getInstance());
        }

        //清楚图片缓存数据
        if(EasyPermissions.hasPermissions(this, GetPermissionActivity.PERMS_WRITE_READ)) {
            SetImageToFile.deleteDirWihtFile(new File(SetImageToFile.SET_BASE_IMAGES_PATH));
            SetImageToFile.deleteDirWihtFile(new File(AriaDownload.BASE_APP_PATH));
        }
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    //有道 OCR 翻译 SDK
    public static void iniYoudao() {
        YouDaoApplication.init(getInstance(), "meltavio-youdao");
    }


}
