/*
 * Stand-in for the app's fork of IRecyclerView (com.aspsine.irecyclerview), written for this
 * project from the app's callers.
 */
package com.aspsine.irecyclerview;

public interface OnRefreshListener {

    void onRefresh();
}
