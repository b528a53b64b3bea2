/*
 * Holds one app update record: a title in two languages, a numeric version id, version text, size
 * text and a download URL. The only logic is getTitle, which picks one of the two titles by the
 * current system language type.
 */
package com.meltavio.translator.bean;

import com.meltavio.translator.app.MyApplication;
import com.meltavio.translator.app.User;

public class AppUpdataBean {
    private String title;
    private String title_en;
    private int version_id;
    private String version_string;
    private String app_size;
    private String down_url;

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public int getVersion_id() {
        return version_id;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    public String getVersion_string() {
        return version_string;
    }

    public void setVersion_string(String version_string) {
        this.version_string = version_string;
    }

    public String getApp_size() {
        return app_size;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    /**
     * Reads the system type on every call. Types "0" and "1" return title; any other value, null
     * included, returns title_en, so a record without title_en gives null for those types.
     */
    public String getTitle() {
        String type = User.getSystemType(MyApplication.getInstance());
        if ("0".equals(type) || "1".equals(type)) {
            return title;
        }else{
            return title_en;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
