/*
 * Describes one selectable language: a text code, a voice code, English, native and Chinese names,
 * a direction string, an image resource id and a cached display name. getShowName picks the
 * Chinese or the English name by the system language type, then keeps the result in show_name
 * until that field is set empty again. Most string getters return "" instead of null, and getImg
 * falls back to a shared drawable when img is 0. It implements Serializable, so show_name is
 * written along with the other fields.
 */
package com.meltavio.translator.bean;

import com.meltavio.translator.R;
import com.meltavio.translator.app.MyApplication;
import com.meltavio.translator.app.User;

import java.io.Serializable;

public class LanguageBean implements Serializable {
    private String dir;
    private String languages;
    private String languages_voice;
    private String name;
    private String nativeName;
    private String chinaname;
    private int img;
    private String show_name;

    /**
     * Full form, for a language whose voice code differs from its text code.
     */
    public LanguageBean(int img, String languages_voice, String languages, String chinaname, String name, String nativeName, String dir) {
        this.dir = dir;
        this.languages_voice = languages_voice;
        this.languages = languages;
        this.name = name;
        this.nativeName = nativeName;
        this.chinaname = chinaname;
        this.img = img;
    }

    /**
     * Short form: the voice code is set to the same value as languages.
     */
    public LanguageBean(int img, String languages, String chinaname, String name, String nativeName, String dir) {
        this.dir = dir;
        this.languages_voice = languages;
        this.languages = languages;
        this.name = name;
        this.nativeName = nativeName;
        this.chinaname = chinaname;
        this.img = img;
    }

    /**
     * Unlike the other string getters, this one passes null through unchanged.
     */
    public String getLanguages_voice() {
        return languages_voice;
    }

    public void setLanguages_voice(String languages_voice) {
        this.languages_voice = languages_voice;
    }

    /**
     * An img of 0 is read as no image, and R.drawable.language_all is returned in its place.
     */
    public int getImg() {
        return (img == 0) ? R.drawable.language_all : img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getChinaname() {
        return (chinaname == null) ? "" : chinaname;
    }

    /**
     * 按系统语言类型返回显示名称
     *
     * @return
     */
    public String getShowName() {
        // Null and "" both count as not yet worked out. Because the result is cached, a later
        // change of system language type is not seen until setShow_name clears it. If the chosen
        // name is empty, the cached "" makes the check run again on the next call.
        if (show_name == null || show_name.length() == 0) {
            String mStyle = User.getSystemType(MyApplication.getInstance());
            //中文简体/繁体 显示chinese_name
            if ("0".equals(mStyle) || "1".equals(mStyle)) {
                show_name = getChinaname();
            } else {
                show_name = getName();
            }//end if
        }//end if

        return show_name;
    }

    /**
     * An empty value makes getShowName() work the name out again.
     */
    public void setShow_name(String show_name) {
        this.show_name = show_name;
    }

    public void setChinaname(String chinaname) {
        this.chinaname = chinaname;
    }

    public String getDir() {
        return (dir == null) ? "" : dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getLanguages() {
        return (languages == null) ? "" : languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public String getName() {
        return (name == null) ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNativeName() {
        return (nativeName == null) ? "" : nativeName;
    }

    public void setNativeName(String nativeName) {
        this.nativeName = nativeName;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null shows as null here even where the getter would give "".
        return "LanguageBean{" +
                "dir='" + dir + '\'' +
                ", languages='" + languages + '\'' +
                ", languages_voice='" + languages_voice + '\'' +
                ", name='" + name + '\'' +
                ", nativeName='" + nativeName + '\'' +
                ", chinaname='" + chinaname + '\'' +
                ", img=" + img +
                ", show_name='" + show_name + '\'' +
                '}';
    }
}
