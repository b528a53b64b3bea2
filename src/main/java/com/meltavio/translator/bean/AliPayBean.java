/*
 * Read-only holder of a new order's number and its signed order text; there are no setters.
 */
package com.meltavio.translator.bean;

/**
 * 支付宝下单（PostMakeAliPay09）：订单号和给 PayTask.payV2 的签名订单串。
 */
public class AliPayBean {
    private String orderId;
    private String orderInfo;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
