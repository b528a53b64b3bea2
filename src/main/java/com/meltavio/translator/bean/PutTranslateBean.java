/*
 * Wraps one piece of text for a translation request body.
 */
package com.meltavio.translator.bean;

/**
 * One element of the Microsoft Translator v3 request body. Gson writes the field under its own
 * name, so a list of these becomes [{"Text":"..."}].
 */
public class PutTranslateBean {
    /**
     * The capital T is the JSON key, so renaming the field would change the request the service
     * receives.
     */
    private String Text;

    public PutTranslateBean(String text) {
        this.Text = text;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        this.Text = text;
    }
}
