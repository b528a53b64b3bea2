/*
 * Adapts recognizer events to the screen's OnAsrVolume callbacks: one call per event, with no
 * state kept between events.
 */
package com.meltavio.translator.baidu_stt;

import com.meltavio.translator.ui.speech.OnAsrVolume;

/**
 * 把识别事件交给页面的 OnAsrVolume。子错误码 3101（长时间未检测到人说话）走 onStartNotVoice，其余错误走 onError。
 */
public class MessageStatusRecogListener implements IRecogListener {
    private static final int ERROR_NO_SPEECH = 3101;
    private final OnAsrVolume onAsrVolume;

    public MessageStatusRecogListener(OnAsrVolume onAsrVolume) {
        this.onAsrVolume = onAsrVolume;
    }

    @Override
    public void onAsrReady() {
        // The ready prompt is a fixed string.
        onAsrVolume.onStartok("请开始说话");
    }

    @Override
    public void onAsrVolume(int volumePercent, int volume) {
        onAsrVolume.onAsrVolume(volumePercent, volume);
    }

    @Override
    public void onAsrPartialResult(String[] results, String json) {
        // Only the top candidate is passed on. MyRecognizer never calls with an empty array, so
        // results[0] exists.
        onAsrVolume.onGetDataPartial(results[0], json);
    }

    @Override
    public void onAsrFinalResult(String[] results, String json) {
        onAsrVolume.onGetData(results[0], json);
    }

    @Override
    public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage) {
        // The no-speech timeout gets its own callback, so silence can be handled apart from real
        // errors.
        if (subErrorCode == ERROR_NO_SPEECH) {
            onAsrVolume.onStartNotVoice(subErrorCode);
        } else {
            onAsrVolume.onError(errorCode, subErrorCode, descMessage);
        }
    }
}
