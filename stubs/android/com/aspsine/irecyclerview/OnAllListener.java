/*
 * Stand-in for the app's fork of IRecyclerView (com.aspsine.irecyclerview), written for this
 * project from the app's callers: one listener for both a pull-to-refresh and a load-more.
 */
package com.aspsine.irecyclerview;

public interface OnAllListener {

    /** Pull-to-refresh: reload the first page. */
    void onRefresh();

    /** Load-more: append the next page. */
    void onLoadMore();
}
