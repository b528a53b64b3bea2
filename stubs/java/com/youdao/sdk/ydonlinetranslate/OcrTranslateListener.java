// Stand-in for the Youdao SDK's OcrTranslateListener (com.youdao.sdk.ydonlinetranslate); called on a
// worker thread.
package com.youdao.sdk.ydonlinetranslate;

import com.youdao.sdk.ydtranslate.TranslateErrorCode;

public interface OcrTranslateListener {

    void onError(TranslateErrorCode error, String requestId);

    void onResult(OCRTranslateResult result, String input, String requestId);
}
