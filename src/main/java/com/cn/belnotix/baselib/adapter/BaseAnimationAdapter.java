/*
 * A multi-item list adapter base that sets up grid span handling with GridSpanUtils when it is
 * attached to a RecyclerView, and again for each attached holder.
 */
package com.cn.belnotix.baselib.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * 动画适配器
 */

public abstract class BaseAnimationAdapter<T extends com.chad.library.adapter.base.entity.MultiItemEntity> extends com.chad.library.adapter.base.BaseMultiItemQuickAdapter {
    public BaseAnimationAdapter(@Nullable List data) {
        super(data);
        // initAdapter runs inside the constructor, before subclass field initializers, so it must
        // not depend on them.
        initAdapter();
    }
    protected  abstract void initAdapter();
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Holders must be BaseViewHolder, because the cast routes them to the overload below.
        onViewAttachedToWindow((com.chad.library.adapter.base.BaseViewHolder) holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The same call on GridSpanUtils with argument 1 runs for the whole list here and for each
        // holder in onViewAttachedToWindow(holder).
        com.e.a.grid.GridSpanUtils.setSpanSizeForType(recyclerView,this, 1);
    }

    @Override
    public void onViewAttachedToWindow(com.chad.library.adapter.base.BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        com.e.a.grid.GridSpanUtils.setFullSpanForType(holder,this, 1);
    }
}
