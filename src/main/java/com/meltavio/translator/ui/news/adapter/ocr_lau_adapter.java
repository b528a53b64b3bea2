package com.meltavio.translator.ui.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.bean.TransImageLauBean;

import java.util.ArrayList;

/**
 * 拍照/文档翻译的语言列表, 当前选中的语言 (lau_abbr) 显示为主题色
 */
public class ocr_lau_adapter extends RecyclerView.Adapter<ocr_lau_adapter.ViewHolder> {
    private final Context context;
    private final ArrayList<TransImageLauBean> list;
    private final String lau_abbr;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void Click(String lau_name, String lau_abbr);
    }

    public ocr_lau_adapter(Context context, ArrayList<TransImageLauBean> list, String lau_abbr) {
        this.context = context;
        this.list = list;
        this.lau_abbr = lau_abbr;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ocr_lau, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TransImageLauBean bean = list.get(position);
        holder.tv_name.setText(bean.getLau_name());
        holder.tv_name.setTextColor(bean.getLau_abbr().equals(lau_abbr)
                ? context.getResources().getColor(R.color.main_color) : 0xFF333333);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.Click(bean.getLau_name(), bean.getLau_abbr());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
