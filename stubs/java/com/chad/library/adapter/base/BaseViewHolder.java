// Stand-in for BRVAH's com.chad.library.adapter.base.BaseViewHolder (BaseRecyclerViewAdapterHelper,
// not on Maven Central). Only what the app's RvBaseViewHolder and adapter/BaseViewHolder use: the (View)
// constructor and getView(int), which finds a view in the item once and keeps it.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Only getView is provided, whereas BRVAH's holder also has setters such as setText.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
