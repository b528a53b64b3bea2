package com.meltavio.translator.ui.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.ui.news.doc.ConfigBean;

import java.util.ArrayList;

/**
 * 文档翻译充值项: "N页" 和价格; type 为 "vip" 的一项是开通会员
 */
public class doc_pay_page_adapter extends RecyclerView.Adapter<doc_pay_page_adapter.ViewHolder> {
    private final Context context;
    private final ArrayList<ConfigBean> list;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void Click(int position);
    }

    public doc_pay_page_adapter(Context context, ArrayList<ConfigBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_doc_pay_page, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ConfigBean bean = list.get(position);
        boolean vip = "vip".equals(bean.getType());
        holder.tv_page.setText(vip ? "开通会员" : bean.getPage() + "页");
        holder.tv_money.setText(vip || bean.getMoney().isEmpty() ? "" : "¥" + bean.getMoney());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.Click(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_page, tv_money;

        ViewHolder(View itemView) {
            super(itemView);
            tv_page = itemView.findViewById(R.id.tv_page);
            tv_money = itemView.findViewById(R.id.tv_money);
        }
    }
}
