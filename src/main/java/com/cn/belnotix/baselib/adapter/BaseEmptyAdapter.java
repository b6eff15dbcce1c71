/*
 * A quick-adapter base that gives the list an empty view chosen by its constructor: none, a
 * caller-supplied view, or the item_empty layout filled with optional text, extra text and an
 * image. setEmptyView with flags inflates that layout using the stored context.
 */
package com.cn.belnotix.baselib.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.belnotix.baselib.R;

import java.util.List;

/**
 * 空布局适配器
 */

public abstract class BaseEmptyAdapter<T> extends com.chad.library.adapter.base.BaseQuickAdapter<T, com.chad.library.adapter.base.BaseViewHolder> {
    private Context context;
    /**
     * This constructor leaves context null and shows no empty view. Calling setEmptyView(true,
     * ...) afterwards needs a context, because the inflater is built from it.
     */
    public BaseEmptyAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
        setEmptyView(false, 0, 0,0);
    }

    public BaseEmptyAdapter(Context context,int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
        this.context = context;
        // The default empty view keeps the layout's own text and uses ic_empty as its image.
        setEmptyView(true,0,0, R.drawable.ic_empty);
    }

    public BaseEmptyAdapter(Context context,int layoutResId, @Nullable List<T> data,View emptyView) {
        super(layoutResId, data);
        this.context = context;
        setEmptyView(emptyView);
    }

    public BaseEmptyAdapter(Context context,int layoutResId, @Nullable List<T> data,int emptyTxtId) {
        super(layoutResId, data);
        this.context = context;
        setEmptyView(true,emptyTxtId,0, R.drawable.ic_empty);
    }

    public BaseEmptyAdapter(Context context,int layoutResId, @Nullable List<T> data, boolean isShowEmpty, int emptyText, int emptyExtraTxtId, int emptyImg) {
        super(layoutResId, data);
        this.context = context;
        setEmptyView(isShowEmpty, emptyText, emptyExtraTxtId, emptyImg);
    }

    /**
     * 设置空布局
     * @param isShowEmpty 是否显示空布局
     * @param emptyText 空布局文字
     * @param emptyExtraTxtId 空布局扩展文字
     * @param emptyImg 空布局图片
     */
    public void setEmptyView(boolean isShowEmpty, int emptyText, int emptyExtraTxtId, int emptyImg) {
        // When isShowEmpty is false nothing happens, so any empty view set earlier stays in place.
        if (isShowEmpty){
            View emptyView= LayoutInflater.from(context).inflate(R.layout.item_empty,null);
            // A zero id leaves that part as the layout defines it. For example, emptyText 0 with
            // emptyImg R.drawable.ic_empty changes only the image.
            if (emptyText!=0)
                ((TextView)emptyView.findViewById(R.id.txtEmpty)).setText(emptyText);//设置显示文字
            if (emptyExtraTxtId!=0)
               ((TextView) emptyView.findViewById(R.id.txtEmptyExtra)).setText(emptyExtraTxtId);//设置额外的文字
            // The image is set as the view's background, not as the ImageView's source.
            if (emptyImg!=0)
               ((ImageView) emptyView.findViewById(R.id.imgEmpty)).setBackgroundResource(emptyImg);//设置图片
            setEmptyView(emptyView);
        }
    }
}
