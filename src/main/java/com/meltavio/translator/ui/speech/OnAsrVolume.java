package com.meltavio.translator.ui.speech;

public interface OnAsrVolume {

    /** 开始识别前 */
    void onStartok(String uuid);

    /** 识别错误 */
    void onError(int recognizerState, int ec, String recFinalResult);

    /** 录音音量发生变化 */
    void onAsrVolume(int volume, int current_vol);

    /** 结束说话(中间数据) */
    void onGetDataPartial(String recognizerState, String message);

    /** 结束识别(结束数据) */
    void onGetData(String recFinalResult, String message);

    /**
     * An interface field is implicitly public static final, so this is a constant that is always
     * false and cannot be set by implementers.
     */
    boolean isGetTime = false;

    /** 录音时间过长 没有说话 */
    void onStartNotVoice(int ec);
}
