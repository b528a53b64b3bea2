/*
 * Plain data holder for the permission explanation screen. The String getters turn null into an
 * empty string so views can use them directly, while getList returns null until setList is called.
 * RvBea cannot change after construction and is the row type GetPermissionActivity builds.
 */
package com.meltavio.translator.permussuins;

import java.util.List;

/**
 * 权限说明页的数据：标题、说明文字、大图和每个权限一行（小图标 + 说明）。
 */
public class GetPermissionBean {
    private String title;
    private String mes;
    private int max_img;
    private List<RvBea> list;

    public GetPermissionBean() {
    }

    public String getTitle() {
        return (title == null) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMes() {
        return (mes == null) ? "" : mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public int getMax_img() {
        return max_img;
    }

    public void setMax_img(int max_img) {
        this.max_img = max_img;
    }

    public List<RvBea> getList() {
        return list;
    }

    public void setList(List<RvBea> list) {
        this.list = list;
    }

    /**
     * 一个权限：图标和说明。
     */
    public static class RvBea {
        private int min_img;
        private String name;

        public RvBea(int min_img, String name) {
            this.min_img = min_img;
            this.name = name;
        }

        public int getMin_img() {
            return min_img;
        }

        public String getName() {
            return (name == null) ? "" : name;
        }
    }
}
