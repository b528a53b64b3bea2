/*
 * Runs the membership purchase screen. onCreate loads up to three price tiers from the server and
 * fills the matching rows; tapping a row sets product_id and the total shown. The confirm button
 * sends the user to login when there is no token or user data, otherwise it orders with Alipay or
 * WeChat as play_type says. Alipay results come back through mHandler and WeChat results through
 * the "wx_succes" broadcast. Both success paths start PayOrderDetectionService, set RESULT_OK and
 * finish.
 */
package com.meltavio.translator.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.bean.AliPayBean;
import com.meltavio.translator.bean.VipBean;
import com.meltavio.translator.bean.WxPayBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.MyGson;
import com.meltavio.translator.http.DataBack;
import com.meltavio.translator.http.DataBase;
import com.meltavio.translator.http.MyHttpUtils;
import com.meltavio.translator.http.MyUrl;
import com.meltavio.translator.service.PayOrderDetectionService;
import com.meltavio.translator.show.LoadingShow;
import com.meltavio.translator.ui.login.LoginActivity;
import com.meltavio.translator.wxapi.WXPayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VipActivity extends BaseActivity {
    private int play_type = 0;  //0-支付宝 1-微信
    /**
     * Comes from the launching intent. When true, both payment success paths also post an Evenbus
     * event with code 15.
     */
    private boolean isGetUserInfo = false;

    /**
     * Starts the screen for a result with isGetUserInfo false, so the caller gets RESULT_OK back
     * after a payment is reported.
     */
    public static void state(Activity context, int code) {
        Intent it = new Intent(context, VipActivity.class);
        it.putExtra("isGetUserInfo", false);
        context.startActivityForResult(it, code);
    }

    /**
     * Works from any Context, so FLAG_ACTIVITY_NEW_TASK is set, since Android requires it when
     * starting an activity from outside an activity. No result is returned, and isGetUserInfo is
     * true so success is also posted as an event.
     */
    public static void state(Context context) {
        Intent it = new Intent(context, VipActivity.class);
        it.putExtra("isGetUserInfo", true);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        // Read before anything else because the payment callbacks check it later.
        isGetUserInfo = getIntent().getBooleanExtra("isGetUserInfo", false);
        // Views must be bound before getData, since its callback writes straight into them.
        initView();
        EventBus.getDefault().register(this);
        getData();
    }

    /**
     * Holds the tiers in server order. Row n on screen always maps to list.get(n), and setVipType
     * reads the pid by that position.
     */
    List<VipBean> list = new ArrayList<>();

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("appid", User.getAppId());
        MyHttpUtils.post(MyUrl.PostGetInfoFee08, map, new DataBack(1) {
            @Override
            public boolean onBefore() {
                return getBaseType();
            }

            @Override
            public void onBase() {

            }

            @Override
            public void onSuccess(DataBase response) {
                // If data is null the list stays empty, so all three rows stay invisible and
                // product_id stays empty, which makes pay() do nothing.
                list.clear();
                if (response.getData() != null) {
                    list = new MyGson().fromJsons("" + response.getData(), VipBean.class);
                }
                // At most the first three tiers are shown, and any extra entries are ignored.
                if (list.size() > 0) {
                    if (list.size() >= 1) {
                        mVipType1.setVisibility(View.VISIBLE);
                        mApLin1Title.setText(list.get(0).getTimestamp(VipActivity.this));
                        mApLin1Moneynum.setText("" + list.get(0).getMoney());
                        // The struck-through original price is twice the real price; a money of 30
                        // shows as the label followed by 60.0.
                        mApLin1Yuanjia.setText(getString(R.string.vip_money_original_price) + list.get(0).getMoney() * 2.0F);
                        // Preselects the first tier, which sets product_id and copies its price
                        // into the total. For that reason it runs only after mApLin1Moneynum has
                        // been filled.
                        setVipType(0);
                    }
                    if (list.size() >= 2) {
                        mVipType2.setVisibility(View.VISIBLE);
                        mApLin2Title.setText(list.get(1).getTimestamp(VipActivity.this));
                        mApLin2Moneynum.setText("" + list.get(1).getMoney());
                        mApLin2Yuanjia.setText(getString(R.string.vip_money_original_price) + list.get(1).getMoney() * 2.0F);
                    }
                    if (list.size() >= 3) {
                        mVipType3.setVisibility(View.VISIBLE);
                        mApLin3Title.setText(list.get(2).getTimestamp(VipActivity.this));
                        mApLin3Moneynum.setText("" + list.get(2).getMoney());
                        mApLin3Yuanjia.setText(getString(R.string.vip_money_original_price) + list.get(2).getMoney() * 2.0F);
                    }
                    product_id = list.get(0).getPid();
                }
            }

            @Override
            public void onFile(DataBase response) {
                // The server's r code picks between two messages; "5011" gets its own text and
                // every other code gets the general one.
                if ("5011".equals(response.getMsg().getR())) {
                    show(getString(R.string.vip_money_no_tariff_set));
                } else {
                    show(getString(R.string.vip_money_tariff_set_on));
                }
            }

            @Override
            public void onErrors(Call call, Exception e, int id) {
                show(getString(R.string.base_notword));
            }
        });
    }


    private View mBaesTopView;
    private ImageView mTitleRutern;
    private RelativeLayout mVipType1;
    private RelativeLayout mVipType2;
    private RelativeLayout mVipType3;
    private LinearLayout mApLin1;
    private TextView mApLin1Title;
    private TextView mApLin1Money;
    private TextView mApLin1Moneynum;
    private TextView mApLin1Yuanjia;
    private LinearLayout mApLin2;
    private TextView mApLin2Title;
    private TextView mApLin2Money;
    private TextView mApLin2Moneynum;
    private TextView mApLin2Yuanjia;
    private LinearLayout mApLin3;
    private TextView mApLin3Title;
    private TextView mApLin3Money;
    private TextView mApLin3Moneynum;
    private TextView mApLin3Yuanjia;
    private LinearLayout mApZfbLin;
    private ImageView mApZfbImg;
    private LinearLayout mApWxLin;
    private ImageView mApWxImg;
    private TextView mApShowMoney;
    private TextView mApOkBtn;

    private void initView() {
        mBaesTopView = findViewById(R.id.baes_top_view);
        mTitleRutern = findViewById(R.id.title_rutern);
        isShowTopView(mBaesTopView);
        mTitleRutern.setOnClickListener(v -> finish());
        mVipType1 = findViewById(R.id.vip_lin1);
        // INVISIBLE rather than GONE keeps each row's space in the layout while the tiers load.
        mVipType1.setVisibility(View.INVISIBLE);
        mVipType2 = findViewById(R.id.vip_lin2);
        mVipType2.setVisibility(View.INVISIBLE);
        mVipType3 = findViewById(R.id.vip_lin3);
        mVipType3.setVisibility(View.INVISIBLE);
        mApLin1 = findViewById(R.id.ap_lin1);
        mApLin1Title = findViewById(R.id.ap_lin1_title);
        mApLin1Money = findViewById(R.id.ap_lin1_money);
        mApLin1Moneynum = findViewById(R.id.ap_lin1_moneynum);
        mApLin1Yuanjia = findViewById(R.id.ap_lin1_yuanjia);
        mApLin2 = findViewById(R.id.ap_lin2);
        mApLin2Title = findViewById(R.id.ap_lin2_title);
        mApLin2Money = findViewById(R.id.ap_lin2_money);
        mApLin2Moneynum = findViewById(R.id.ap_lin2_moneynum);
        mApLin2Yuanjia = findViewById(R.id.ap_lin2_yuanjia);
        mApLin3 = findViewById(R.id.ap_lin3);
        mApLin3Title = findViewById(R.id.ap_lin3_title);
        mApLin3Money = findViewById(R.id.ap_lin3_money);
        mApLin3Moneynum = findViewById(R.id.ap_lin3_moneynum);
        mApLin3Yuanjia = findViewById(R.id.ap_lin3_yuanjia);
        mApZfbLin = findViewById(R.id.ap_zfb_lin);
        mApZfbImg = findViewById(R.id.ap_zfb_img);
        mApWxLin = findViewById(R.id.ap_wx_lin);
        mApWxImg = findViewById(R.id.ap_wx_img);
        mApShowMoney = findViewById(R.id.ap_show_money);
        mApOkBtn = findViewById(R.id.ap_ok_btn);

        // A single font from assets is shared by all price texts.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "viptext.otf");
        mApLin1Moneynum.setTypeface(typeFace);
        mApLin1Money.setTypeface(typeFace);
        // setFlags replaces the paint's flags rather than adding to them, so anti-aliasing is
        // passed again next to strike-through.
        mApLin1Yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mApLin2Moneynum.setTypeface(typeFace);
        mApLin2Money.setTypeface(typeFace);
        mApLin2Yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mApLin3Moneynum.setTypeface(typeFace);
        mApLin3Money.setTypeface(typeFace);
        mApLin3Yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        mApLin1.setOnClickListener(v -> setVipType(0));
        mApLin2.setOnClickListener(v -> setVipType(1));
        mApLin3.setOnClickListener(v -> setVipType(2));
        mApZfbLin.setOnClickListener(v -> setPayType(0));
        mApWxLin.setOnClickListener(v -> setPayType(1));
        // A missing token, an empty token or missing user data all count as logged out. The login
        // screen is opened with request code 101, which onActivityResult picks up to continue the
        // purchase.
        mApOkBtn.setOnClickListener(v -> {
            if (null == User.getToken() || User.getToken().length() == 0 || User.getUserData() == null) {
                LoginActivity.state(this, 101);
            } else {
                pay();
            }
        });

        // The receiver is registered here and removed in onDestroy, so it stays live for the whole
        // screen.
        WxReceiver();
    }

    private DynamicReceiver dynamicReceiver;

    private void WxReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only this action string is matched, so whatever sends the WeChat result must broadcast
        // exactly "wx_succes".
        filter.addAction("wx_succes");
        dynamicReceiver = new DynamicReceiver();
        registerReceiver(dynamicReceiver, filter);
    }

    class DynamicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs when the WeChat payment is reported as successful. out_trade_no was stored by
            // getWX, so the detection service checks the order that getWX created.
            mShow = new LoadingShow(VipActivity.this, getString(R.string.base_loading));
            show(getString(R.string.vip_money_payment_successful));
            if (isGetUserInfo) {
                EventBus.getDefault().post(new Evenbus(15, "", true));
            }
            PayOrderDetectionService.state(VipActivity.this, out_trade_no, "wx");
            VipActivity.this.setResult(RESULT_OK);
            finish();
        }
    }

    private void pay() {
        // Does nothing while product_id is null or empty, for example before the tiers have
        // loaded. Any play_type other than 0 goes to WeChat.
        if (null != product_id && product_id.length() != 0) {
            if (play_type == 0) {
                getZFB();
            } else {
                getWX();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login screen (request 101) is handled. If the freshly
        // logged-in user is already VIP the screen closes; otherwise the purchase the user started
        // goes on without another tap.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                if (User.isVip()) {
                    finish();
                } else {
                    pay();
                }
            }
        }
    }

    /**
     * Starts empty so pay() refuses to order until a tier has been picked or loaded.
     */
    private String product_id = "";

    private void getWX() {
        // The loading dialog is kept in the shared mShow field so that onBase and onSuccess can
        // close it.
        mShow = new LoadingShow(this, getString(R.string.base_loading));
        Map<String, String> map = new HashMap<>();
        map.put("appid", User.getAppId());
        map.put("token", User.getToken());
        map.put("language", User.getSystemType(this));
        map.put("pid", product_id);
        // Sends appid, token, system language and the chosen pid, and the server answers with the
        // signed fields needed to open the WeChat payment.
        MyHttpUtils.post(MyUrl.PostMakeWxPay10, map, new DataBack(-1010) {
            @Override
            public boolean onBefore() {
                return getBaseType();
            }

            @Override
            public void onSuccess(DataBase response) {
                WxPayBean result = new MyGson().fromJson("" + response.getData(), WxPayBean.class);
                WXPayUtils.WXPayBuilder builder = new WXPayUtils.WXPayBuilder();
                // Every field is copied from the server reply. toWXPayNotSign uses the server's
                // sign as given, so nothing is signed on the device.
                builder.setAppId(result.getAppId()).setPartnerId(result.getPartnerId())
                        .setPrepayId(result.getPrepayId())
                        .setPackageValue(result.getPackages()).setNonceStr(result.getNonceStr())
                        .setTimeStamp(result.getTimeStamp()).setSign(result.getSign()).build().toWXPayNotSign(VipActivity.this);
                // Saved for DynamicReceiver, which passes it to PayOrderDetectionService when the
                // success broadcast arrives.
                out_trade_no = result.getOut_trade_no();
                mShow.dismiss();
                mShow = null;
            }

            @Override
            public void onBase() {
                // Closes the dialog only if onSuccess has not already closed it and set mShow to
                // null.
                if (mShow != null) {
                    mShow.dismiss();
                    mShow = null;
                }
            }

            @Override
            public void onFile(DataBase response) {
                show(getString(R.string.vip_money_payment_failed));
            }

            @Override
            public void onErrors(Call call, Exception e, int id) {
                show(getString(R.string.base_notword));
            }
        });
    }

    /**
     * Holds the loading dialog of the current request and is null when none is showing.
     */
    LoadingShow mShow;
    /**
     * The server-side id of the last Alipay order. The handler gives it to
     * PayOrderDetectionService after a successful payment.
     */
    private String orderId = "";

    private void getZFB() {
        mShow = new LoadingShow(this, getString(R.string.base_loading));
        Map<String, String> map = new HashMap<>();
        map.put("appid", User.getAppId());
        map.put("token", User.getToken());
        map.put("language", User.getSystemType(this));
        map.put("pid", product_id);
        // Uses the same parameters as the WeChat request, but the reply carries an order string
        // for the Alipay SDK and an order id.
        MyHttpUtils.post(MyUrl.PostMakeAliPay09, map, new DataBack(-1010) {
            @Override
            public boolean onBefore() {
                return getBaseType();
            }

            @Override
            public void onSuccess(DataBase response) {
                AliPayBean mBean = new MyGson().fromJson("" + response.getData(), AliPayBean.class);
                orderId = mBean.getOrderId();
                // Only hands the order string to a background thread; the payment outcome arrives
                // later in mHandler, after the dialog below is already closed.
                payV2(mBean.getOrderInfo());
                mShow.dismiss();
                mShow = null;
            }

            @Override
            public void onBase() {
                if (mShow != null) {
                    mShow.dismiss();
                    mShow = null;
                }
            }

            @Override
            public void onFile(DataBase response) {
                show(getString(R.string.vip_money_payment_failed));
            }

            @Override
            public void onErrors(Call call, Exception e, int id) {
                show(getString(R.string.base_notword));
            }
        });
    }

    /**
     * Tags messages from the Alipay thread so that handleMessage can tell them apart.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Written only by getWX's success callback, so it is null until a WeChat order has been
     * created.
     */
    private String out_trade_no;


    /**
     * PayTask.payV2 waits for the Alipay payment screen to return, so it runs on a new thread. Its
     * result map is posted to mHandler, which runs on the main thread where the UI and finish()
     * can be used.
     */
    public void payV2(String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(VipActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only the status string "9000" is treated as success. Any other status leaves
                    // the screen open and shows no message.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        show(getString(R.string.vip_money_payment_successful));
                        if (isGetUserInfo) {
                            EventBus.getDefault().post(new Evenbus(15, "", true));
                        }
                        // Here the Alipay order id is passed with "zfb", while the WeChat path
                        // passes out_trade_no with "wx".
                        PayOrderDetectionService.state(VipActivity.this, orderId, "zfb");
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void setPayType(int type) {
        // 0 selects Alipay and any other value selects WeChat. The icons are swapped so only one
        // method ever shows the check mark.
        if (type == 0) {
            play_type = 0;
            mApZfbImg.setImageResource(R.drawable.dagou_icon);
            mApWxImg.setImageResource(R.drawable.weidagou_icon);
        } else {
            play_type = 1;
            mApWxImg.setImageResource(R.drawable.dagou_icon);
            mApZfbImg.setImageResource(R.drawable.weidagou_icon);
        }
    }

    /**
     * First resets all three rows to the unselected look, then highlights the chosen one, so
     * exactly one row looks selected. Any type other than 0 or 1 highlights the third row.
     */
    private void setVipType(int type) {
        mApLin1.setBackgroundResource(R.drawable.buxuanzhong_icon);
        mApLin1Title.setTextColor(Color.parseColor("#3b3b3b"));
        mApLin1Money.setTextColor(Color.parseColor("#424242"));
        mApLin1Moneynum.setTextColor(Color.parseColor("#424242"));
        mApLin2.setBackgroundResource(R.drawable.buxuanzhong_icon);
        mApLin2Title.setTextColor(Color.parseColor("#3b3b3b"));
        mApLin2Money.setTextColor(Color.parseColor("#424242"));
        mApLin2Moneynum.setTextColor(Color.parseColor("#424242"));
        mApLin3.setBackgroundResource(R.drawable.buxuanzhong_icon);
        mApLin3Title.setTextColor(Color.parseColor("#3b3b3b"));
        mApLin3Money.setTextColor(Color.parseColor("#424242"));
        mApLin3Moneynum.setTextColor(Color.parseColor("#424242"));
        // Position type must already exist in list, because the pid is read from there.
        product_id = list.get(type).getPid();
        if (type == 0) {
            // The total is copied from the row's displayed price text, not from list, so it only
            // matches once getData has written that text.
            mApShowMoney.setText("" + mApLin1Moneynum.getText().toString().trim());
            mApLin1.setBackgroundResource(R.drawable.xuanzhong_icon);
            mApLin1Title.setTextColor(Color.parseColor("#333333"));
            mApLin1Money.setTextColor(Color.parseColor("#1D86D8"));
            mApLin1Moneynum.setTextColor(Color.parseColor("#1D86D8"));
        } else if (type == 1) {
            mApShowMoney.setText("" + mApLin2Moneynum.getText().toString().trim());
            mApLin2.setBackgroundResource(R.drawable.xuanzhong_icon);
            mApLin2Title.setTextColor(Color.parseColor("#333333"));
            mApLin2Money.setTextColor(Color.parseColor("#1D86D8"));
            mApLin2Moneynum.setTextColor(Color.parseColor("#1D86D8"));
        } else {
            mApShowMoney.setText("" + mApLin3Moneynum.getText().toString().trim());
            mApLin3.setBackgroundResource(R.drawable.xuanzhong_icon);
            mApLin3Title.setTextColor(Color.parseColor("#333333"));
            mApLin3Money.setTextColor(Color.parseColor("#1D86D8"));
            mApLin3Moneynum.setTextColor(Color.parseColor("#1D86D8"));
        }
    }


    @Subscribe
    public void onEventMainThread(Evenbus eb) {
        // Only an event with code 8 is handled, reporting success and closing the screen; all
        // other codes are ignored.
        if (eb.getCode() == 8) {
            show(getString(R.string.vip_money_payment_successful));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations made in onCreate and initView are undone here. The receiver field is
        // then set to null so it can never be unregistered twice.
        EventBus.getDefault().unregister(this);
        if (dynamicReceiver != null) {
            unregisterReceiver(dynamicReceiver);
            dynamicReceiver = null;
        }
    }

}
