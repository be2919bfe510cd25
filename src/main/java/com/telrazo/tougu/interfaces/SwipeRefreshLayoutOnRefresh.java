/*
 * Passes a swipe-to-refresh gesture to a PullLoadMoreRecyclerView, setting its refresh flag before
 * calling refresh so that gestures arriving during a running refresh are ignored.
 */
package com.telrazo.tougu.interfaces;

import android.support.v4.widget.SwipeRefreshLayout;

import com.telrazo.tougu.widget.PullLoadMoreRecyclerView;

public class SwipeRefreshLayoutOnRefresh implements SwipeRefreshLayout.OnRefreshListener {

    private PullLoadMoreRecyclerView recyclerView;

    public SwipeRefreshLayoutOnRefresh(PullLoadMoreRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onRefresh() {
        if (!recyclerView.isRefresh()) {
            recyclerView.setIsRefresh(true);
            recyclerView.refresh();
        }
    }
}
