/*
 * Holds one row of BAIDU_IMAGE_TABLE for greenDAO, a Long id and a data text, which the DAO reads
 * and writes through these getters and setters.
 */
package com.meltavio.translator.greendao.table;

/**
 * Entity stored in BAIDU_IMAGE_TABLE. BaiduImageData keeps a single row holding the latest data.
 */
public class BaiduImageTable {

    /**
     * Null until the row is inserted. The DAO then sets it to the generated row id.
     */
    private Long id;

    private String data;//存放内容

    /**
     * The parameter order must match BaiduImageTableDao.readEntity, which calls this constructor
     * positionally.
     */
    public BaiduImageTable(Long id, String data) {
        this.id = id;
        this.data = data;
    }

    /**
     * id stays null, so inserting this object makes SQLite assign a new id.
     */
    public BaiduImageTable(String data) {
        this.data = data;
    }

    public BaiduImageTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
