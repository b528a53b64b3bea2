/*
 * View holder helpers that look up a child view by id through the inherited getView. Each helper
 * either configures that view or returns it narrowed to a concrete widget type. The set and add
 * methods return the holder itself, so several calls can be chained in one bind step.
 */
package com.meltavio.translator.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.meltavio.translator.widget.BaiDuSttProgressBar;
import com.meltavio.translator.widget.CountDownProgressBar;
import com.meltavio.translator.widget.YLCircleImageView;

public class MRvBaseViewHolder extends BaseViewHolder {
    public MRvBaseViewHolder(View view) {
        super(view);
    }

    /**
     * Parses text as HTML so markup such as bold tags is rendered as styled spans rather than
     * shown literally.
     */
    public BaseViewHolder setTexthteml(int viewId, String text) {
        TextView tv_txt = this.getView(viewId);
        tv_txt.setText(Html.fromHtml(text));
        return this;
    }

    public BaseViewHolder setRv(int viewId, LinearLayoutManager lm, RecyclerView.Adapter adapter) {
        RecyclerView view = this.getView(viewId);
        view.setLayoutManager(lm);
        view.setAdapter(adapter);
        return this;
    }

    /**
     * Meant for a RecyclerView placed inside another scrolling container. With nested scrolling
     * off, the outer container handles the scroll, and fixed size lets the list skip relayout of
     * its own bounds when its items change.
     */
    public BaseViewHolder setRvSv(int viewId) {
        RecyclerView view = this.getView(viewId);
        view.setHasFixedSize(true);
        view.setNestedScrollingEnabled(false);
        return this;
    }

    public BaseViewHolder addTextChangedListener(int viewId, TextWatcher watcher) {
        EditText view = this.getView(viewId);
        view.addTextChangedListener(watcher);
        return this;
    }

    public EditText getEdtiText(int viewId) {
        return this.getView(viewId);
    }

    public CountDownProgressBar getCountDownProgressBar(int viewId) {

        return this.getView(viewId);
    }

    public TextView getTextView(int viewId) {
        return this.getView(viewId);
    }

    public BaiDuSttProgressBar getBaiDuSttLoading(int viewId) {
        return this.getView(viewId);
    }

    public YLCircleImageView getYLCircleImageView(int viewId) {
        return this.getView(viewId);
    }

    public Switch getSwitch(int viewId) {
        return this.getView(viewId);
    }

    public ListView getListView(int viewid) {
        return this.getView(viewid);
    }

}
