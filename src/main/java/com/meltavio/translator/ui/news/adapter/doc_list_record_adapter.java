/*
 * Binds a caller-owned list of DocTransTable rows to a RecyclerView. The adapter keeps the list
 * reference and never changes it, so after DeletaOne the caller must remove the row and notify the
 * adapter. Only rows with docType 1 open DocPreviewActivity, which receives the local path, query
 * id, format and name as extras.
 */
package com.meltavio.translator.ui.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.greendao.table.DocTransTable;
import com.meltavio.translator.ui.news.doc.DocPreviewActivity;

import java.util.ArrayList;

/**
 * 文档翻译记录: 名称, 时间, 状态 (docType 1 已完成, 2 未完成); 点已完成的一行打开译文预览, "删除" 删除记录
 */
public class doc_list_record_adapter extends RecyclerView.Adapter<doc_list_record_adapter.ViewHolder> {
    private final Context context;
    private final ArrayList<DocTransTable> list;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void DeletaOne(DocTransTable docTransTable);
    }

    public doc_list_record_adapter(Context context, ArrayList<DocTransTable> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_doc_list_record, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DocTransTable item = list.get(position);
        // Any docType other than 1, not only 2, is shown and handled as unfinished.
        final boolean done = item.getDocType() == 1;
        holder.tv_name.setText(item.getDocName());
        holder.tv_time.setText(item.getDocTime());
        holder.tv_state.setText(done ? "已完成" : "未完成");
        // Listeners are set anew on every bind and capture this row's item, so a recycled holder
        // never acts on the row it showed before.
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.DeletaOne(item);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!done) {
                    return;
                }
                Intent intent = new Intent(context, DocPreviewActivity.class);
                intent.putExtra("path", item.getDocLocalPath());
                intent.putExtra("docid", item.getDocQueryId());
                intent.putExtra("pathformat", item.getDocFormat());
                intent.putExtra("title", item.getDocName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four views once per holder, so binding does no findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_time, tv_state, tv_delete;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_delete = itemView.findViewById(R.id.tv_delete);
        }
    }
}
