/*
 * Lets the user pick a phone country calling code from a list loaded from the bundled asset
 * smscode.txt. The constructor reads the asset with getString, parses it with MyGson into
 * GetSmsCode items and binds them to a RecyclerView. Names appear in Chinese or English depending
 * on User.getSystemType. Picking a row reports "+" plus the code to the listener, stores it in SP
 * under SP_SMS_CODE_STRING and closes the dialog; getCode reads that value back. The click handler
 * reads the listener field at tap time, so setOnClick only has to run before the user taps.
 */
package com.meltavio.translator.show;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meltavio.translator.R;
import com.meltavio.translator.adapter.BaseQuickAdapter;
import com.meltavio.translator.adapter.MRvBaseViewHolder;
import com.meltavio.translator.adapter.MRvLayoutManager;
import com.meltavio.translator.app.User;
import com.meltavio.translator.bean.GetSmsCode;
import com.meltavio.translator.data.MyGson;
import com.meltavio.translator.other.SP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class ShowGetSmsCode {
    private Dialog dialog;
    /**
     * Selects item names: true shows getZh() and false shows getEn().
     */
    boolean isch = true;
    private addClickEvents add;
    public interface addClickEvents{//接口
        void onPickCode(String code);
    }
    public void setOnClick(addClickEvents add){
        this.add = add;
    }
    public void dismiss(){if (dialog!=null) dialog.dismiss();}

    public ShowGetSmsCode(Activity context) {
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View view =  context.getLayoutInflater().inflate(R.layout.show_get_sms_code,null);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.sgsc_rv);
        view.findViewById(R.id.sgsc_close).setOnClickListener(v -> dismiss());
        MRvLayoutManager manager = new MRvLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(manager);
        try {
            // If opening the asset throws IOException, no adapter is set and the list stays empty,
            // but the dialog is still set up below.
            String str = getString(context.getAssets().open("smscode.txt"));
            String sys = User.getSystemType(context);
            isch = false;
            // A system type of "0" or "1" selects Chinese names; any other value, including null,
            // selects English.
            if("0".equals(sys) || "1".equals(sys)){
                isch = true;
            }
            MyGson gson = new MyGson();
            List<GetSmsCode> list = gson.fromJsons(str,GetSmsCode.class);
            BaseQuickAdapter<GetSmsCode,MRvBaseViewHolder> mAdapter = new BaseQuickAdapter<GetSmsCode, MRvBaseViewHolder>(R.layout.item_getsmscode_rv,list) {
                @Override
                protected void convert(MRvBaseViewHolder helper, GetSmsCode item, int num) {
                    helper.setText(R.id.igr_name,isch?item.getZh():item.getEn());
                    helper.setText(R.id.igr_code,"+"+item.getCode());
                    // The igr_bom_view view is hidden only on the final row. The else branch is
                    // needed because a recycled holder may still carry GONE from an earlier last
                    // row.
                    if (num == list.size()-1){
                        helper.getView(R.id.igr_bom_view).setVisibility(View.GONE);
                    }else{
                        helper.getView(R.id.igr_bom_view).setVisibility(View.VISIBLE);
                    }
                }
            };
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Without a listener, the choice is neither reported nor stored, though the
                    // dialog still closes.
                    if (add!=null){
                        add.onPickCode("+"+list.get(position).getCode());
                        // The stored value keeps the "+" prefix, so code 44 is saved as "+44", the
                        // same form getCode returns.
                        SP.setParam(context,"SP_SMS_CODE_STRING","+"+list.get(position).getCode());
                    }
                    dismiss();
                }
            });
            rv.setAdapter(mAdapter);
        } catch (IOException e) {
            e.printStackTrace();
        }
        dialog.setContentView(view);
        // This dialog closes on the back key or an outside touch without reporting a pick.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    /** 当前选择的手机号区号 */
    public static String getCode(Activity context){
        // Returns "+86" until a pick has been stored; concatenating with "" turns the stored
        // object into a String.
        return ""+ SP.getParam(context,"SP_SMS_CODE_STRING","+86");
    }

    public void show(){
            dialog.show();
            // Attributes are applied after show(), so each time it appears the dialog spans the
            // full width and fits its content height.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
    }

    /**
     * Reads the whole stream as UTF-8 and appends "\n" after every line, so non-empty output ends
     * with a newline. The stream is closed once read.
     */
    public String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            // readLine strips line terminators, which is why "\n" is added back after each line.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            // Closing the BufferedReader also closes the wrapped reader and the asset stream. If
            // readLine throws, the text read so far is returned.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
