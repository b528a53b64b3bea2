// Stand-in for the Youdao SDK's LanguageUtils (com.youdao.sdk.app): the Language of a Youdao code
// (zh-CHS, en, ja, ...); an empty code means auto detection.
package com.youdao.sdk.app;

public class LanguageUtils {

    public static Language getLangByCode(String code) {
        return new Language(code == null || code.isEmpty() ? "auto" : code);
    }
}
