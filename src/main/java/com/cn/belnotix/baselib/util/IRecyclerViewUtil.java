/*
 * Helpers for paged RecyclerView lists. finishLoading ends a refresh or load-more on an
 * IRecyclerView, shows or hides the load-more footer by comparing the loaded page with the total,
 * then advances the page counter. Two LinearLayoutManager subclasses swallow exceptions thrown
 * while laying out children, and one of them also blocks vertical scrolling. setupRecyclerView
 * pairs the first manager with DividerItemDecoration, which reserves space after each item and
 * paints a solid-colour bar there.
 */
package com.cn.belnotix.baselib.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.irecyclerview.IRecyclerView;
import com.cn.melrolio.view.footer.LoadMoreFooterView;

public class IRecyclerViewUtil {

    /**
     * Call after each page's data arrives; totalPages is the number of pages that can be loaded. A
     * null view is ignored.
     */
    public static void finishLoading(IRecyclerView iRecyclerView, int totalPages) {
        if (iRecyclerView != null) {
            iRecyclerView.setRefreshing(false);
            iRecyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE);

            // Converts the counter to a one-based page number when pages start at 0. For example,
            // begin page 0 and current page 2 give page 3, and with totalPages 3 the footer is
            // hidden.
            int currentPage = iRecyclerView.getBeginPage() == 0
                    ? iRecyclerView.getCurrentPage() + 1 : iRecyclerView.getCurrentPage();

            // The footer's height is set to zero as well as load-more being disabled, so the last
            // page leaves no blank strip.
            if (currentPage >= totalPages) {
                ViewGroup.LayoutParams params = iRecyclerView.getLoadMoreFooterView().getLayoutParams();
                params.height = 0;
                iRecyclerView.setLoadMoreEnabled(false);
            } else {
                ViewGroup.LayoutParams params = iRecyclerView.getLoadMoreFooterView().getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                iRecyclerView.setLoadMoreEnabled(true);
            }

            // Runs in both branches, so the counter advances even after the last page.
            iRecyclerView.nextPage();
        }
    }

    /**
     * Lays out like a plain LinearLayoutManager; only the error handling in onLayoutChildren
     * differs. The single-argument constructor gives a vertical, non-reversed list.
     */
    public static class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // Exceptions thrown during layout are ignored
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Because canScrollVertically returns false, a RecyclerView using this manager won't scroll
     * vertically by touch or fling.
     */
    public static class WrapContentNoScrollLinearLayoutManager extends LinearLayoutManager {

        public WrapContentNoScrollLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentNoScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // Exceptions thrown during layout are ignored
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
            }
        }
    }

    /**
     * dividerColor is a colour resource id resolved here, and dividerWidth is the divider
     * thickness in pixels.
     */
    public static void setupRecyclerView(Context context, RecyclerView recyclerView, int dividerColor, int dividerWidth) {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context.getResources().getColor(dividerColor), dividerWidth,
                LinearLayoutManager.VERTICAL));
    }

    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private final Drawable divider;
        private final int dividerSize;
        private final int orientation;

        /**
         * Any orientation other than LinearLayoutManager.HORIZONTAL is treated as vertical.
         */
        public DividerItemDecoration(int color, int dividerSize, int orientation) {
            divider = new ColorDrawable(color);
            this.dividerSize = dividerSize;
            this.orientation = orientation;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                outRect.set(0, 0, dividerSize, 0);
            } else {
                outRect.set(0, 0, 0, dividerSize);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();

                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount - 1; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The bar starts past the child's right margin, is dividerSize wide and spans
                    // the padded height.
                    final int left = child.getRight() + params.rightMargin;
                    final int right = left + dividerSize;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }

            } else {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();

                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount - 1; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The bar starts below the child's bottom margin, is dividerSize tall and
                    // spans the padded width.
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + dividerSize;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        }
    }

}
