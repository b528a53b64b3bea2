/*
 * Drives the document-translation sheet: two language rows, a swap control, an upload button, a
 * link to past records and one to buy more pages. Each show posts a request for the remaining page
 * allowance. The DataBack callback fills surplusCount and the balance label. The upload button is
 * refused while that count is 0. The language rows and the swap control pass the label TextViews
 * to the caller, so the caller can update them. The labels are refilled from SP on every show. The
 * sheet ignores back and outside taps, so it closes through its close button, the record and buy
 * links, or hideRemindDialog.
 */
package com.meltavio.translator.ui.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavio.translator.R;
import com.meltavio.translator.http.DataBack;
import com.meltavio.translator.http.DataBase;
import com.meltavio.translator.http.MyHttpUtils;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.ui.news.doc.DocListRecordActivity;
import com.meltavio.translator.ui.news.doc.DocPayPageActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DocTranslaDialog {
    private static Dialog remindDialog;
    private static TextView tv_up_doc, tv_lau_1, tv_lau_2,tv_free_page,tv_surplus_page,tv_pay_page;
    private static RelativeLayout rl_lau_1, rl_lau_2;
    /**
     * Static and never reset here, so it keeps the last fetched value across shows. Before the
     * first successful response it is 0, and upload is refused.
     */
    private static int surplusCount=0;

    public interface DialogCallBack {
        void clickup();

        void clicklau1(TextView textView);

        void clicklau2(TextView textView);

        void clickswich(TextView tv_lau_1, TextView tv_lau_2);

    }

    public static void showRemindDialog(Context context, final DialogCallBack callBack) {
        if (remindDialog == null) {
            remindDialog = new Dialog(context, R.style.DialogThemeNoTitle);
            remindDialog.setContentView(R.layout.dialog_doc_transla);
            // Full width and content height, anchored at the bottom further down.
            remindDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            remindDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRemindDialog();
                }
            });
            // Opens the history screen and then closes the sheet.
            remindDialog.findViewById(R.id.tv_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context,DocListRecordActivity.class));
                    hideRemindDialog();
                }
            });
            // The swap control receives both labels, so the caller can exchange or rewrite them
            // together. The sheet does not change them itself.
            remindDialog.findViewById(R.id.rl_switch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callBack != null) {
                        callBack.clickswich(tv_lau_1, tv_lau_2);
                    }
                }
            });
            tv_up_doc = (TextView) remindDialog.findViewById(R.id.tv_up_doc);
            rl_lau_1 = (RelativeLayout) remindDialog.findViewById(R.id.rl_lau_1);
            rl_lau_2 = (RelativeLayout) remindDialog.findViewById(R.id.rl_lau_2);
            tv_lau_1 = (TextView) remindDialog.findViewById(R.id.tv_lau_1);
            tv_lau_2 = (TextView) remindDialog.findViewById(R.id.tv_lau_2);
            tv_free_page = (TextView) remindDialog.findViewById(R.id.tv_free_page);
            tv_surplus_page = (TextView) remindDialog.findViewById(R.id.tv_surplus_page);
            tv_pay_page = (TextView) remindDialog.findViewById(R.id.tv_pay_page);
        }

        // The result arrives through the DataBack callback, which updates the count and the
        // balance text. The labels and listeners below are set without waiting for it.
        GetSurplusCount();

        // Labels are read from SP on every show with fixed defaults, so they reflect choices saved
        // since the last show. The keys are the document ones (the photo screen keeps its own), and
        // the defaults are the names of the default codes "auto" and "en".
        String lau_name_from = (String) SP.getParam(context, "trans_image_name_from_ali", "自动检测");
        tv_lau_1.setText(lau_name_from);
        String lau_name_to = (String) SP.getParam(context, "trans_image_name_from2_ali", "英语");
        tv_lau_2.setText(lau_name_to);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_lau_1:
                        if (callBack != null) {
                            callBack.clicklau1(tv_lau_1);
                        }
                        break;
                    case R.id.rl_lau_2:
                        if (callBack != null) {
                            callBack.clicklau2(tv_lau_2);
                        }
                        break;
                    case R.id.tv_up_doc:
                        if (callBack != null) {
                            // A count of 0 can come from an empty balance or from no successful
                            // response yet. In either case a toast asks the user to top up, and
                            // clickup is not called.
                            if(surplusCount==0){
                                Toast.makeText(context,"页数额度不足,请充值",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            callBack.clickup();
                        }
                        break;
                    case R.id.tv_pay_page:
                        // The sheet closes before the purchase screen starts.
                        hideRemindDialog();
                        context.startActivity(new Intent(context,DocPayPageActivity.class));
                        break;
                }
            }
        };
        tv_up_doc.setOnClickListener(clickListener);
        rl_lau_1.setOnClickListener(clickListener);
        rl_lau_2.setOnClickListener(clickListener);
        tv_pay_page.setOnClickListener(clickListener);

        remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                remindDialog = null;
            }
        });
        // Unlike the other sheets, this one ignores the back key and outside taps.
        remindDialog.setCanceledOnTouchOutside(false);
        remindDialog.setCancelable(false);
        Window window = remindDialog.getWindow();
        window.setWindowAnimations(R.style.popwin_anim_style);
        window.setGravity(Gravity.BOTTOM);
        remindDialog.show();

    }

    /**
     * 获取剩余额度
     */
    private static void GetSurplusCount() {
        Map<String, String> pParam = new HashMap<>();
        // Posts an empty parameter map. The response data is parsed as JSON holding a "data"
        // object with a surplusCount field.
        MyHttpUtils.post3("https://api.example:5000/alifanyi/GetSurplusCount", pParam, new DataBack(-1010) {
            @Override
            public boolean onBefore() {
                return true;
            }

            @Override
            public void onBase() {

            }

            @Override
            public void onSuccess(DataBase response) {
                try {
                    // For example, a response of {"data":{"surplusCount":12}} sets surplusCount to
                    // 12, hides the free-page text and shows "剩余额度:  12页".
                    JSONObject jsonObject = new JSONObject(response.getData().toString());
                    // getJSONObject throws when "data" is missing. The catch then leaves the count
                    // and the labels untouched.
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null) {
                        // optInt gives 0 when the field is absent or not a number, and a 0 then
                        // blocks upload.
                        surplusCount=data.optInt("surplusCount");
                        tv_free_page.setVisibility(View.GONE);
                        tv_surplus_page.setText("剩余额度:  "+surplusCount+"页");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFile(DataBase response) {

            }

            @Override
            public void onErrors(Call call, Exception e, int id) {

            }
        });
    }

    public static void hideRemindDialog() {
        if (remindDialog != null) {
            remindDialog.dismiss();
        }
    }

}
