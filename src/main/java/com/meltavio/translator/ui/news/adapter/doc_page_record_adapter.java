package com.meltavio.translator.ui.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.ui.news.doc.OrderBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 页数记录: 标题, 时间, 页数 (type 1 购买 "+N页", 2 使用 "-N页")
 */
public class doc_page_record_adapter extends RecyclerView.Adapter<doc_page_record_adapter.ViewHolder> {
    private final Context context;
    private final ArrayList<OrderBean> list;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void Click(String title, String order_type);
    }

    public doc_page_record_adapter(Context context, ArrayList<OrderBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_doc_page_record, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderBean bean = list.get(position);
        holder.tv_title.setText(bean.getTitle());
        holder.tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(bean.getAdd_time() * 1000L)));
        holder.tv_page.setText((bean.getType() == 1 ? "+" : "-") + bean.getPage() + "页");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.Click(bean.getTitle(), bean.getOrder_type());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_time, tv_page;

        ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_page = itemView.findViewById(R.id.tv_page);
        }
    }
}
