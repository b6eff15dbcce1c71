/*
 * Base list adapter that reuses rows through ViewHolder. getView obtains a new or recycled holder
 * for the single layout id, lets the subclass fill it through bindView, and returns its row. A
 * null list counts as empty.
 */
package com.cn.belnotix.baselib.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用的Adapter
 */
public abstract class ViewHolderAdapter<T> extends BaseAdapter {

    protected List<T> items;
    private int layoutId;
    protected Context context;

    public ViewHolderAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // With a non-null list, an out-of-range position throws from the list's get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot, not the item, when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(context, convertView, layoutId);
        bindView(position, holder);
        View itemView = holder.getItemView();
        if (itemView == null)
            throw new RuntimeException("the returned value of onGetView is null");
        itemView.setTag(holder);
        return itemView;
    }


    public abstract void bindView(int position, ViewHolder holder);
}
