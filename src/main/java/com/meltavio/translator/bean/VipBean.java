/*
 * Read-only price row: product id, price and the duration text for the current UI language.
 */
package com.meltavio.translator.bean;

import android.content.Context;

import com.meltavio.translator.app.User;

/**
 * 会员资费（PostGetInfoFee08 的列表项）。timestamp 是会员时长（秒），title/title_en 是它的显示文字。
 */
public class VipBean {
    private String pid;
    private String title;
    private String title_en;
    private float money;
    private long timestamp;

    public String getPid() {
        return pid;
    }

    public float getMoney() {
        return money;
    }

    /** 时长的显示文字：英文界面用 title_en，中文界面用 title。 */
    public String getTimestamp(Context context) {
        // Any system type other than "2", null included, selects title.
        return "2".equals(User.getSystemType(context)) ? title_en : title;
    }
}
