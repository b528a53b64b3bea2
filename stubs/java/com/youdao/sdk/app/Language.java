// Stand-in for the Youdao SDK's Language (com.youdao.sdk.app): a language known by its Youdao code.
package com.youdao.sdk.app;

public class Language {

    private final String code;

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
