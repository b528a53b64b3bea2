/*
 * Callback pair through which a network request hands back either its response body or an error
 * message.
 */
package com.meltavio.translator.text2text;

/**
 * 接口回调获取网络数据
 */
public interface OnHtmlGetData {
    //Object:获取到的数据，根据自己的类型自己转化
    void onData(Object str);
    void onError(String msg);
}
