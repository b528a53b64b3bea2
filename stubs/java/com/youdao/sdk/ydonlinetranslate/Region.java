// Stand-in for the Youdao SDK's Region (com.youdao.sdk.ydonlinetranslate): one recognised text block
// with its translation.
package com.youdao.sdk.ydonlinetranslate;

public class Region {

    private final String context;
    private final String tranContent;

    Region(String context, String tranContent) {
        this.context = context;
        this.tranContent = tranContent;
    }

    public String getContext() {
        return context;
    }

    public String getTranContent() {
        return tranContent;
    }
}
