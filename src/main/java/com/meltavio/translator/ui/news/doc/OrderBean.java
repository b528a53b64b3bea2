package com.meltavio.translator.ui.news.doc;

/**
 * 文档翻译页数的购买/使用记录: type 1 购买, 2 使用; 时间为秒
 */
public class OrderBean {
    private int add_time;
    private int over_time;
    private String order_type;
    private int page;
    private int type;
    private String title;

    public int getAdd_time() {
        return add_time;
    }

    public void setAdd_time(int add_time) {
        this.add_time = add_time;
    }

    public void setOver_time(int over_time) {
        this.over_time = over_time;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
