/*
 * Holds one row of VOICES_TABLE for greenDAO, describing one voice: its full name, short name,
 * gender and locale, plus a Long id. VoicesTableDao binds the fields by position through the
 * getters and rebuilds rows with the five-argument constructor. Setting id to null before an
 * insert lets the database assign it.
 */
package com.meltavio.translator.greendao.table;

/**
 * Entity stored in VOICES_TABLE: one text-to-speech voice of the catalogue in
 * data/GetVoicesList, looked up by locale (VoicesData.get).
 */
public class VoicesTable {

    /**
     * Null until the row is inserted. The DAO then sets it to the generated row id.
     */
    private Long id;

    private String name;//完整名称, 如 "Microsoft Server Speech Text to Speech Voice (de-DE, Stefan, Apollo)"

    private String shortName;//简称, 如 "de-DE-Stefan-Apollo"

    private String gender;//"Female" 或 "Male"

    private String locale;//如 "de-DE"

    /**
     * The parameter order must match VoicesTableDao.readEntity, which calls this constructor
     * positionally.
     */
    public VoicesTable(Long id, String name, String shortName, String gender, String locale) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.gender = gender;
        this.locale = locale;
    }

    /**
     * Same fields as the full constructor but without id, so each object inserted through the DAO
     * gets a fresh generated id.
     */
    public VoicesTable(String name, String shortName, String gender, String locale) {
        this.name = name;
        this.shortName = shortName;
        this.gender = gender;
        this.locale = locale;
    }

    /**
     * All fields start null; the DAO's in-place readEntity can then fill them with setters.
     */
    public VoicesTable() {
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

    public String getShortName() {
        return this.shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocale() {
        return this.locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

}
