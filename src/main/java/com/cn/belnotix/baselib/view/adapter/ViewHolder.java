/*
 * Wraps one inflated row view and caches its child lookups, so repeated binds of a recycled row
 * skip findViewById. The holder stores itself as the row's tag, and obtain relies on that tag to
 * get the holder back from a recycled convertView.
 */
package com.cn.belnotix.baselib.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

public class ViewHolder {

    private Context context;
    private View itemView;
    private SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(Context context, int layoutId) {
        this.context = context;
        itemView = LayoutInflater.from(context).inflate(layoutId, null);
        // obtain casts this tag back, so a row whose tag is replaced by another object fails there
        // with ClassCastException.
        itemView.setTag(this);
    }

    /**
     * 如果是第一次加载并没有缓存的视图，所以新建一个，如果有了缓存那么就是取Tag，潜规则(Tag是判断是否存在缓存的标志和辅助方法)
     */
    public static ViewHolder obtain(Context context, View convertView, int layoutId) {
        return convertView == null ? new ViewHolder(context, layoutId) : (ViewHolder) convertView.getTag();
    }

    /**
     * 根据ID来找到控件
     *
     * @param viewId 需要找到的ID值
     * @return 返回的控件，View
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A missing id caches null, so the lookup repeats on every call and setVisible then
            // throws NullPointerException.
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

    public ViewHolder setVisible(int id, boolean visible) {
        findView(id).setVisibility((visible) ? View.VISIBLE : View.GONE);
        return this;
    }
}
