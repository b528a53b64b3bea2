// Stand-in for the Baidu speech SDK (com.baidu.speech) EventManagerFactory: create(context, "asr") gives the
// online recogniser. There is no microphone or cloud here: the recogniser "hears" the text of the setting
// baidu.asr.text (Java system property, else the environment variable BAIDU_ASR_TEXT). On asr.start it sends
// the SDK's events on the main thread, one every STEP_MS: asr.ready, asr.begin, then per word asr.volume (when
// accept-audio-volume is set) and asr.partial (partial_result), asr.end, asr.partial (final_result) and
// asr.finish {"error":0}. An empty setting gives the SDK's no-speech error (finish error 3, sub_error 3101);
// without the RECORD_AUDIO permission the recorder cannot open (finish error 9, sub_error 9001).
// asr.stop ends listening (what was heard is recognised); asr.cancel drops everything still to come.
package com.baidu.speech;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.speech.asr.SpeechConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {

    /**
     * name is ignored and the recogniser is always returned, unlike the Baidu SDK, where "wp"
     * gives the wake-up manager.
     */
    public static EventManager create(Context context, String name) {
        return new Asr(context.getApplicationContext());
    }

    private static final class Asr implements EventManager, Runnable {
        private static final long STEP_MS = 100;
        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new ArrayList<>();
        /** Events still to send: {name, params, "listening" flag (dropped by asr.stop)}. */
        private final List<Object[]> queue = new ArrayList<>();

        Asr(Context context) {
            this.context = context;
        }

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            // Command names other than start, stop and cancel, such as the SDK's offline engine
            // loading, do nothing here.
            if (SpeechConstant.ASR_START.equals(name)) {
                clear();
                start(params);
                handler.postDelayed(this, STEP_MS);
            } else if (SpeechConstant.ASR_STOP.equals(name)) {
                for (int i = queue.size() - 1; i >= 0; i--) {
                    if ((Boolean) queue.get(i)[2]) queue.remove(i);
                }
            } else if (SpeechConstant.ASR_CANCEL.equals(name)) {
                clear();
            }
        }

        private void clear() {
            queue.clear();
            handler.removeCallbacks(this);
        }

        private void start(String params) {
            boolean volume = false;
            try {
                volume = new JSONObject(params).optBoolean("accept-audio-volume");
            } catch (JSONException ignored) {
            }
            String text = System.getProperty("baidu.asr.text", System.getenv("BAIDU_ASR_TEXT"));
            text = text == null ? "" : text.trim();
            add(SpeechConstant.CALLBACK_EVENT_ASR_READY, "{}", false);
            if (text.isEmpty()) {
                if (volume) add(SpeechConstant.CALLBACK_EVENT_ASR_VOLUME, volume(0), true);
                add(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, finish(3, 3101, "VAD detect no speech"), false);
                return;
            }
            add(SpeechConstant.CALLBACK_EVENT_ASR_BEGIN, "{}", false);
            String[] words = text.split("\\s+");
            StringBuilder heard = new StringBuilder();
            for (String word : words) {
                heard.append(heard.length() == 0 ? "" : " ").append(word);
                if (volume) add(SpeechConstant.CALLBACK_EVENT_ASR_VOLUME, volume(Math.min(100, 30 + 10 * word.length())), true);
                add(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, result(heard.toString(), "partial_result"), true);
            }
            add(SpeechConstant.CALLBACK_EVENT_ASR_END, "{}", false);
            add(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, result(text, "final_result"), false);
            add(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, finish(0, 0, "Speech Recognize success."), false);
        }

        private void add(String name, String params, boolean listening) {
            queue.add(new Object[]{name, params, listening});
        }

        @Override
        public void run() {
            if (queue.isEmpty()) return;
            Object[] event = queue.remove(0);
            if (SpeechConstant.CALLBACK_EVENT_ASR_READY.equals(event[0]) && context.checkCallingOrSelfPermission(
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                queue.clear();
                event = new Object[]{SpeechConstant.CALLBACK_EVENT_ASR_FINISH, finish(9, 9001, "asr start failed: no permission"), false};
            }
            if (!queue.isEmpty()) handler.postDelayed(this, STEP_MS);
            for (EventListener l : new ArrayList<>(listeners)) {
                l.onEvent((String) event[0], (String) event[1], null, 0, 0);
            }
        }

        private static String volume(int percent) {
            return "{\"volume-percent\":" + percent + ",\"volume\":" + percent * 30 + "}";
        }

        private static String result(String text, String type) {
            try {
                return new JSONObject().put("results_recognition", new JSONArray().put(text))
                        .put("result_type", type).put("best_result", text).put("error", 0).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private static String finish(int error, int subError, String desc) {
            return "{\"error\":" + error + ",\"sub_error\":" + subError + ",\"desc\":\"" + desc + "\"}";
        }
    }
}
