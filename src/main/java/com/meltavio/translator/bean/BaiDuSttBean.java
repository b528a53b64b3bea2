/*
 * Holds one translation entry between English and Simplified Chinese: source and result text,
 * language codes, voice locale codes, Chinese and English display names, a favourite flag, a list
 * position and a voice-fetch status. The two-argument constructor fills every language field from
 * the private constants for one of two directions, and the no-argument constructor leaves them
 * null. Three cached height values go back to 0 whenever either text is set, so a height worked
 * out for old text is not reused. The text getters turn null into an empty string.
 */
package com.meltavio.translator.bean;

public class BaiDuSttBean {
    /**
     * These constants are copied into the instance fields by the two-argument constructor: the
     * codes go to from_address/to_address, the *_voice values to from_voice/to_voice, and the
     * names to the display-name fields.
     */
    private static final String mZh = "zh-Hans";
    private static final String mZh_Name = "Chinese Simplified";
    private static final String mZh_ChineName = "简体中文";
    private static final String mZh_voice = "zh-CN";
    private static final String mEn_voice = "en-US";
    private static final String mEn = "en";
    private static final String mEn_ChineName = "英语";
    private static final String mEn_Name = "English";
    /**
     * 获取语音错误
     */
    public static final int GET_TYPE_ERROR = 0;
    /**
     * These are the status constants for mType. setType stores any int without checking it against
     * them.
     */
    public static final int GET_TYPE_OK = 1;
    /**
     * 正在获取/尚未获取到语音
     */
    public static final int GET_TYPE_LOADING = -1;
    private boolean isShowToast = true;
    private String from_text;
    private String to_text;
    private boolean isCollect = false;
    private String from_address;
    private String to_address;
    private String from_voice;
    private String to_voice;
    private String from_china_name;
    private String to_china_name;

    private String from_name;
    private String to_name;
    /**
     * The three heights start at 0 and are put back to 0 by initHeight whenever from_text or
     * to_text changes. Any other value comes only from their setters.
     */
    private int mHeight_Item = 0;
    private int mHeight_To_Text = 0;
    private int mHeight_From_To_text = 0;
    /**
     * Stays -1 unless setNum is called, because neither constructor sets it.
     */
    private int mNum=-1;//列表中的第几项内容

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        this.mNum = num;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public String getTo_name() {
        return to_name;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    public int getHeight_Item() {
        return mHeight_Item;
    }

    public void setHeight_Item(int height_Item) {
        this.mHeight_Item = height_Item;
    }

    public int getHeight_To_Text() {
        return mHeight_To_Text;
    }

    public void setHeight_To_Text(int height_To_Text) {
        this.mHeight_To_Text = height_To_Text;
    }

    public int getHeight_From_To_text() {
        return mHeight_From_To_text;
    }

    public void setHeight_From_To_text(int height_From_To_text) {
        this.mHeight_From_To_text = height_From_To_text;
    }

    public String getFrom_china_name() {
        return from_china_name;
    }

    public void setFrom_china_name(String from_china_name) {
        this.from_china_name = from_china_name;
    }

    public String getTo_china_name() {
        return to_china_name;
    }

    public void setTo_china_name(String to_china_name) {
        this.to_china_name = to_china_name;
    }

    public String getFrom_voice() {
        return from_voice;
    }

    public void setFrom_voice(String from_voice) {
        this.from_voice = from_voice;
    }

    public String getTo_voice() {
        return to_voice;
    }

    public void setTo_voice(String to_voice) {
        this.to_voice = to_voice;
    }

    /**
     * 获取语音的状态
     */
    private int mType = GET_TYPE_LOADING;

    public int getType() {
        return mType;
    }

    public boolean isShowToast() {
        return isShowToast;
    }

    public void setShowToast(boolean showToast) {
        isShowToast = showToast;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getFrom_address() {
        return from_address;
    }

    public void setFrom_address(String from_address) {
        this.from_address = from_address;
    }

    public String getTo_address() {
        return to_address;
    }

    public void setTo_address(String to_address) {
        this.to_address = to_address;
    }

    /**
     * Null comes back as "", so callers can use length() or equals without a check. The
     * no-argument constructor leaves both texts null.
     */
    public String getFrom_text() {
        return (from_text==null)?"":from_text;
    }

    /**
     * Clears the cached heights after storing the text, so heights worked out for the old text are
     * not reused.
     */
    public void setFrom_text(String from_text) {
        this.from_text = from_text;
        initHeight();
    }

    public String getTo_text() {
        return (to_text==null)?"":to_text;
    }

    public void setTo_text(String to_text) {
        this.to_text = to_text;
        initHeight();
    }

    /**
     * Zeroes all three heights. It is public, so callers can also force a reset without changing
     * either text.
     */
    public void initHeight(){
        mHeight_To_Text = 0;
        mHeight_From_To_text = 0;
        mHeight_Item = 0;
    }

    /**
     * A parameter value of 0 gives English to Simplified Chinese; any other value, not only 1,
     * gives Chinese to English. The parameter only picks the direction.
     */
    public BaiDuSttBean(String form_text, int direction) {
        isCollect = false;
        this.from_text = form_text;
        // to_text starts as "" rather than null. Both texts are assigned directly, so initHeight
        // does not run here and the heights keep their initial 0.
        this.to_text = "";
        // Example: direction 0 gives from_address "en", to_address "zh-Hans", from_voice "en-US"
        // and to_voice "zh-CN". Direction 1, or any other non-zero value, swaps every pair.
        if (direction == 0) {
            this.from_address = mEn;
            this.to_address = mZh;
            this.from_voice = mEn_voice;
            this.to_voice = mZh_voice;
            this.from_china_name = mEn_ChineName;
            this.to_china_name = mZh_ChineName;
            from_name = mEn_Name;
            to_name = mZh_Name;
        } else {
            this.from_address = mZh;
            this.to_address = mEn;
            this.from_voice = mZh_voice;
            this.to_voice = mEn_voice;
            from_china_name = mZh_ChineName;
            to_china_name = mEn_ChineName;
            to_name = mEn_Name;
            from_name = mZh_Name;
            to_name = mEn_Name;
        }
        // The status always starts at GET_TYPE_LOADING, whatever direction value was passed in.
        this.mType = GET_TYPE_LOADING;
    }

    /**
     * Leaves every text, language and name field null. mType is set to GET_TYPE_LOADING, which the
     * field initializer has already given it.
     */
    public BaiDuSttBean(){
        this.mType = GET_TYPE_LOADING;
    }
}
