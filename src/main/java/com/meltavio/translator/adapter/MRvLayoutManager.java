/*
 * Adds nothing to LinearLayoutManager, which defaults to a vertical, top-to-bottom layout.
 */
package com.meltavio.translator.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 语音翻译列表的 LayoutManager（方向和从底部排列由调用方设置）。
 */
public class MRvLayoutManager extends LinearLayoutManager {

    public MRvLayoutManager(Context context) {
        super(context);
    }
}
