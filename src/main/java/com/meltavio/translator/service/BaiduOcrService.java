/*
 * Runs image text recognition as a started service and reports every outcome as an Evenbus of type
 * EXENBUS_TYPE_BAIDU_OCR_STATE on EventBus. A state command compresses the image with Luban and
 * Base64-encodes it. getToken then reuses a cached access token younger than seven days, or
 * fetches a new one, before getData sends the image and posts the text. Each command first cancels
 * the token and data requests still tagged in uuidGetToken and uuidGetData. An over command clears
 * isOpenOcr, so most late callbacks stay silent. init must run before the first token request so
 * appKey and appSecret are set.
 */
package com.meltavio.translator.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.meltavio.translator.app.JniTool;
import com.meltavio.translator.bean.BaiDuOcrTokenBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.MyGson;
import com.meltavio.translator.http.Text2Voice.GetToken;
import com.meltavio.translator.text2text.OnHtmlGetData;
import com.meltavio.translator.ui.fragment.img2text.SetImageToFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class BaiduOcrService extends Service {

    /**
     * Extra key holding the command type: BAIDUOCR_TYPE_OVER or BAIDUOCR_TYPE_STATE; anything else
     * reaches the default branch and posts a failure.
     */
    private static final String BAIDUOCR_TYPE = "baidu_type_ocr";
    private static final String BAIDUOCR_TYPE_OVER = "baidu_type_over";//结束
    private static final String BAIDUOCR_TYPE_STATE = "baidu_type_state";//查询
    private static final String BAIDUOCR_FROM = "baidu_type_from";
    private static final String BAIDUOCR_DATA = "baidu_type_data";

    /**
     * On API 26+ the service is started with startForegroundService, which onCreate answers with
     * startForeground.
     */
    public static void over(Context activity) {
        Intent it = new Intent(activity, BaiduOcrService.class);
        it.putExtra(BAIDUOCR_TYPE, BAIDUOCR_TYPE_OVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(it);
        } else {
            activity.startService(it);
        }
    }

    /**
     * Besides the type, passes the image path and the from value that later goes to
     * GetToken.getBaiduImageToText.
     */
    public static void state(Activity activity, String filePath, String from) {
        Intent it = new Intent(activity, BaiduOcrService.class);
        it.putExtra(BAIDUOCR_TYPE, BAIDUOCR_TYPE_STATE);
        it.putExtra(BAIDUOCR_FROM, from);
        it.putExtra(BAIDUOCR_DATA, filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(it);
        } else {
            activity.startService(it);
        }
    }

    /**
     * Static and set only by init; getToken passes them to GetToken.getBaiduToken, so they are
     * null until init runs.
     */
    private static String appKey;
    private static String appSecret;
    /**
     * An empty mToken or a zero mGetTokenTime means no usable token; every failure or expiry
     * resets both together.
     */
    private String mToken = "";
    private long mGetTokenTime = 0;

    public static void init(Context context, JniTool m) {
        appKey = m.getBaiDuOcrAppKey(context);
        appSecret = m.getBaiDuOcrAppSecret(context);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must call startForeground, so on API 26+
        // it creates channel "4" and shows notification id 4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "4";
            String name = "Picture2TextService";
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            mManager.createNotificationChannel(mChannel);
            startForeground(4, new NotificationCompat.Builder(this, id).build());
        }
    }

    /**
     * Tags of the in-flight token and recognition requests, used to cancel them through
     * Text2VoiceService.cancelTag; an empty string means nothing is pending.
     */
    String uuidGetToken = "";
    String uuidGetData = "";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing type, or the null intent of a sticky restart, is treated as "over".
        String type = intent == null ? BAIDUOCR_TYPE_OVER : intent.getExtras().getString(BAIDUOCR_TYPE, BAIDUOCR_TYPE_OVER);
        //取消Token状态
        if (uuidGetToken != null && uuidGetToken.length() > 0) {
            // Every command, over included, first drops the pending token request, so results of
            // an earlier command do not continue into recognition.
            Text2VoiceService.cancelTag(uuidGetToken);
            uuidGetToken = "";
        }
        //取消文本参数状态
        if (uuidGetData != null && uuidGetData.length() > 0) {
            Text2VoiceService.cancelTag(uuidGetData);
            uuidGetData = "";
        }
        switch (type) {
            case BAIDUOCR_TYPE_OVER://不需要返回不报错
                // With isOpenOcr false, token callbacks no longer start recognition, and the token
                // and recognition error paths post nothing.
                isOpenOcr = false;
                break;
            case BAIDUOCR_TYPE_STATE:
                isOpenOcr = true;
                String path = intent.getExtras().getString(BAIDUOCR_DATA, "");
                // An empty path or a missing file posts a false result and skips compression
                // entirely.
                if (path == null || path.length() == 0) {//图片不存在
                    EventBus.getDefault().post(new Evenbus(Evenbus.EXENBUS_TYPE_BAIDU_OCR_STATE, "images path null", false));
                    break;
                }
                File imageFile = new File(path);
                if (!imageFile.exists()) {//图片不存在
                    EventBus.getDefault().post(new Evenbus(Evenbus.EXENBUS_TYPE_BAIDU_OCR_STATE, "images path null", false));
                    break;
                }
                // Luban leaves files of 100 KB or less uncompressed and writes output to
                // SET_BASE_IMAGES_PATH; compression runs asynchronously, so the switch breaks
                // before onSuccess or onError fires.
                Luban.with(this)
                        .load(path)
                        .ignoreBy(100)
                        .setTargetDir(SetImageToFile.SET_BASE_IMAGES_PATH)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                // File2Bytes returns null on a read error, which is reported like
                                // a compression failure.
                                byte[] bt = File2Bytes(file);
                                if (bt != null) {
                                    // Base64.DEFAULT wraps lines every 76
                                    // characters. The "from" extra is read from the intent
                                    // captured when the command arrived.
                                    String imageData = Base64.encodeToString(bt, Base64.DEFAULT);
                                    String from = intent.getExtras().getString(BAIDUOCR_FROM, "");
                                    getToken(imageData, from);
                                } else {
                                    EventBus.getDefault().post(new Evenbus(Evenbus.EXENBUS_TYPE_BAIDU_OCR_STATE, "images null", false));
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                EventBus.getDefault().post(new Evenbus(Evenbus.EXENBUS_TYPE_BAIDU_OCR_STATE, "images null", false));
                            }
                        }).launch();
                break;
            default:
                // Unknown command types post a false result but leave isOpenOcr unchanged.
                EventBus.getDefault().post(new Evenbus(Evenbus.EXENBUS_TYPE_BAIDU_OCR_STATE, "images null", false));
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Copies the file through a 1024-byte buffer: a 2500-byte file is read as 1024, 1024 and 452
     * bytes before read returns -1.
     */
    public static byte[] File2Bytes(File f) {

        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;

        int buffSize = 1024;
        byte[] buff = new byte[buffSize];
        int n;

        try {
            fis = new FileInputStream(f);

            bos = new ByteArrayOutputStream(buffSize);
            while ((n = fis.read(buff)) != -1) {
                bos.write(buff, 0, n);
            }

            fis.close();
            bos.close();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // collected bytes.
            return bos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (fis != null) fis.close();
            } catch (IOException ignored) {
            }
            // On IOException only the input stream is closed, and null tells the caller the read
            // failed.
            return null;
        }
    }

    private boolean isOpenOcr = true;

    /**
     * Fetches a token when none is cached, refreshes it after seven days, and otherwise goes
     * straight to getData; data and from are carried through unchanged.
     */
    private void getToken(String data, String from) {
        if (mToken == null || mToken.length() == 0 || mGetTokenTime == 0) {//没有数据
            Text2VoiceService.cancelTag(uuidGetToken);
            uuidGetToken = Text2VoiceService.getUUID();
            GetToken.getBaiduToken(uuidGetToken, appKey, appSecret, new OnHtmlGetData() {
                @Override
                public void onData(Object da) {
                    uuidGetToken = "";
                    MyGson m = new MyGson();
                    // The response is parsed as BaiDuOcrTokenBean, and the fetch time is stored so
                    // later calls can measure the token's age.
                    BaiDuOcrTokenBean mBaiToken = m.fromJson(da + "", BaiDuOcrTokenBean.class);
                    mToken = mBaiToken.getAccess_token();
                    mGetTokenTime = new Date().getTime();
                    // Skips recognition if an over command arrived while the token was being
                    // fetched.
                    if (isOpenOcr) {
                        getData(data, from);
                    }
                }

                @Override
                public void onError(String error) {
                    Text2VoiceService.cancelTag(uuidGetData);
                    uuidGetToken = "";
                    //失败
                    mToken = "";
                    mGetTokenTime = 0;
                    if (isOpenOcr) {
                        EventBus.getDefault().post(new Evenbus(Evenbus.EXENBUS_TYPE_BAIDU_OCR_STATE, error, false));
                    }
                }
            });
        } else {
            long newtime = new Date().getTime();
            // Whole minutes since the token was fetched: an 8-day-old token gives 11520 minutes,
            // over the limit of 10080, while exactly 7 days equals 10080 and is still reused.
            long minute = (newtime - mGetTokenTime) / (1000 * 60);
            if (minute > 7 * 24 * 60) {//超过7天重新请求
                mToken = "";
                mGetTokenTime = 0;
                // With both fields reset, the recursive call takes the fetch branch.
                getToken(data, from);
            } else {//没问题
                getData(data, from);
            }
        }
    }

    private void getData(String data, String from) {
        if (data != null && data.length() != 0) {
            // Cancels any earlier recognition request before tagging the new one.
            Text2VoiceService.cancelTag(uuidGetData);
            uuidGetData = Text2VoiceService.getUUID();
            Observer<String> observer = new Observer<String>() {
                @Override
                public void onCompleted() {
                    Text2VoiceService.cancelTag(uuidGetData);
                    uuidGetData = "";
                }

                @Override
                public void onError(Throwable e) {
                    if (isOpenOcr) {
                        String error = "";
                        if (e != null && e.getMessage() != null) {
                            error = e.getMessage();
                        }
                        EventBus.getDefault().post(new Evenbus(Evenbus.EXENBUS_TYPE_BAIDU_OCR_STATE, error, false));
                    }
                }

                @Override
                public void onNext(String string) {
                    // Posts the recognized text with success true; unlike the error paths, this is
                    // not checked against isOpenOcr.
                    EventBus.getDefault().post(new Evenbus(Evenbus.EXENBUS_TYPE_BAIDU_OCR_STATE, string + "", true));
                }
            };
            // The request starts on a new thread while the observer runs on the main thread, so
            // the EventBus posts in the observer come from the main thread.
            Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(final Subscriber<? super String> subscriber) {
                    GetToken.getBaiduImageToText(uuidGetData, mToken, data, from, new OnHtmlGetData() {
                        @Override
                        public void onData(Object da) {
                            subscriber.onNext(da + "");
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(String error) {
                            subscriber.onError(new Throwable(error));
                            subscriber.onCompleted();
                        }
                    });
                }
            });
            observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } else {//没有图片了，返回
            // An empty Base64 string posts a failure unless an over command has cleared isOpenOcr.
            if (isOpenOcr) {
                EventBus.getDefault().post(new Evenbus(Evenbus.EXENBUS_TYPE_BAIDU_OCR_STATE, "images null", false));
            }
        }
    }
}
