/*
 * Holds one row of RECENT_COMMON_LANGUAGES_TABLE for greenDAO: a Long id and a language name,
 * accessed by the DAO through the getters and setters.
 */
package com.meltavio.translator.greendao.table;

/**
 * Entity stored in RECENT_COMMON_LANGUAGES_TABLE: a recently used language, oldest row first.
 * name holds the language code; RecentCommonLanguagesData keeps the names unique.
 */
public class RecentCommonLanguagesTable {

    /**
     * Null until the row is inserted. The DAO then sets it to the generated row id.
     */
    private Long id;

    private String name;//语言全拼(代码)

    /**
     * The parameter order must match RecentCommonLanguagesTableDao.readEntity, which calls this
     * constructor positionally.
     */
    public RecentCommonLanguagesTable(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * id stays null, so a new insert gets an id above all earlier rows, which keeps the table's
     * oldest-first order.
     */
    public RecentCommonLanguagesTable(String name) {
        this.name = name;
    }

    public RecentCommonLanguagesTable() {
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

}
