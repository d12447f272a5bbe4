/*
 * Base for ListView adapters that pairs a list of items with a single row layout. getView gets a
 * holder through ViewHolder.get using the recycled view, parent, layout id and position. It then
 * hands that holder and the item to the subclass's convert, and returns the holder's view as the
 * row.
 */
package com.dm.xiche.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;

    public BaseListAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        mLayoutId = layoutId;
    }

    public Context getMcontext() {
        return mContext;
    }

    public List<T> getList() {
        return mDatas;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows.
        return mDatas != null && mDatas.size() != 0 ? mDatas.size() : 0;
    }

    @Override
    public T getItem(int i) {
        // Returns null when the list is null or empty; otherwise an out-of-range index throws from
        // the list itself.
        return mDatas != null && mDatas.size() != 0 ? mDatas.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder h = ViewHolder.get(mContext, convertView, viewGroup, mLayoutId, i);
        convert(h, getItem(i));
        return h.getmConvertView();
    }


    /**
     * Subclasses fill the row's views from t here; it runs on every getView, for new and recycled
     * rows alike.
     */
    public abstract void convert(ViewHolder h, T t);
}
