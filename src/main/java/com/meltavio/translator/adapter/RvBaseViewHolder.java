/*
 * Same HTML text and RecyclerView helpers as MRvBaseViewHolder, but built on the BaseViewHolder
 * from com.chad.library, so it suits adapters from that library.
 */
package com.meltavio.translator.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class RvBaseViewHolder extends com.chad.library.adapter.base.BaseViewHolder {
    public RvBaseViewHolder(View view) {
        super(view);
    }

    public com.chad.library.adapter.base.BaseViewHolder setTexthteml(int viewId, String text) {
        TextView tv_txt = this.getView(viewId);
        tv_txt.setText(Html.fromHtml(text));
        return this;
    }

    public com.chad.library.adapter.base.BaseViewHolder setRv(int viewId, LinearLayoutManager lm, RecyclerView.Adapter adapter) {
        RecyclerView view = this.getView(viewId);
        view.setLayoutManager(lm);
        view.setAdapter(adapter);
        return this;
    }

    public com.chad.library.adapter.base.BaseViewHolder setRvSv(int viewId) {
        RecyclerView view = this.getView(viewId);
        view.setHasFixedSize(true);
        view.setNestedScrollingEnabled(false);
        // Unlike MRvBaseViewHolder, the inner list is also made non-focusable, so it does not take
        // focus from the surrounding views when it is bound.
        view.setFocusable(false);
        return this;
    }
}
