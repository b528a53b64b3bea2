/*
 * Holds the two strings lau_name and lau_abbr, set together by the constructor and each
 * replaceable through its setter, with no checks.
 */
package com.meltavio.translator.bean;

public class TransImageLauBean {


    private String lau_name;
    private String lau_abbr;

    public TransImageLauBean(String lau_name, String lau_abbr) {
        this.lau_name = lau_name;
        this.lau_abbr = lau_abbr;
    }

    public String getLau_name() {
        return lau_name;
    }

    public void setLau_name(String lau_name) {
        this.lau_name = lau_name;
    }

    public String getLau_abbr() {
        return lau_abbr;
    }

    public void setLau_abbr(String lau_abbr) {
        this.lau_abbr = lau_abbr;
    }
}
