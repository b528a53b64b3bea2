// Stand-in for the Youdao SDK's OCRTranslateResult (com.youdao.sdk.ydonlinetranslate): the regions and
// the server-rendered picture (Base64 JPEG).
package com.youdao.sdk.ydonlinetranslate;

import java.util.List;

public class OCRTranslateResult {

    private final List<Region> regions;
    private final String renderImage;

    OCRTranslateResult(List<Region> regions, String renderImage) {
        this.regions = regions;
        this.renderImage = renderImage;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public String getRenderImage() {
        return renderImage;
    }
}
