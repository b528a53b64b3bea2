/*
 * Sells document page quota: on creation it loads the purchasable packages and the remaining page
 * count from the server, lists the packages, and starts an Alipay or WeChat Pay order when a page
 * package is chosen. Alipay runs on a worker thread and reports back through mHandler, while
 * WeChat completion arrives as a broadcast caught by DynamicReceiver. Either path then asks the
 * server to query the order by its number and closes the screen with RESULT_OK whatever that query
 * returns. orderId and out_trade_no carry the order number from StartCardPay to those later
 * callbacks, and mShow holds whichever loading indicator is current.
 */
package com.meltavio.translator.ui.news.doc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.gyf.immersionbar.ImmersionBar;
import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.bean.AliPayBean;
import com.meltavio.translator.bean.WxPayBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.MyGson;
import com.meltavio.translator.http.DataBack;
import com.meltavio.translator.http.DataBase;
import com.meltavio.translator.http.MyHttpUtils;
import com.meltavio.translator.show.LoadingShow;
import com.meltavio.translator.ui.news.adapter.doc_pay_page_adapter;
import com.meltavio.translator.ui.news.dialog.DocPayTipsDialog;
import com.meltavio.translator.ui.news.dialog.DocPayWxAliDialog;
import com.meltavio.translator.ui.setting.PayResult;
import com.meltavio.translator.ui.setting.VipActivity;
import com.meltavio.translator.wxapi.WXPayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocPayPageActivity extends BaseActivity implements View.OnClickListener
{
    private View mAsTopView;
    /**
     * Last remaining page count reported by the server; it stays 0 until GetSurplusCount succeeds,
     * and optInt also yields 0 when the field is absent.
     */
    private int surplusCount = 0;
    private TextView tv_surplusCount;
    private RecyclerView rv_list;
    private DynamicReceiver dynamicReceiver;//广播接受者

    private doc_pay_page_adapter doc_pay_page_adapter;
    /**
     * Backing list shared with the adapter by reference; initConfig refills it in place and then
     * notifies the adapter, so it must not be replaced by a new list object.
     */
    private ArrayList<ConfigBean> list = new ArrayList<>();
    /**
     * Only when true do the two payment-success paths post the EventBus event with code 15.
     */
    private boolean isGetUserInfo = false;
    /**
     * Order number of the last WeChat order, stored after the WeChat client is launched and read
     * by DynamicReceiver to query that order.
     */
    private String out_trade_no;

    /**
     * The what-code that tags Alipay results sent to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private LoadingShow mShow;

    /**
     * Order id of the last Alipay order, read by mHandler once the SDK reports success.
     */
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_pay_page);

        ImmersionBar.with(this).init();

        initView();
        initConfig();
        GetSurplusCount();
    }

    private void initView()
    {
        mAsTopView = findViewById(R.id.as_top_view);
        isShowTopView(mAsTopView);

        findViewById(R.id.tv_page).setOnClickListener(this);
        findViewById(R.id.tv_page_tip).setOnClickListener(this);
        findViewById(R.id.iv_title_back).setOnClickListener(this);
        findViewById(R.id.iv_title_back).setOnClickListener(this);
        tv_surplusCount = findViewById(R.id.tv_surplusCount);
        rv_list = findViewById(R.id.rv_list);
        doc_pay_page_adapter = new doc_pay_page_adapter(this, list);
        // Rows of type "vip" leave for the membership screen and close this one; any other row
        // opens the payment-method dialog for that package, whose callback gives 0 for Alipay and
        // another value for WeChat plus the package pid.
        doc_pay_page_adapter.setOnItemClickListener(new doc_pay_page_adapter.ItemClickListener()
        {
            @Override
            public void Click(int position)
            {
                ConfigBean configBean = list.get(position);
                if (configBean.getType().equals("vip"))
                {
                    startActivity(new Intent(DocPayPageActivity.this, VipActivity.class));
                    finish();
                } else
                {
                    DocPayWxAliDialog.showRemindDialog(DocPayPageActivity.this, list.get(position), new DocPayWxAliDialog.DialogCallBack()
                    {
                        @Override
                        public void click(int play_type, String pid)
                        {
                            StartCardPay(play_type, pid);
                        }
                    });
                }
            }
        });

        rv_list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_list.setAdapter(doc_pay_page_adapter);

        // Registered during setup and unregistered in onDestroy, so the WeChat success broadcast
        // is heard only while this screen exists.
        WxReceiver();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_title_back:
                finish();
                break;

            case R.id.tv_page:
                startActivity(new Intent(this, DocPageRecordActivity.class));
                break;

            case R.id.tv_page_tip:
                //页数说明
                DocPayTipsDialog.showRemindDialog(this, new DocPayTipsDialog.DialogCallBack()
                {
                });
                break;
        }
    }


    //获取服务器配置
    private void initConfig()
    {
        // Cleared before the request so a repeated call does not duplicate rows; rows reappear
        // only when the response arrives.
        list.clear();

        Map<String, String> map = new HashMap<>();
        MyHttpUtils.post3("https://ad.meltavio.example:5000/alifanyi/pay/PayPageInfo", map, new DataBack(-1010)
        {
            @Override
            public boolean onBefore()
            {
                return true;
            }

            @Override
            public void onBase()
            {

            }

            @Override
            public void onSuccess(DataBase response)
            {
                try
                {
                    // The response data is parsed as JSON whose "data" object holds the "pays"
                    // array; a missing key throws JSONException, which is caught below and leaves
                    // the list as it was filled so far.
                    JSONObject mJson1 = new JSONObject(response.getData().toString());
                    JSONObject data = mJson1.getJSONObject("data");
                    if (data != null)
                    {
                        JSONArray pay_config = data.getJSONArray("pays");

                        //未加入会员 全部展示
                        //已加入会员 只展示 按页数购买
                        for (int i = 0; i < pay_config.length(); i++)
                        {
                            JSONObject jsonObject1 = pay_config.getJSONObject(i);

                            // Example: with pays of types vip, card, card a non-member sees three
                            // rows, while a member sees only the two card rows because every other
                            // type is skipped.
                            if (!User.isVip())
                            {
                                ConfigBean configBean = new ConfigBean();
                                configBean.setPage(jsonObject1.optString("page"));
                                configBean.setMoney(jsonObject1.optString("money"));
                                configBean.setPid(jsonObject1.optString("pid"));
                                configBean.setType(jsonObject1.optString("type"));
                                list.add(configBean);
                            } else
                            {
                                if (jsonObject1.optString("type").equals("card"))
                                {
                                    ConfigBean configBean = new ConfigBean();
                                    configBean.setPage(jsonObject1.optString("page"));
                                    configBean.setMoney(jsonObject1.optString("money"));
                                    configBean.setPid(jsonObject1.optString("pid"));
                                    configBean.setType(jsonObject1.optString("type"));
                                    list.add(configBean);
                                }
                            }
                        }

                        // Runs once after the whole array is read, so the list redraws a single
                        // time.
                        doc_pay_page_adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFile(DataBase response)
            {
                // Both failure callbacks only show the network toast; the list stays empty.
                Toast.makeText(DocPayPageActivity.this, "请求失败,请检查网络设置", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrors(Call call, Exception e, int id)
            {
                Toast.makeText(DocPayPageActivity.this, "请求失败,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取当前次数
    private void GetSurplusCount()
    {
        Map<String, String> map = new HashMap<>();
        MyHttpUtils.post3("https://ad.meltavio.example:5000/alifanyi/GetSurplusCount", map, new DataBack(-1010)
        {
            @Override
            public boolean onBefore()
            {
                return true;
            }

            @Override
            public void onBase()
            {

            }

            @Override
            public void onSuccess(DataBase response)
            {
                try
                {
                    JSONObject mJson1 = new JSONObject(response.getData().toString());
                    JSONObject data = mJson1.getJSONObject("data");
                    if (data != null)
                    {
                        // The count is shown as a plain number; a response without "data" throws
                        // and leaves the old text.
                        surplusCount = data.optInt("surplusCount");
                        tv_surplusCount.setText(surplusCount + "");
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // Failures here are silent and leave the previously shown count.
            @Override
            public void onFile(DataBase response)
            {

            }

            @Override
            public void onErrors(Call call, Exception e, int id)
            {

            }
        });
    }

    //发起按页购买支付
    private void StartCardPay(int play_type, String pid)
    {
        // The indicator is created before the request and kept in mShow so the callbacks below can
        // dismiss it.
        mShow = new LoadingShow(this, getString(R.string.base_loading));

        Map<String, String> map = new HashMap<>();
        // pid identifies the package chosen in the dialog; pay_type is set from the method the
        // user picked.
        map.put("pid", pid);
        map.put("language", "ch");

        if (play_type == 0)
        {
            //确定 支付宝支付
            map.put("pay_type", "CARD_ALI");
        } else
        {
            //微信支付
            map.put("pay_type", "CARD_WX");
        }
        MyHttpUtils.post3("https://ad.meltavio.example:5000/alifanyi/pay/StartCardPay", map, new DataBack(-1010)
        {
            @Override
            public boolean onBefore()
            {
                return true;
            }

            @Override
            public void onBase()
            {
                if (mShow != null)
                {
                    mShow.dismiss();
                    mShow = null;
                }
            }

            @Override
            public void onSuccess(DataBase response)
            {
                // play_type is captured from the enclosing call, so the response is read by the
                // method the user chose: Alipay data goes whole into AliPayBean, WeChat data is
                // taken from the nested "data" object into WxPayBean.
                if (play_type == 0)
                {
                    AliPayBean mBean = new MyGson().fromJson("" + response.getData().toString(), AliPayBean.class);
                    // Must be stored before payV2 starts, because mHandler later queries the order
                    // with it.
                    orderId = mBean.getOrderId();
                    payV2(mBean.getOrderInfo());//进入支付宝支付
                } else
                {
                    try
                    {
                        JSONObject mJson1 = new JSONObject(response.getData().toString());
                        JSONObject data = mJson1.getJSONObject("data");
                        WxPayBean result = new MyGson().fromJson(data + "", WxPayBean.class);
                        // The WeChat request fields from the server go straight into the builder,
                        // which opens the client; the outcome comes back later as the wx_succes
                        // broadcast.
                        new WXPayUtils.WXPayBuilder()
                                .setAppId(result.getAppId())
                                .setPartnerId(result.getPartnerId())
                                .setPrepayId(result.getPrepayId())
                                .setPackageValue(result.getPackages())
                                .setNonceStr(result.getNonceStr())
                                .setTimeStamp(result.getTimeStamp())
                                .setSign(result.getSign())
                                .build()
                                .toWXPayNotSign(DocPayPageActivity.this);
                        // Stored for DynamicReceiver, which queries with it once the broadcast
                        // arrives.
                        out_trade_no = result.getOut_trade_no();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Closes the payment-method dialog once the payment client has been started.
                DocPayWxAliDialog.hideRemindDialog();
                mShow.dismiss();
                mShow = null;
            }

            @Override
            public void onFile(DataBase response)
            {
                Toast.makeText(DocPayPageActivity.this, "请求失败,请检查网络设置", Toast.LENGTH_SHORT).show();
                if (mShow != null)
                {
                    mShow.dismiss();
                }
            }

            @Override
            public void onErrors(Call call, Exception e, int id)
            {
                Toast.makeText(DocPayPageActivity.this, "请求失败,请检查网络设置", Toast.LENGTH_SHORT).show();
                if (mShow != null)
                {
                    mShow.dismiss();
                }
            }
        });
    }

    /**
     * 支付宝支付业务
     *
     * @param info 支付宝支付 签名字符串
     */
    public void payV2(final String info)
    {
        final String orderInfo = info;   // 订单信息
        Runnable payRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                // PayTask blocks until the user finishes the Alipay flow, which is why it runs on
                // payThread; its result map is handed to mHandler instead of touching views from
                // this thread.
                PayTask alipay = new PayTask(DocPayPageActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the default constructor while the activity is built on the main thread, so
     * handleMessage runs on the main looper and may show messages and start requests.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000"))
                    {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        show(getString(R.string.vip_money_payment_successful));
                        if (isGetUserInfo)
                        {
                            EventBus.getDefault().post(new Evenbus(15, "", true));
                        }

                        // Only the success status leads here; any other status leaves the screen
                        // open with no query. The Alipay order is then checked on the Alipay query
                        // endpoint.
                        QueryAliAndWx(orderId, "https://ad.meltavio.example:5000/alifanyi/pay/QueryAliPay");
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private void WxReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_succes");//只有持有相同的action才能接收此广播
        dynamicReceiver = new DynamicReceiver();
        registerReceiver(dynamicReceiver, filter);
    }

    //广播接受者
    class DynamicReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Any broadcast with the wx_succes action is taken as a finished WeChat payment: it
            // reports success and queries out_trade_no on the WeChat query endpoint.
            mShow = new LoadingShow(DocPayPageActivity.this, getString(R.string.base_loading));
            show(getString(R.string.vip_money_payment_successful));
            if (isGetUserInfo)
            {
                EventBus.getDefault().post(new Evenbus(15, "", true));
            }

            QueryAliAndWx(out_trade_no, "https://ad.meltavio.example:5000/alifanyi/pay/QueryWeChatPayAliPay");
        }
    }


    /**
     * @param out_trade_no 订单号
     * @param url          链接
     */
    private void QueryAliAndWx(String out_trade_no, String url)
    {
        // A fresh indicator covers the query; onBase and the result callbacks dismiss it.
        mShow = new LoadingShow(this, getString(R.string.base_loading));

        Map<String, String> map = new HashMap<>();
        // The server looks the order up by this number, so a null or stale value queries nothing
        // useful.
        map.put("out_trade_no", out_trade_no);
        MyHttpUtils.post3(url, map, new DataBack(-1010)
        {
            @Override
            public boolean onBefore()
            {
                return true;
            }

            @Override
            public void onBase()
            {
                if (mShow != null)
                {
                    mShow.dismiss();
                    mShow = null;
                }
            }

            @Override
            public void onSuccess(DataBase response)
            {
                if (mShow != null)
                {
                    mShow.dismiss();
                }
                //返回上一页
                setResult(RESULT_OK);
                // Success, onFile and onErrors all end the same way: the response body is not
                // read, and the caller receives RESULT_OK and this screen closes regardless of the
                // query outcome.
                finish();
            }

            @Override
            public void onFile(DataBase response)
            {
                if (mShow != null)
                {
                    mShow.dismiss();
                }
                //返回上一页
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onErrors(Call call, Exception e, int id)
            {
                if (mShow != null)
                {
                    mShow.dismiss();
                }
                //返回上一页
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The payment dialog is hidden so it does not outlive the screen.
        DocPayWxAliDialog.hideRemindDialog();
        if (dynamicReceiver != null)
        {
            unregisterReceiver(dynamicReceiver);
            // Nulled after unregistering so the receiver is removed only once.
            dynamicReceiver = null;
        }
    }
}
