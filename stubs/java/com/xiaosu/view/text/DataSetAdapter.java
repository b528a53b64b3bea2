// Stand-in for com.xiaosu.view.text.DataSetAdapter (VerticalRollingTextView library, not on Maven
// Central). Written from the app's use: new DataSetAdapter<T>(list) { protected CharSequence text(T) }.
package com.xiaosu.view.text;

import java.util.List;

/** Supplies the lines a VerticalRollingTextView rolls through. */
public abstract class DataSetAdapter<T> {
    private final List<T> mData;

    public DataSetAdapter(List<T> data) {
        mData = data;
    }

    /** The text shown for one item. */
    protected abstract CharSequence text(T item);

    int getCount() {
        return mData == null ? 0 : mData.size();
    }

    CharSequence getText(int position) {
        return text(mData.get(position));
    }
}
