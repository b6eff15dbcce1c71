/*
 * Makes rows of one view type stretch across the whole width of a RecyclerView grid. For a
 * GridLayoutManager, setSpanSizeForType swaps in a span lookup that wraps the previous one. For a
 * staggered grid, setFullSpanForType sets the full-span flag on one holder's layout params, so it
 * acts on a single holder per call.
 */
package com.e.a.grid;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

/**
 *Grid Span
 */

public class GridSpanUtils {

    /**
     * adapter 中getItemViewType方法确定的type
     *
     * @param grid
     * @param type
     */

    public static void setSpanSizeForType(RecyclerView grid, final RecyclerView.Adapter adapter, final int type) {
        // If no layout manager is attached yet, or it is not a GridLayoutManager, the method does
        // nothing.
        final RecyclerView.LayoutManager layoutManager = grid.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The old lookup is captured before it is replaced, so other types keep their earlier
            // sizes; calling this again for a second type wraps the first wrapper, and both types
            // become full width.
            final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    int viewTypeAtIndex = adapter.getItemViewType(i);
                    if (viewTypeAtIndex == type) {
                        // With a span count of 3, a matching row returns 3 and sits alone on its
                        // line.
                        return gridLayoutManager.getSpanCount();
                    } else {
                        if (originalLookup != null) {
                            return originalLookup.getSpanSize(i);
                        } else {
                            // With no earlier lookup, every other row takes one span.
                            return 1;
                        }
                    }
                }
            });
        }
    }

    public static void setFullSpanForType(RecyclerView.ViewHolder holder, final RecyclerView.Adapter adapter, int type) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Only staggered grid params carry a full-span flag; holders in other layouts are left as
        // they are.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {//瀑布流方式
            // The flag is written both ways, so a reused holder bound to a different type returns
            // to normal width.
            boolean isFull = adapter.getItemViewType(holder.getLayoutPosition()) == type;
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(isFull);
        }
    }
}
