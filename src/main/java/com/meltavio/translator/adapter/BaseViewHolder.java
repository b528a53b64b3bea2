/*
 * Adds chainable setters on top of the library holder's id-based getView. Each setter looks the
 * view up, sets text, colour or image, and returns this. The id must name a TextView or an
 * ImageView respectively, or the assignment throws ClassCastException; setTextColor takes a colour
 * value, not a resource id.
 */
package com.meltavio.translator.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表行的 ViewHolder：getView 按 id 找一次控件并缓存（见 BRVAH 的 BaseViewHolder），setXxx 可以连着调用。
 */
public class BaseViewHolder extends com.chad.library.adapter.base.BaseViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }
}
