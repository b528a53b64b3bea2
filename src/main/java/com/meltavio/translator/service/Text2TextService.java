/*
 * Runs text translations in a started service. The static state helpers serialise a RecordTable to
 * JSON inside an intent, and onStartCommand decodes it and calls getData. getData keeps a map from
 * type#num to the request's tag, cancels an older request under the same key and sends the new one
 * through PutTranslates. The callbacks first check that their tag is still current, then parse the
 * reply with getTranslation and post an Evenbus. over sends a stop intent, which cancels every tag
 * through overAll. mTags is touched only from onStartCommand and the okhttp callbacks, all on the
 * main thread.
 */
package com.meltavio.translator.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltavio.translator.R;
import com.meltavio.translator.bean.BaiDuSttBean;
import com.meltavio.translator.bean.PutTranslateBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.MyGson;
import com.meltavio.translator.greendao.data.RecordData;
import com.meltavio.translator.greendao.table.RecordTable;
import com.meltavio.translator.text2text.MyText2TextGetData;
import com.meltavio.translator.text2text.PutTranslates;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 文本翻译。state() translates record.from_text from from_language to to_language (Microsoft
 * Translator v3 through PutTranslates) and posts Evenbus(0, "", BaiDuSttBean, type) on success or
 * Evenbus(1, error, BaiDuSttBean, type) on failure. The bean carries to_text (the translation, or
 * the failure text shown in red), num (the row passed in, -1 without one) and isShowToast. A
 * successful translation is stored in the history with RecordData.set.
 * Requests run side by side; a new request with the same type and num replaces the running one.
 * over() cancels every running request, and cancelled requests post nothing.
 */
public class Text2TextService extends Service {

    /**
     * Intent extra keys and the two command values: TEXT2TEXT_TYPE holds either
     * TEXT2TEXT_TYPE_STATE or TEXT2TEXT_TYPE_OVER.
     */
    private static final String TEXT2TEXT_TYPE = "text2text_type";
    private static final String TEXT2TEXT_TYPE_OVER = "text2text_type_over";//结束
    private static final String TEXT2TEXT_TYPE_STATE = "text2text_type_state";//翻译
    private static final String TEXT2TEXT_DATA = "text2text_data";//RecordTable json
    private static final String TEXT2TEXT_TAG = "text2text_tag";//回调类型
    private static final String TEXT2TEXT_NUM = "text2text_num";//列表中的第几项

    /**
     * Set once state() has started the service, so over() does not start it just to stop nothing.
     */
    private static boolean isStart = false;

    /**
     * Translation without a list row. num is -1, so all such requests of one type share the key
     * type#-1 and replace each other.
     */
    public static void state(Context activity, RecordTable bean, String type) {
        state(activity, bean, type, -1);
    }

    public static void state(Context activity, RecordTable bean, String type, int num) {
        Intent it = new Intent(activity, Text2TextService.class);
        it.putExtra(TEXT2TEXT_TYPE, TEXT2TEXT_TYPE_STATE);
        // The record is passed as JSON text and parsed back in onStartCommand. A parse failure
        // there becomes an empty RecordTable.
        it.putExtra(TEXT2TEXT_DATA, new MyGson().toJson(bean));
        it.putExtra(TEXT2TEXT_TAG, type);
        it.putExtra(TEXT2TEXT_NUM, num);
        // isStart is static and never cleared here, so after the first state() every over() sends
        // a stop intent, even when nothing is running.
        isStart = true;
        start(activity, it);
    }

    public static void over(Context activity) {
        if (!isStart) {
            return;
        }
        Intent it = new Intent(activity, Text2TextService.class);
        it.putExtra(TEXT2TEXT_TYPE, TEXT2TEXT_TYPE_OVER);
        start(activity, it);
    }

    private static void start(Context activity, Intent it) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 a background app may not call startService, so
            // startForegroundService is used and onCreate answers with startForeground.
            activity.startForegroundService(it);
        } else {
            activity.startService(it);
        }
    }

    /**
     * type + "#" + num of each running request → its okhttp tag.
     */
    private final Map<String, String> mTags = new HashMap<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService from Android O, so startForeground must follow.
        // Channel "2", notification id 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "2";
            String name = "Text2TextService";
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            mManager.createNotificationChannel(mChannel);
            startForeground(2, new NotificationCompat.Builder(this, id).build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or type is treated as "over".
        String type = TEXT2TEXT_TYPE_OVER;
        if (intent != null && intent.getExtras() != null) {
            type = intent.getExtras().getString(TEXT2TEXT_TYPE, TEXT2TEXT_TYPE_OVER);
        }
        if (TEXT2TEXT_TYPE_STATE.equals(type)) {
            RecordTable bean = null;
            try {
                // getExtras() is non-null here, because type can only equal the state command when
                // the extras were read.
                bean = new MyGson().fromJson(intent.getExtras().getString(TEXT2TEXT_DATA, ""), RecordTable.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String tag = intent.getExtras().getString(TEXT2TEXT_TAG, "");
            int num = intent.getExtras().getInt(TEXT2TEXT_NUM, -1);
            // A null bean or tag is replaced so getData needs no null checks; a missing num extra
            // gives -1.
            getData(bean == null ? new RecordTable() : bean, tag == null ? "" : tag, num);
        } else {
            overAll();
        }
        // The default implementation returns START_STICKY. If the process is killed, the system
        // may restart the service with a null intent, which the code above treats as over.
        return super.onStartCommand(intent, flags, startId);
    }

    private void overAll() {
        // Removing through the iterator while walking avoids ConcurrentModificationException.
        // Afterwards isRunning fails for every earlier request, so their callbacks post nothing
        // even if the cancel comes too late.
        Iterator<Map.Entry<String, String>> it = mTags.entrySet().iterator();
        while (it.hasNext()) {
            Text2VoiceService.cancelTag(it.next().getValue());
            it.remove();
        }
    }

    private void getData(final RecordTable mBean, final String type, final int num) {
        // Example: type "t" with num 3 gives key "t#3". A second request for that row cancels the
        // first and takes the key.
        final String key = type + "#" + num;
        // 同一类型同一行的旧请求作废
        if (mTags.containsKey(key)) {
            Text2VoiceService.cancelTag(mTags.remove(key));
        }
        // The event bean copies the language, voice and name fields of the record, so the receiver
        // can show the result without the record. num tells a list which row to update.
        final BaiDuSttBean bb = new BaiDuSttBean();
        bb.setFrom_text(mBean.getFrom_text());
        bb.setFrom_address(mBean.getFrom_language());
        bb.setTo_address(mBean.getTo_language());
        bb.setFrom_voice(mBean.getFrom_voice());
        bb.setTo_voice(mBean.getTo_voice());
        bb.setFrom_china_name(mBean.getFrom_chinaname());
        bb.setTo_china_name(mBean.getTo_chinaname());
        bb.setFrom_name(mBean.getFrom_name());
        bb.setTo_name(mBean.getTo_name());
        bb.setNum(num);
        // Nothing to translate (e.g. a null text): a silent failure that keeps the shown text.
        if (mBean.getFrom_text() == null || mBean.getFrom_text().trim().length() == 0) {
            bb.setTo_text("");
            bb.setShowToast(false);
            bb.setType(BaiDuSttBean.GET_TYPE_ERROR);
            // Posted before any new request is tagged, so nothing is sent or stored. The older
            // request under this key was already cancelled above.
            post(new Evenbus(Evenbus.EXENBUS_TYPE_TEXT2TEXT_FASLE, "from_text null", bb, type));
            return;
        }
        // The fresh UUID serves both as the okhttp tag to cancel and as the identity isRunning
        // compares. A replaced request is therefore recognised even if its callback still arrives.
        final String uuid = Text2VoiceService.getUUID();
        mTags.put(key, uuid);
        // The target language is passed before the source language, and this argument order must
        // match PutTranslates.
        PutTranslates.putTranslates(uuid, mBean.getTo_language(), mBean.getFrom_language(),
                new PutTranslateBean(mBean.getFrom_text()), new MyText2TextGetData(mBean, type, bb) {
                    @Override
                    public void onData(Object obj) {
                        // Stale callbacks stop here: after over() or a newer request under the
                        // same key, mTags no longer maps key to this uuid.
                        if (!isRunning(key, uuid)) return;
                        // The key is freed before posting, so a later request for the row does not
                        // try to cancel a finished one.
                        mTags.remove(key);
                        // obj + "" turns the reply into text and a null reply into "null". That
                        // parses to a JSON null, not an array, so getTranslation returns null.
                        String text = getTranslation(obj + "");
                        if (text == null) {
                            // A reply that parses but holds no translation, such as an error
                            // object, is reported with the raw reply as the error text.
                            onFalse(getType(), getBb(), obj + "");
                        } else {
                            getBean().setTo_text(text);
                            getBb().setTo_text(text);
                            getBb().setType(BaiDuSttBean.GET_TYPE_OK);
                            //存储翻译记录
                            if (text.length() > 0) {
                                try {
                                    RecordData.set(getBean());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            post(new Evenbus(Evenbus.EXENBUS_TYPE_TEXT2TEXT_TRUE, "", getBb(), getType()));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (!isRunning(key, uuid)) return;
                        mTags.remove(key);
                        onFalse(getType(), getBb(), error);
                    }
                });
    }

    /**
     * A request whose tag was replaced or cancelled (over) no longer reports.
     */
    private boolean isRunning(String key, String uuid) {
        // Calling equals on uuid rather than on the map value means a missing key gives false
        // instead of a NullPointerException.
        return uuid.equals(mTags.get(key));
    }

    private void onFalse(String type, BaiDuSttBean bb, String error) {
        // Unlike the silent empty-text case, this sets showToast to true and replaces to_text with
        // the failure string.
        bb.setTo_text(getString(R.string.base_translation_failure));
        bb.setShowToast(true);
        bb.setType(BaiDuSttBean.GET_TYPE_ERROR);
        post(new Evenbus(Evenbus.EXENBUS_TYPE_TEXT2TEXT_FASLE, error == null ? "" : error, bb, type));
    }

    /**
     * Reads [{"translations":[{"text":"...","to":"..."}]}]; null when the reply has no
     * translation (e.g. {"error":{...}}).
     */
    private static String getTranslation(String html) {
        try {
            // Example: [{"translations":[{"text":"Hallo","to":"de"}]}] gives "Hallo". An empty
            // outer array or an empty translations array gives null. Any other shape mismatch,
            // such as a first element that is not an object, throws inside a getAs call, and the
            // catch also returns null.
            JsonElement el = new JsonParser().parse(html);
            if (!el.isJsonArray()) return null;
            JsonArray arr = el.getAsJsonArray();
            if (arr.size() == 0) return null;
            JsonObject first = arr.get(0).getAsJsonObject();
            JsonArray translations = first.getAsJsonArray("translations");
            if (translations == null || translations.size() == 0) return null;
            JsonElement text = translations.get(0).getAsJsonObject().get("text");
            if (text == null || text.isJsonNull()) return null;
            return text.getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * okhttputils calls back on the main thread, where the UI handlers (default thread mode)
     * expect the events.
     */
    private void post(Evenbus eb) {
        EventBus.getDefault().post(eb);
    }
}
