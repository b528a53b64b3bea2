package com.meltavio.translator.baidu_stt;

/**
 * MyRecognizer 把百度语音 SDK 的事件转给它（主线程）。
 */
public interface IRecogListener {

    /** asr.ready：引擎就绪，可以说话 */
    void onAsrReady();

    /** asr.volume */
    void onAsrVolume(int volumePercent, int volume);

    /** asr.partial partial_result：临时结果 */
    void onAsrPartialResult(String[] results, String json);

    /** asr.partial final_result：最终结果 */
    void onAsrFinalResult(String[] results, String json);

    /** asr.finish 带错误码 */
    void onAsrFinishError(int errorCode, int subErrorCode, String descMessage);
}
