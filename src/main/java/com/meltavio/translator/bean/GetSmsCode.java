/*
 * Read-only record for one area-code entry; the code is kept as text, and there are no setters.
 */
package com.meltavio.translator.bean;

/**
 * assets/smscode.txt 的一行：国家或地区的中英文名和电话区号（不带 +）。
 */
public class GetSmsCode {
    private String zh;
    private String en;
    private String code;

    public String getZh() {
        return zh;
    }

    public String getEn() {
        return en;
    }

    public String getCode() {
        return code;
    }
}
