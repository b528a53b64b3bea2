/*
 * Adapter for lists whose rows all share one layout. onCreateViewHolder inflates a row, builds the
 * subclass's holder type by reflection and wires one click listener per row; onBindViewHolder
 * passes the item and its position to convert. The adapter keeps the caller's list reference, so
 * count and content follow whatever the caller changes.
 */
package com.meltavio.translator.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 单一布局的列表适配器：每行用 layoutResId 生成，convert 填数据。data 就是调用方的那个 List（调用方直接改它，
 * 再 notifyDataSetChanged）。K 是子类声明的 ViewHolder 类型（要有 (View) 构造方法）。
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private final int mLayoutResId;
    private final List<T> mData;
    /**
     * Read when a row is clicked, so rows created before it was set still use it.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data;
    }

    /**
     * @param num 行号
     */
    protected abstract void convert(K helper, T item, int num);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called on it.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        final K holder = createHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at click time, so it follows inserts and moves. NO_POSITION
            // during a pending update is ignored.
            int position = holder.getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, mData.get(position), position);
    }

    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        Class<?> cls = BaseViewHolder.class;
        // Walks up from the concrete subclass to the class that extends BaseQuickAdapter directly
        // and reads its second type argument. If that argument is itself a type variable,
        // BaseViewHolder is used.
        for (Class<?> c = getClass(); c != null && c != BaseQuickAdapter.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == BaseQuickAdapter.class) {
                Type k = ((ParameterizedType) type).getActualTypeArguments()[1];
                if (k instanceof Class) {
                    cls = (Class<?>) k;
                }
                break;
            }
        }
        try {
            // getConstructor finds only public constructors. A non-static inner holder class fails
            // here, because its constructor also takes the outer instance.
            return (K) cls.getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new IllegalStateException(cls + " needs a public (View) constructor", e);
        }
    }
}
