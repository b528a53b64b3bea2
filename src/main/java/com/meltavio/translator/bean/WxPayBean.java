/*
 * Read-only holder of the values needed to start a payment in the payment app, together with the
 * order number.
 */
package com.meltavio.translator.bean;

/**
 * 微信下单（PostMakeWxPay10）：调起微信支付的参数和订单号。"package" 是 Java 关键字，字段叫 packages。
 */
public class WxPayBean {
    /**
     * Every field, timeStamp included, is a String and none has a setter, so the getters return
     * the values exactly as they were filled in.
     */
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packages;
    private String nonceStr;
    private String timeStamp;
    private String sign;
    private String out_trade_no;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackages() {
        return packages;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }
}
