/*
 * Wraps the speech SDK's "asr" EventManager. Commands go out as named events with JSON parameters.
 * SDK callbacks come back through one registered listener, which parses the JSON and calls
 * IRecogListener. After release the manager reference is null, so every later command is ignored.
 */
package com.meltavio.translator.baidu_stt;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.asr.SpeechConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 百度在线语音识别：start(参数) / stop()（停止录音，识别已说的话）/ cancel()（放弃本次识别）/ release()。
 * SDK 的事件经 IRecogListener 回到页面。
 */
public class MyRecognizer {
    private EventManager asr;
    /**
     * Kept so release can unregister the same instance.
     */
    private final EventListener eventListener;

    public MyRecognizer(Context context, IRecogListener listener) {
        asr = EventManagerFactory.create(context, "asr");
        // Audio data and offsets are dropped; only the event name and its JSON are used.
        eventListener = (name, params, data, offset, length) -> onEvent(listener, name, params);
        asr.registerListener(eventListener);
    }

    public void start(Map<String, Object> params) {
        // Each map entry becomes a JSON field through JSONObject(Map).
        send(SpeechConstant.ASR_START, new JSONObject(params).toString());
    }

    public void stop() {
        send(SpeechConstant.ASR_STOP, "{}");
    }

    public void cancel() {
        send(SpeechConstant.ASR_CANCEL, "{}");
    }

    public void release() {
        if (asr == null) return;
        // Any running session is cancelled before the listener is removed.
        cancel();
        asr.unregisterListener(eventListener);
        // Null makes a second release, and any later start, stop or cancel, a no-op.
        asr = null;
    }

    private void send(String name, String json) {
        if (asr != null) asr.send(name, json, null, 0, 0);
    }

    private static void onEvent(IRecogListener listener, String name, String params) {
        try {
            // Null or empty parameters parse as an empty object, so the opt calls below return
            // defaults (0 or an empty string).
            JSONObject json = new JSONObject(params == null || params.isEmpty() ? "{}" : params);
            if (SpeechConstant.CALLBACK_EVENT_ASR_READY.equals(name)) {
                listener.onAsrReady();
            } else if (SpeechConstant.CALLBACK_EVENT_ASR_VOLUME.equals(name)) {
                listener.onAsrVolume(json.optInt("volume-percent"), json.optInt("volume"));
            } else if (SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL.equals(name)) {
                JSONArray array = json.optJSONArray("results_recognition");
                // Events with no candidates are dropped.
                if (array == null || array.length() == 0) return;
                String[] results = new String[array.length()];
                for (int i = 0; i < results.length; i++) results[i] = array.optString(i);
                // The partial event carries both interim and final text. result_type picks the
                // callback, and any other type is ignored.
                if ("final_result".equals(json.optString("result_type"))) {
                    listener.onAsrFinalResult(results, params);
                } else if ("partial_result".equals(json.optString("result_type"))) {
                    listener.onAsrPartialResult(results, params);
                }
            } else if (SpeechConstant.CALLBACK_EVENT_ASR_FINISH.equals(name) && json.optInt("error") != 0) {
                listener.onAsrFinishError(json.optInt("error"), json.optInt("sub_error"), json.optString("desc"));
            }
        } catch (JSONException e) {
            // Unparseable parameters drop the event.
            e.printStackTrace();
        }
    }
}
