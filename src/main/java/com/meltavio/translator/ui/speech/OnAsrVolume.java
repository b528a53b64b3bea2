/*
 * Callback contract for one speech-recognition session: start notice, error codes, volume changes,
 * partial and final text with raw JSON, and a no-speech code.
 */
package com.meltavio.translator.ui.speech;

public interface OnAsrVolume {

    /** 开始识别前 */
    void onStartok(String message);

    /** 识别错误 */
    void onError(int errorCode, int subErrorCode, String descMessage);

    /** 录音音量发生变化 */
    void onAsrVolume(int volumePercent, int volume);

    /** 结束说话(中间数据) */
    void onGetDataPartial(String partialResult, String json);

    /** 结束识别(结束数据) */
    void onGetData(String recFinalResult, String json);

    /**
     * An interface field is implicitly public static final, so this is a constant false shared by
     * every implementer and cannot be changed.
     */
    boolean isGetTime = false;

    /** 录音时间过长 没有说话 */
    void onStartNotVoice(int ec);
}
