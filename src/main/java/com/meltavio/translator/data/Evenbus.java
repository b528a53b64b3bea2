/*
 * Describes one event: an int code taken from the constants, a text message, and optional payload
 * fields (a success flag, a number, an int named mLong, a type string and an object). Each
 * constructor sets a different subset and leaves the rest at their defaults: isOk false, mLong 0,
 * mNum -1, type "" and object null. getMes, getType and getObject replace null with "".
 */
package com.meltavio.translator.data;

public class Evenbus {
    //文本转文本成功
    public static final int EXENBUS_TYPE_TEXT2TEXT_TRUE = 0;
    //文本转文本失败
    public static final int EXENBUS_TYPE_TEXT2TEXT_FASLE = 1;
    //文本转语音准备
    public static final int EXENBUS_TYPE_TEXT2VOICE_TRUE = 3;
    //文本转语音成功
    public static final int EXENBUS_TYPE_TEXT2VOICE_OK = 5;
    //文本转语音失败
    public static final int EXENBUS_TYPE_TEXT2VOICE_FASLE = 2;
    //文本转语音版失败
    public static final int EXENBUS_TYPE_TEXT2VOICE_ERROR = 4;
    //已打包语音文件结束
    public static final int EXENBUS_TYPE_OPENLANGUAGE_OVER = 6;
    //主界tabhost中gv需要刷新
    public static final int EXENBUS_TYPE_MAIN_TAB_GV = 7;
    //从语音页面中删除一个语料
    public static final int EXENBUS_TYPE_DELETE_COLLECT = 8;
    //收藏或取消收藏一条文本
    public static final int EXENBUS_TYPE_BAIDU_COLLECT = 9;
    //从语音页面中打开文本
    public static final int EXENBUS_TYPE_OPEN_MAIN_TEXT = 10;
    //从翻译中点击旧语音条切换到翻译界面
    public static final int EXENBUS_TYPE_MAINSHOW_OLDTAB = 11;
    //拍照后OCR结果 状态改变
    public static final int EXENBUS_TYPE_BAIDU_OCR_STATE = 12;
    //注册成功
    public static final int EXENBUS_TYPE_REGISTERED_OK = 13;
    //设置页面获取到端上的所有东西，发送出来刷新列表
    public static final int EXENBUS_TYPE_SETTING_GET_LANGUAGE = 14;
    //支付VIP成功
    public static final int EXENBUS_TYPE_VIP_OK = 15;
    /**
     * Holds one of the EXENBUS_TYPE_* values. These cover each int from 0 to 15 exactly once but
     * are not declared in value order, so compare them by name.
     */
    private int code;
    private String mes;
    private boolean isOk;
    /**
     * An int, 0 unless it is set through the constructors that take it or through setLong.
     */
    private int mLong = 0;
    private int mNum = -1; //发送任意num数字
    /**
     * Defaults to "", but setType accepts null; getType then maps it back to "".
     */
    private String type = "";
    private Object object;

    public Evenbus(int code, String mes, boolean isok) {
        this.code = code;
        this.mes = mes;
        this.isOk = isok;
    }

    /**
     * A plain int third argument picks this overload. A boxed Integer picks the Object overload
     * instead, because Java prefers a match that needs no unboxing.
     */
    public Evenbus(int code, String mes, int mNUm) {
        this.code = code;
        this.mes = mes;
        this.mNum = mNUm;
    }

    public Evenbus(int code, String mes, int mNUm, boolean isOk) {
        this.code = code;
        this.mes = mes;
        this.isOk = isOk;
        this.mNum = mNUm;
    }

    public Evenbus(int code, String mes, Object object) {
        this.code = code;
        this.mes = mes;
        this.object = object;
    }

    public Evenbus(int code, String mes, Object object, String type ) {
        this.code = code;
        this.mes = mes;
        this.object = object;
        this.type = type;
    }

    public Evenbus(int code, String mes, Object object,int mLong) {
        this.code = code;
        this.mLong = mLong;
        this.mes = mes;
        this.object = object;
    }


    public Evenbus(int code, String mes, Object object,int mLong,int mNUm) {
        this.code = code;
        this.mLong = mLong;
        this.mNum = mNUm;
        this.mes = mes;
        this.object = object;
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        this.mNum = num;
    }

    public String getType() {
        return (type == null)?"":type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLong() {
        return mLong;
    }

    public void setLong(int aLong) {
        this.mLong = aLong;
    }

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean ok) {
        isOk = ok;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMes() {
        return (mes == null) ? "" : mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    /**
     * A null object comes back as "", so an instanceof check, not a null check, tells whether a
     * payload was set.
     */
    public Object getObject() {
        return (object == null) ? "" : object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
