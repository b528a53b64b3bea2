/*
 * Shows a single shared dialog that lists OCR languages and reports the tapped language's name and
 * code back to the caller. Each call to showRemindDialog refills the shared languageList from one
 * of two fixed tables, chosen by cloud. It then builds a new adapter on that list and the given
 * current code. The dialog itself is built only when none is held. The dismiss listener clears
 * that field, so the next show builds the dialog again with the new Context.
 */
package com.meltavio.translator.ui.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;

import com.meltavio.translator.R;
import com.meltavio.translator.bean.TransImageLauBean;
import com.meltavio.translator.ui.news.adapter.ocr_lau_adapter;

import java.util.ArrayList;

public class DialogOcrLau {
    /**
     * Kept between calls, so a repeat show while the dialog is open reuses the same window. Only
     * the dismiss listener sets it back to null.
     */
    private static Dialog remindDialog;

    private static RecyclerView rv_list;

    private static ocr_lau_adapter ocr_lau_adapter;

    /**
     * Both table builders and the adapter share this list. Each builder clears it first, so
     * repeated shows never stack duplicate entries.
     */
    private static ArrayList<TransImageLauBean> languageList = new ArrayList<TransImageLauBean>();

    public interface DialogCallBack {
        void click(String lau_name, String lau_abbr);
    }

    public static void showRemindDialog(Context context,int mtype, int cloud, String lau_abbr, final DialogCallBack callBack) {
        if (remindDialog == null) {
            remindDialog = new Dialog(context, R.style.DialogThemeNoTitle);
            remindDialog.setContentView(R.layout.dialog_ocr_lau);
            rv_list = (RecyclerView) remindDialog.findViewById(R.id.lv_ocr);
        }
        // A cloud of 2 picks the 12-entry table, whose Chinese code is "zh-CHS". Any other value
        // picks the 20-entry table using "zh", with "auto" added in front when mtype is 1, which
        // gives 21 rows.
        if (cloud==2){
            iniareaYoudao();
        }else {
            iniareaAli(mtype);
        }
        // A new adapter is made on every show, so the lau_abbr from this call reaches the list
        // even when the dialog object is reused.
        ocr_lau_adapter = new ocr_lau_adapter(context, languageList,lau_abbr);
        ocr_lau_adapter.setOnItemClickListener(new ocr_lau_adapter.ItemClickListener() {
            @Override
            public void Click(String lau_name, String lau_abbr) {
                // A tap only forwards the name and code pair. Nothing here dismisses the dialog,
                // so the caller closes it through hideRemindDialog when needed.
                if (callBack != null) {
                    callBack.click(lau_name, lau_abbr);
                }
            }
        });
        rv_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rv_list.setAdapter(ocr_lau_adapter);
        // This listener is registered on every show. Back, an outside tap and hideRemindDialog all
        // end in dismiss, which clears the held reference.
        remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                remindDialog = null;
            }
        });
        remindDialog.setCanceledOnTouchOutside(true);
        remindDialog.setCancelable(true);
        Window window = remindDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        remindDialog.show();
    }

    /**
     * Does nothing when no dialog is held.
     */
    public static void hideRemindDialog() {
        if (remindDialog != null) {
            remindDialog.dismiss();
        }
    }

    private static void iniareaYoudao() {
        languageList.clear();
        languageList.add(new TransImageLauBean("简体中文", "zh-CHS"));
        languageList.add(new TransImageLauBean("英语", "en"));
        languageList.add(new TransImageLauBean("日语", "ja"));
        languageList.add(new TransImageLauBean("韩语", "ko"));
        languageList.add(new TransImageLauBean("法语", "fr"));
        languageList.add(new TransImageLauBean("西班牙语", "es"));
        languageList.add(new TransImageLauBean("俄语", "ru"));
        languageList.add(new TransImageLauBean("葡萄牙语", "pt"));
        languageList.add(new TransImageLauBean("越南语", "vi"));
        languageList.add(new TransImageLauBean("德语", "de"));
        languageList.add(new TransImageLauBean("阿拉伯语", "ar"));
        languageList.add(new TransImageLauBean("印尼语", "id"));
    }

    private static void iniareaAli(int mtype) {
        languageList.clear();
        // The auto-detect entry is offered only when mtype is 1, so it lands at index 0, ahead of
        // "zh".
        if (mtype==1) {
            languageList.add(new TransImageLauBean("自动检测", "auto"));
        }
        languageList.add(new TransImageLauBean("中文", "zh"));
        languageList.add(new TransImageLauBean("英语", "en"));
        languageList.add(new TransImageLauBean("日语", "ja"));
        languageList.add(new TransImageLauBean("韩语", "ko"));
        languageList.add(new TransImageLauBean("法语", "fr"));
        languageList.add(new TransImageLauBean("西班牙语", "es"));
        languageList.add(new TransImageLauBean("俄语", "ru"));
        languageList.add(new TransImageLauBean("葡萄牙语", "pt"));
        languageList.add(new TransImageLauBean("德语", "de"));
        languageList.add(new TransImageLauBean("意大利语", "it"));
        languageList.add(new TransImageLauBean("丹麦语", "da"));
        languageList.add(new TransImageLauBean("荷兰语", "nl"));
        languageList.add(new TransImageLauBean("马来语", "ms"));
        languageList.add(new TransImageLauBean("瑞典语", "sv"));
        languageList.add(new TransImageLauBean("印尼语", "id"));
        languageList.add(new TransImageLauBean("波兰语", "pl"));
        languageList.add(new TransImageLauBean("罗马尼亚语", "ro"));
        languageList.add(new TransImageLauBean("土耳其语", "tr"));
        languageList.add(new TransImageLauBean("希腊语", "el"));
        languageList.add(new TransImageLauBean("匈牙利语", "hu"));
    }


}
