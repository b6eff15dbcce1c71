package com.cn.belnotix.baselib.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * 动画适配器
 */

public abstract class BaseAnimationAdapter<T extends com.b.a.a.a.b.a_2> extends com.b.a.a.a.a_2 {
    /**
     * initAdapter is called from inside the parent's constructor, so subclass fields are not yet
     * set when it runs.
     */
    public BaseAnimationAdapter(@Nullable List data) {
        super(data);
        initAdapter();
    }
    protected  abstract void initAdapter();
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        a((com.b.a.a.a.c_2) holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The same call on com.e.a.a.a_2 with argument 1 runs for the whole list here and for each
        // holder in a(holder).
        com.e.a.a.a_2.a(recyclerView,this, 1);
    }

    @Override
    public void a(com.b.a.a.a.c_2 holder) {
        super.a(holder);
        com.e.a.a.a_2.a(holder,this, 1);
    }
}
