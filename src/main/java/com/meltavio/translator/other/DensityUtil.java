/*
 * Converts dp and sp sizes to whole pixels using the display's density factors. Adding 0.5 before
 * the int cast rounds, e.g. 10dp at density 2.75 gives 27.5 + 0.5 → 28px.
 */
package com.meltavio.translator.other;

import android.content.Context;

/**
 * 尺寸转换工具类。
 */
public class DensityUtil {

    /**
     * dp 转 px，四舍五入。
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * sp 转 px，四舍五入（跟随系统字体大小）。
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
