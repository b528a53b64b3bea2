package com.meltavio.translator.ui.news.doc;

/**
 * 文档翻译充值项: type "vip" 或 "card"
 */
public class ConfigBean {
    private String page;
    private String money;
    private String pid;
    private String type;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
