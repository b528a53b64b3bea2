/*
 * Collects the server-issued payment fields in a builder and hands them to the WeChat SDK as a
 * PayReq. toWXPayNotSign first stores the app ID in a static field shared with WXPayEntryActivity.
 * It then registers that ID with a fresh API instance and sends the request. The returned boolean
 * only says whether the SDK sent the request; the payment outcome arrives later in the callback
 * activity.
 */
package com.meltavio.translator.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 调起微信支付。参数（含签名）都由服务器下单接口给出，这里不再签名（toWXPayNotSign）。
 * 结果由 WXPayEntryActivity 收到。
 */
public class WXPayUtils {
    /** 最近一次支付用的微信 appId，WXPayEntryActivity 处理回调时要用。 */
    static String APP_ID = "";
    private final WXPayBuilder builder;

    private WXPayUtils(WXPayBuilder builder) {
        this.builder = builder;
    }

    /** 没装微信时 SDK 不发出请求，返回 false。 */
    public boolean toWXPayNotSign(Context context) {
        // This is stored before sending so the callback activity, which can start after this
        // method returns, builds its API with the same ID.
        APP_ID = builder.appId;
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(builder.appId);
        PayReq request = new PayReq();
        request.appId = builder.appId;
        request.partnerId = builder.partnerId;
        request.prepayId = builder.prepayId;
        request.packageValue = builder.packageValue;
        request.nonceStr = builder.nonceStr;
        request.timeStamp = builder.timeStamp;
        // The signature and every other field are passed through unchanged. No field is checked,
        // so any builder field left unset reaches the request as null.
        request.sign = builder.sign;
        return api.sendReq(request);
    }

    public static class WXPayBuilder {
        private String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;

        public WXPayBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public WXPayBuilder setPartnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public WXPayBuilder setPrepayId(String prepayId) {
            this.prepayId = prepayId;
            return this;
        }

        public WXPayBuilder setPackageValue(String packageValue) {
            this.packageValue = packageValue;
            return this;
        }

        public WXPayBuilder setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
            return this;
        }

        public WXPayBuilder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public WXPayBuilder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        public WXPayUtils build() {
            return new WXPayUtils(this);
        }
    }
}
