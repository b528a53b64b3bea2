/*
 * Entity for one row of DOC_TRANS_TABLE, read and written by DocTransTableDao. The fields are
 * package-private with plain getters and setters. The constructor's parameter order matches the
 * order in which readEntity passes cursor values, so the two must stay in step.
 */
package com.meltavio.translator.greendao.table;

public class DocTransTable {

    /**
     * Null until the row is inserted; after that it holds the rowid set by the DAO.
     */
    private Long id;

    String DocName;//表名

    String DocTime;//表时间

    String DocQueryId;//记录这个表的queryid

    String DocFormat;//表格式

    /**
     * A primitive that defaults to 0 with the no-argument constructor; its column is stored NOT
     * NULL.
     */
    int DocType;//表类型
    String DocLocalPath;//表的本地存储路径
    String DocNetPath;//表的网络存储路径

    public DocTransTable(Long id, String DocName, String DocTime, String DocQueryId, String DocFormat, int DocType
            , String DocLocalPath, String DocNetPath) {
        this.id = id;
        this.DocName = DocName;
        this.DocTime = DocTime;
        this.DocQueryId = DocQueryId;
        this.DocFormat = DocFormat;
        this.DocType = DocType;
        this.DocLocalPath = DocLocalPath;
        this.DocNetPath = DocNetPath;

    }

    /**
     * Leaves id and every String null and DocType 0. Inserting such an entity creates a row with a
     * fresh id and NULL text columns.
     */
    public DocTransTable() {
    }


    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public String getDocName() {
        return this.DocName;
    }

    public void setDocName(String DocName) {
        this.DocName = DocName;
    }

    public String getDocTime() {
        return this.DocTime;
    }

    public void setDocTime(String DocTime) {
        this.DocTime = DocTime;
    }

    public String getDocQueryId() {
        return this.DocQueryId;
    }

    public void setDocQueryId(String DocQueryId) {
        this.DocQueryId = DocQueryId;
    }


    public String getDocFormat() {
        return this.DocFormat;
    }

    public void setDocFormat(String DocFormat) {
        this.DocFormat = DocFormat;
    }


    public int getDocType() {
        return this.DocType;
    }

    public void setDocType(int DocType) {
        this.DocType = DocType;
    }

    public String getDocLocalPath() {
        return this.DocLocalPath;
    }

    public void setDocLocalPath(String DocLocalPath) {
        this.DocLocalPath = DocLocalPath;
    }

    public String getDocNetPath() {
        return this.DocNetPath;
    }

    public void setDocNetPath(String DocNetPath) {
        this.DocNetPath = DocNetPath;
    }


}
