/*
 * Mutable row model for the language picker list that pairs a section title, a LanguageBean and a
 * row type.
 */
package com.meltavio.translator.bean;

/**
 * One row of the language picker. title is the section header shown above the row ("" for rows
 * inside a section); type 0 is a recently used language, 1 a row of the full list or a search.
 */
public class MyShowLanguageBean {
    private String title;
    private LanguageBean bean;
    private int type;

    public MyShowLanguageBean(String title, LanguageBean bean, int type) {
        this.title = title;
        this.bean = bean;
        this.type = type;
    }

    public String getTitle() {
        // Null comes back as "", so the list can test for an empty title without a null check; the
        // stored field itself can still be null.
        return (title == null) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LanguageBean getBean() {
        return bean;
    }

    public void setBean(LanguageBean bean) {
        this.bean = bean;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
