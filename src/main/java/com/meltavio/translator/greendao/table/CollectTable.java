/*
 * Plain data holder for a saved translation pair. It carries source and target text, language
 * codes, voices, two sets of display names, a time string, and an isGet flag that the constructors
 * never set. getFromName and getToName choose between the chinaname and name fields, and setTime()
 * stamps the current time.
 */
package com.meltavio.translator.greendao.table;

public class CollectTable {
    /**
     * Boxed Long, so null means no id has been set.
     */
    private Long id;
    private String from_text;
    private String to_text;
    private String from_language;
    private String to_language;
    private String from_voice;
    private String to_voice;
    private String from_name;
    private String to_name;
    private String from_chinaname;
    private String to_chinaname;
    /**
     * Kept as a string; setTime() fills it with milliseconds since the epoch in decimal.
     */
    private String time;
    /**
     * Starts false and is not covered by the full constructor; only setGet changes it.
     */
    private boolean isGet=false;

    public CollectTable() {
    }

    /**
     * Parameter order differs from field order: the chinaname pair comes before the name pair, so
     * callers must pass from_chinaname and to_chinaname eighth and ninth.
     */
    public CollectTable(Long id, String from_text, String to_text, String from_language,
            String to_language, String from_voice, String to_voice,
            String from_chinaname, String to_chinaname, String from_name, String to_name,
            String time) {
        this.id = id;
        this.from_text = from_text;
        this.to_text = to_text;
        this.from_language = from_language;
        this.to_language = to_language;
        this.from_voice = from_voice;
        this.to_voice = to_voice;
        this.from_chinaname = from_chinaname;
        this.to_chinaname = to_chinaname;
        this.from_name = from_name;
        this.to_name = to_name;
        this.time = time;
    }

    public boolean isGet() {
        return isGet;
    }

    public void setGet(boolean get) {
        isGet = get;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFrom_text() {
        return from_text;
    }

    public void setFrom_text(String from_text) {
        this.from_text = from_text;
    }

    public String getTo_text() {
        return to_text;
    }

    public void setTo_text(String to_text) {
        this.to_text = to_text;
    }

    public String getFrom_language() {
        return from_language;
    }

    public void setFrom_language(String from_language) {
        this.from_language = from_language;
    }

    public String getTo_language() {
        return to_language;
    }

    public void setTo_language(String to_language) {
        this.to_language = to_language;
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
     * Returns to_chinaname when ischina is true and to_name otherwise; either may be null if it
     * was never set.
     */
    public String getToName(boolean ischina) {
        return ischina?getTo_chinaname():getTo_name();
    }
    public String getFromName(boolean ischina) {
        return ischina?getFrom_chinaname():getFrom_name();
    }
    public String getFrom_chinaname() {
        return from_chinaname;
    }

    public void setFrom_chinaname(String from_chinaname) {
        this.from_chinaname = from_chinaname;
    }

    public String getTo_chinaname() {
        return to_chinaname;
    }

    public void setTo_chinaname(String to_chinaname) {
        this.to_chinaname = to_chinaname;
    }

    public String getTime() {
        return time;
    }

    public void setTime() {
        // Stores System.currentTimeMillis() as its decimal digits and replaces any earlier value.
        this.time = System.currentTimeMillis() + "";
    }
    /**
     * Stores the given text unchanged, so any format a caller passes is kept.
     */
    public void setTime(String  time) {
        this.time = time;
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
}
