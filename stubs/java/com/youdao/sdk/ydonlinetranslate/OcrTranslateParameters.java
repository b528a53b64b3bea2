// Stand-in for the Youdao SDK's OcrTranslateParameters (com.youdao.sdk.ydonlinetranslate) and its Builder.
package com.youdao.sdk.ydonlinetranslate;

import com.youdao.sdk.app.Language;

public class OcrTranslateParameters {

    final int timeout;
    final Language from, to;
    final boolean serverRender;

    private OcrTranslateParameters(Builder b) {
        timeout = b.timeout;
        from = b.from;
        to = b.to;
        serverRender = b.serverRender;
    }

    public static class Builder {
        private int timeout = 10000;
        private Language from, to;
        private boolean serverRender;

        public Builder timeout(int ms) {
            timeout = ms;
            return this;
        }

        public Builder from(Language l) {
            from = l;
            return this;
        }

        public Builder to(Language l) {
            to = l;
            return this;
        }

        public Builder serverRender(boolean render) {
            serverRender = render;
            return this;
        }

        public OcrTranslateParameters build() {
            return new OcrTranslateParameters(this);
        }
    }
}
