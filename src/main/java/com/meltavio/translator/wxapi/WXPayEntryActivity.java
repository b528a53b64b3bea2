/*
 * Receives the WeChat SDK callback after a payment. It broadcasts a package-limited "wx_succes"
 * intent only when a pay response reports success, and finishes in every case. It creates its API
 * object with the app ID that WXPayUtils.toWXPayNotSign stored when it started the payment, so
 * that call must already have run in this process.
 */
package com.meltavio.translator.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果的回调页（微信按包名.wxapi.WXPayEntryActivity 打开）。支付成功时发 "wx_succes" 广播
 * （VipActivity、DocPayPageActivity 接收），其他结果什么也不发。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXPayUtils.APP_ID);
        // If the SDK cannot handle the launching intent, no response will arrive, so the activity
        // closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            sendBroadcast(new Intent("wx_succes").setPackage(getPackageName()));
        }
        finish();
    }
}
