/*
 * Immutable row data for the settings menu: every value comes from a constructor, and there are no
 * setters.
 */
package com.meltavio.translator.bean;

/**
 * 设置页菜单的一行：id 决定点击动作，isok 为 true 时显示底部分隔。
 */
public class BaseBean {
    private int id;
    private String name;
    private int img_url;
    private boolean isok;

    /**
     * The three-argument form leaves isok false, so that row shows no bottom divider.
     */
    public BaseBean(int id, String name, int img_url) {
        this(id, name, img_url, false);
    }

    public BaseBean(int id, String name, int img_url, boolean isok) {
        this.id = id;
        this.name = name;
        this.img_url = img_url;
        this.isok = isok;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImg_url() {
        return img_url;
    }

    public boolean isIsok() {
        return isok;
    }
}
