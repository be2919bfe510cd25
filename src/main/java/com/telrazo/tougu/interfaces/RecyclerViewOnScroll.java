/*
 * Drives both gestures of a PullLoadMoreRecyclerView from scroll events, after finding the first
 * and last visible positions from the attached layout manager. Swipe refresh is enabled only while
 * the list sits at its top. A load-more starts when the last item is visible, the scroll moved
 * forward, hasMore is true, and no refresh or load is running. The loading flag is set before
 * loadMore, so repeated scroll events do not issue a second request.
 */
package com.telrazo.tougu.interfaces;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.telrazo.tougu.widget.PullLoadMoreRecyclerView;

public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener {

    private PullLoadMoreRecyclerView recyclerView;

    public RecyclerViewOnScroll(PullLoadMoreRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        //所有的Item数量
        int firstVisibleItem = 0, lastVisibleItem = 0;
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Uses the first completely visible item, so a half-hidden item 0 yields 1 and swipe
            // refresh stays off until the top is fully shown.
            firstVisibleItem = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
            if (lastVisibleItem == RecyclerView.NO_POSITION) {
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            if (lastVisibleItem == RecyclerView.NO_POSITION) {
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(lastPositions);
            lastVisibleItem = findMax(lastPositions);
            int[] firstPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            int[] firstVisibleItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(firstPositions);
            // Takes the first span's first visible position, not a minimum over all spans.
            firstVisibleItem = firstVisibleItems[0];
        }

        //无数据或者数据未填充满或者已经滑动到顶部，可以下拉刷新
        if (firstVisibleItem == 0 || firstVisibleItem == RecyclerView.NO_POSITION) {
            // NO_POSITION also counts as the top, which covers an empty list or a single item
            // taller than the view. A layout manager of any other type leaves both positions at 0,
            // so this branch is then always taken.
            if (recyclerView.getPullRefreshEnable()) {
                recyclerView.setSwipeRefreshEnable(true);
            }
        } else {
            // Disabled regardless of getPullRefreshEnable, e.g. when the first visible position is
            // 3.
            recyclerView.setSwipeRefreshEnable(false);
        }

        // 是否开启上啦加载功能
        if (recyclerView.getPushRefreshEnable() && !recyclerView.isRefresh() && recyclerView.hasMore()) {
            // 如果之前已经请求了服务器但是服务器没有返回相应的数据，则不执行后面的方法
            if (lastVisibleItem == (totalItemCount - 1) && !recyclerView.isLoadMore() && (dx > 0 || dy > 0)) {
                // Also requires isRefresh to be false, so a load-more never starts during a pull
                // refresh. The flag is set first to block repeated calls.
                recyclerView.setIsLoadMore(true);
                // 开始上拉加载更多，通知调用者
                recyclerView.loadMore();

            }
        }
    }

    private int findMax(int[] positions) {
        int max = positions[0];
        for (int value : positions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
