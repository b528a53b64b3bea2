/*
 * Holds one row of VOICES_DATA_TABLE for greenDAO: a Long id, the spoken text, the voice locale
 * and the path of the saved audio. VoicesDataTableDao binds these fields by position through the
 * getters and rebuilds rows with the four-argument constructor.
 */
package com.meltavio.translator.greendao.table;

/**
 * Entity stored in VOICES_DATA_TABLE: a synthesized speech clip kept for reuse, found by the
 * spoken text (name) and the voice locale (VoicesDataData.get). VoicesDataData keeps at most 20.
 */
public class VoicesDataTable {

    /**
     * Null until the row is inserted. The DAO then sets it to the generated row id.
     */
    private Long id;

    private String name;//朗读的文字

    private String locale;//声音的语言, 如 "de-DE"

    private String path;//合成后音频文件的本地路径

    /**
     * The parameter order must match VoicesDataTableDao.readEntity, which calls this constructor
     * positionally.
     */
    public VoicesDataTable(Long id, String name, String locale, String path) {
        this.id = id;
        this.name = name;
        this.locale = locale;
        this.path = path;
    }

    /**
     * Fields start null and are filled with setters; no constructor leaves out id, so callers that
     * want a new row pass null as the id.
     */
    public VoicesDataTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocale() {
        return this.locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
