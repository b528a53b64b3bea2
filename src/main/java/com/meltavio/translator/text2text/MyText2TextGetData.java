/*
 * Holds a RecordTable, a type string and a BaiDuSttBean next to the OnHtmlGetData callback, each
 * with a getter and setter. Its onData and onError bodies are empty, so results and errors passed
 * to this class itself are discarded.
 */
package com.meltavio.translator.text2text;

import com.meltavio.translator.bean.BaiDuSttBean;
import com.meltavio.translator.greendao.table.RecordTable;

public class MyText2TextGetData implements OnHtmlGetData {

    RecordTable mBean;
    private BaiDuSttBean bb;
    private String mType;

    public MyText2TextGetData(RecordTable bean, String type, BaiDuSttBean bb) {
        super();
        this.mType = type;
        this.mBean = bean;
        this.bb = bb;
    }

    @Override
    public void onData(Object obj) {
    }

    @Override
    public void onError(String error) {
    }

    public RecordTable getBean() {
        return mBean;
    }

    public void setBean(RecordTable bean) {
        this.mBean = bean;
    }

    public BaiDuSttBean getBb() {
        return bb;
    }

    public void setBb(BaiDuSttBean bb) {
        this.bb = bb;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
