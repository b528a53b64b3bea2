// Stand-in for the Youdao SDK's TranslateErrorCode (com.youdao.sdk.ydtranslate): the error code of a
// failed lookup as the server gave it (0 when the server could not be reached).
package com.youdao.sdk.ydtranslate;

public class TranslateErrorCode {

    private final int code;

    public TranslateErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
