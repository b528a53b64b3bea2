/*
 * Holds one row of FROM_TO_LANGUAGES_TABLE for greenDAO: a Long id and a language name, read and
 * written by the DAO through the getters and setters.
 */
package com.meltavio.translator.greendao.table;

/**
 * Entity stored in FROM_TO_LANGUAGES_TABLE: the current source and target language, one row each
 * (first row = from, second row = to). name holds the language code, e.g. "zh-Hans" or "en".
 */
public class FromToLanguagesTable {

    /**
     * Null until the row is inserted. The DAO then sets it to the generated row id.
     */
    private Long id;

    private String name;//语言全拼(代码)

    /**
     * The parameter order must match FromToLanguagesTableDao.readEntity, which calls this
     * constructor positionally.
     */
    public FromToLanguagesTable(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Leaves id null so an insert lets the database assign it; the row's position, not the id,
     * tells the source row from the target row.
     */
    public FromToLanguagesTable(String name) {
        this.name = name;
    }

    public FromToLanguagesTable() {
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
